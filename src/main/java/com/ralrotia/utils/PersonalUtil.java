package com.ralrotia.utils;

import android.content.Context;

/**
 * 实名认证信息：登录返回的 auth（code、url、durl、paycode），与 Util 的其他数据保存在同一个 SharedPreferences 文件中。
 */
public class PersonalUtil {

	/**
	 * The personal_ prefix keeps these keys apart from Util's own keys in the shared file.
	 */
	public static void setPersonalCode(Context context, String value) {
		Util.set(context, "personal_code", value);
	}

	public static void setPersonalUrl(Context context, String value) {
		Util.set(context, "personal_url", value);
	}

	public static void setPersonalDurl(Context context, String value) {
		Util.set(context, "personal_durl", value);
	}

	public static void setPersonalPayCode(Context context, String value) {
		Util.set(context, "personal_paycode", value);
	}
}
