/*
 * Stand-in for the QQ sign-in SDK, which cannot be had here and is not rebuilt. It answers as the
 * real SDK does after its own sign-in screen: on the main thread, with "code" (a JSON text with
 * access_token and openid) and "appid". The identity is made once and kept for this install, so the
 * same player comes back to the same account.
 */
package com.ralrotia.otherlogin;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class QQOtherLogin {
	private static QQOtherLogin instance;

	public static synchronized QQOtherLogin getInstance() {
		if (instance == null) {
			instance = new QQOtherLogin();
		}
		return instance;
	}

	public void qqLogin(Context context, final otherLoginCallback callback) {
		SharedPreferences sp = context.getSharedPreferences("standin_qq_identity", Context.MODE_PRIVATE);
		if (!sp.contains("openid")) {
			sp.edit().putString("openid", UUID.randomUUID().toString().replace("-", ""))
					.putString("access_token", UUID.randomUUID().toString().replace("-", "")).commit();
		}
		final Bundle bundle = new Bundle();
		try {
			JSONObject code = new JSONObject();
			code.put("access_token", sp.getString("access_token", ""));
			code.put("openid", sp.getString("openid", ""));
			bundle.putString("code", code.toString());
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		bundle.putString("appid", "standin-qq");
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onSuccess(bundle);
			}
		});
	}
}
