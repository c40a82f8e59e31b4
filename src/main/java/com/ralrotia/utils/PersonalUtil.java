package com.ralrotia.utils;

import android.content.Context;

/**
 * 实名认证信息：登录返回的 auth（code、url、durl、paycode），保存在 SharedPreferences 中。
 */
public class PersonalUtil {

	private static final String PREFS = "sq_personal_prefs";

	private static void set(Context context, String key, String value) {
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}

	public static void setPersonalCode(Context context, String value) {
		set(context, "personal_code", value);
	}

	public static void setPersonalUrl(Context context, String value) {
		set(context, "personal_url", value);
	}

	public static void setPersonalDurl(Context context, String value) {
		set(context, "personal_durl", value);
	}

	public static void setPersonalPayCode(Context context, String value) {
		set(context, "personal_paycode", value);
	}
}
