package com.ralrotia.utils;

import android.content.Context;

public class LoginInfoUtil {
	public static void checkUrlToPopwindow(String window, Context context) {
		throw new UnsupportedOperationException("TODO");
	}

	public static void checkTimeToPopwindow(String red, Context context) {
		throw new UnsupportedOperationException("TODO");
	}

	public static void checkPersonalName(String auth, Context context) {
		throw new UnsupportedOperationException("TODO");
	}

	public static void setOauthNickName(String oauthinfo, Context context) {
		throw new UnsupportedOperationException("TODO");
	}

	public static void setWeChatToken(String oauthinfo, Context context) {
		throw new UnsupportedOperationException("TODO");
	}
}
