/*
 * Stand-in for the WeChat sign-in SDK, which cannot be had here and is not rebuilt. It answers as
 * the real SDK does after its own sign-in screen: on the main thread, with "code" and "appid". The
 * code is made once and kept for this install, so the same player comes back to the same account.
 */
package com.ralrotia.otherlogin;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.ralrotia.core.BelvaZoManager;

import java.util.UUID;

public class WXOtherLogin {
	private static WXOtherLogin instance;

	public static synchronized WXOtherLogin getInstance() {
		if (instance == null) {
			instance = new WXOtherLogin();
		}
		return instance;
	}

	public void WeChatLogin(final otherLoginCallback callback) {
		SharedPreferences sp = BelvaZoManager.sqContext.getSharedPreferences("standin_wx_identity", Context.MODE_PRIVATE);
		if (!sp.contains("code")) {
			sp.edit().putString("code", UUID.randomUUID().toString().replace("-", "")).commit();
		}
		final Bundle bundle = new Bundle();
		bundle.putString("code", sp.getString("code", ""));
		bundle.putString("appid", "standin-weixin");
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onSuccess(bundle);
			}
		});
	}
}
