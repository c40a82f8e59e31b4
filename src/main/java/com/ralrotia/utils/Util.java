package com.ralrotia.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.ralrotia.core.INewUrl;

import java.net.URLEncoder;

/**
 * Resource ids by name, and every value the SDK keeps, in one SharedPreferences file. A value
 * that was never set reads as "" (the app key as null).
 */
public class Util {

	private static final String PREFS = "sq_sdk_prefs";

	/**
	 * Every value shares this one private file, so keys must not collide across classes.
	 */
	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	static String get(Context context, String key) {
		// A missing key reads as "", so callers test for empty, never null.
		return prefs(context).getString(key, "");
	}

	static void set(Context context, String key, String value) {
		// commit writes synchronously and blocks until the file is written. Its result is ignored.
		prefs(context).edit().putString(key, value).commit();
	}

	public static int getIdByName(String name, String type, Context context) {
		return getIdByName(name, type, context.getPackageName(), context);
	}

	public static int getIdByName(String name, String type, String packageName, Context context) {
		// Returns 0 when the package has no resource of that name and type.
		return context.getResources().getIdentifier(name, type, packageName);
	}

	public static void setAppKey(Context context, String appkey) {
		set(context, "appkey", appkey);
	}

	public static String getAppKey(Context context) {
		// Unlike the other getters, this returns null when never set.
		return prefs(context).getString("appkey", null);
	}

	public static void setUserid(Context context, String value) {
		set(context, "userid", value);
	}

	public static String getUserid(Context context) {
		return get(context, "userid");
	}

	public static void setUsername(Context context, String value) {
		set(context, "username", value);
	}

	public static String getUsername(Context context) {
		return get(context, "username");
	}

	public static String getAccountAlias(Context context) {
		return get(context, "account_alias");
	}

	public static void setUsernick(Context context, String value) {
		set(context, "usernick", value);
	}

	public static void setToken(Context context, String value) {
		set(context, "token", value);
	}

	public static String getToken(Context context) {
		return get(context, "token");
	}

	/** The password as ZipString encodes it. */
	public static void setPassword(Context context, String value) {
		set(context, "password", value);
	}

	public static String getPassword(Context context) {
		return get(context, "password");
	}

	public static void setUserBindPhone(Context context, String value) {
		set(context, "bind_phone", value);
	}

	public static void setUserBindEmail(Context context, String value) {
		set(context, "bind_email", value);
	}

	/** "sq" for the SDK's own accounts (also before any login), else "qq", "weixin" or "weibo". */
	public static void setLoginType(Context context, String value) {
		set(context, "login_type", value);
	}

	public static String getLoginType(Context context) {
		return prefs(context).getString("login_type", "sq");
	}

	public static void setOauthNickName(Context context, String value) {
		set(context, "oauth_nick", value);
	}

	public static String getOauthNickName(Context context) {
		return get(context, "oauth_nick");
	}

	public static void setOauthOpenID(Context context, String value) {
		set(context, "oauth_openid", value);
	}

	public static String getOauthOpenID(Context context) {
		return get(context, "oauth_openid");
	}

	public static void setOauthAccessToken(Context context, String value) {
		set(context, "oauth_access_token", value);
	}

	public static String getOauthAccessToken(Context context) {
		return get(context, "oauth_access_token");
	}

	public static void setOauthRefreshToken(Context context, String value) {
		set(context, "oauth_refresh_token", value);
	}

	public static String getOauthRefreshToken(Context context) {
		return get(context, "oauth_refresh_token");
	}

	public static void setHelpUrl(Context context, String value) {
		set(context, "help_url", value);
	}

	public static String getHelpUrl(Context context) {
		return get(context, "help_url");
	}

	public static void setChangeId(Context context, String value) {
		set(context, "change_id", value);
	}

	/* 初始化下发的开关 */

	public static void setIsSpecialSDK(Context context, String value) {
		set(context, "special_sdk", value);
	}

	public static boolean getIsSpecialSDK(Context context) {
		// The switches count as on only for the exact string "1". Anything else, or never set, is
		// off.
		return "1".equals(get(context, "special_sdk"));
	}

	public static void setIsLessFunctionSDK(Context context, String value) {
		set(context, "less_function_sdk", value);
	}

	public static boolean getIsLessFunctionSDK(Context context) {
		return "1".equals(get(context, "less_function_sdk"));
	}

	public static void setSkipSQChangeAccountLogin(Context context, String value) {
		set(context, "skip_change_login", value);
	}

	public static boolean isSkipSQChangeAccountLogin(Context context) {
		return "1".equals(get(context, "skip_change_login"));
	}

	public static void setAutoIssave(Context context, String value) {
		set(context, "auto_issave", value);
	}

	public static String getAutoIssave(Context context) {
		return get(context, "auto_issave");
	}

	public static void setCodeOfPay(Context context, String value) {
		set(context, "pay_code", value);
	}

	public static String getCodeOfPay(Context context) {
		return get(context, "pay_code");
	}

	public static void setPayWay(Context context, String value) {
		set(context, "pay_way", value);
	}

	public static String getPayWay(Context context) {
		return get(context, "pay_way");
	}

	public static void setNewPayUrl(Context context, String value) {
		set(context, "pay_url", value);
	}

	/** The init settings' pay address, INewUrl.PAY while they give none. */
	public static String getNewPayUrl(Context context) {
		String url = get(context, "pay_url");
		// An empty saved address also falls back, not only a missing one.
		return TextUtils.isEmpty(url) ? INewUrl.PAY : url;
	}

	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			// Any lookup failure gives "".
			return "";
		}
	}

	public static boolean checkAppInstalled(Context context, String packageName) {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static boolean isMobileNO(String mobile) {
		// Needs eleven digits: 1, then 3 to 9, then nine more. matches() tests the whole string,
		// so 13812345678 passes and +8613812345678 fails.
		return mobile != null && mobile.matches("1[3-9]\\d{9}");
	}

	public static boolean isSIMCardAvailable(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// Only a ready SIM counts. Absent, locked or unknown states give false.
		return tm != null && tm.getSimState() == TelephonyManager.SIM_STATE_READY;
	}

	public static void copyString2System(Context context, String text, String toast) {
		ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
		ViewController.showToast(context, toast);
	}

	/** key=value pairs joined by '&', each value URL-encoded as UTF-8. */
	public static String encodeUrl(Bundle params) {
		StringBuilder sb = new StringBuilder();
		try {
			// The order follows the Bundle's key set, which is unspecified. A null value becomes
			// an empty one: {a: null} gives "a=".
			for (String key : params.keySet()) {
				Object value = params.get(key);
				if (sb.length() > 0) {
					sb.append('&');
				}
				// URLEncoder turns a space into "+" and "&" into "%26": key "a b" with value "x&y"
				// gives "a+b=x%26y".
				sb.append(URLEncoder.encode(key, "UTF-8")).append('=')
						.append(URLEncoder.encode(value == null ? "" : value.toString(), "UTF-8"));
			}
		} catch (java.io.UnsupportedEncodingException e) {
			// Java always supports UTF-8, so this is not expected to run.
			throw new IllegalStateException(e);
		}
		return sb.toString();
	}
}
