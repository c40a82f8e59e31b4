/*
 * Stand-in for the Weibo sign-in SDK, which cannot be had here and is not rebuilt. It answers as
 * the real SDK does after its own sign-in screen: on the main thread, with "access_token",
 * "refresh_token", "openid" and "appid". The identity is made once and kept for this install, so
 * the same player comes back to the same account.
 */
package com.ralrotia.otherlogin;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.ralrotia.core.BelvaZoManager;

import java.util.UUID;

public class WBOtherLogin {
	private static WBOtherLogin instance;

	public static synchronized WBOtherLogin getInstance() {
		if (instance == null) {
			instance = new WBOtherLogin();
		}
		return instance;
	}

	public void weiBoLogin(final otherLoginCallback callback) {
		SharedPreferences sp = BelvaZoManager.sqContext.getSharedPreferences("standin_wb_identity", Context.MODE_PRIVATE);
		if (!sp.contains("openid")) {
			sp.edit().putString("openid", UUID.randomUUID().toString().replace("-", ""))
					.putString("access_token", UUID.randomUUID().toString().replace("-", ""))
					.putString("refresh_token", UUID.randomUUID().toString().replace("-", "")).commit();
		}
		final Bundle bundle = new Bundle();
		bundle.putString("access_token", sp.getString("access_token", ""));
		bundle.putString("refresh_token", sp.getString("refresh_token", ""));
		bundle.putString("openid", sp.getString("openid", ""));
		bundle.putString("appid", "standin-weibo");
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onSuccess(bundle);
			}
		});
	}
}
