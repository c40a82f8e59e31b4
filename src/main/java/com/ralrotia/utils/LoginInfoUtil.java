package com.ralrotia.utils;

import android.content.Context;

import com.ralrotia.floatView.FloatWindowUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录返回数据的处理：悬浮窗开关（window）、小红点时间（red）、实名认证（auth）、三方登录信息（oauthinfo）。
 */
public class LoginInfoUtil {

	/** window：各悬浮窗入口是否显示（"1"显示），以及客服帮助地址 helpurl */
	public static void checkUrlToPopwindow(String window, Context context) {
		// Unparseable input throws before any setter runs, so the saved settings stay unchanged.
		try {
			JSONObject obj = new JSONObject(window);
			// A flag is on only for the exact string "1". A missing key reads as "" and turns its
			// entry off.
			FloatWindowUtil.setIsPopUser(context, "1".equals(obj.optString("user")));
			FloatWindowUtil.setIsPopCard(context, "1".equals(obj.optString("card")));
			FloatWindowUtil.setIsPopBbs(context, "1".equals(obj.optString("bbs")));
			FloatWindowUtil.setIsPopGl(context, "1".equals(obj.optString("gl")));
			FloatWindowUtil.setIsPopHelp(context, "1".equals(obj.optString("help")));
			FloatWindowUtil.setIsChangeAccont(context, "1".equals(obj.optString("change")));
			FloatWindowUtil.setScreenShot(context, "1".equals(obj.optString("screenshot")));
			// A missing helpurl saves "", replacing the earlier address.
			Util.setHelpUrl(context, obj.optString("helpurl"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * red：每个悬浮窗入口的更新时间。时间与保存的不同时，该入口显示小红点并保存新时间；
	 * 任一入口有小红点时，悬浮球显示小红点。
	 */
	public static void checkTimeToPopwindow(String red, Context context) {
		try {
			JSONObject obj = new JSONObject(red);
			// The null fallback means a missing key leaves that entry's dot and saved time
			// untouched.
			String time = obj.optString("user", null);
			// A changed time only ever sets a dot. This method never clears one.
			if (time != null && !time.equals(FloatWindowUtil.getPopRedUserTime(context))) {
				FloatWindowUtil.setIsPopUserRed(context, true);
				FloatWindowUtil.setPopRedUserTime(context, time);
			}
			time = obj.optString("card", null);
			if (time != null && !time.equals(FloatWindowUtil.getPopRedCardTime(context))) {
				FloatWindowUtil.setIsPopCardRed(context, true);
				FloatWindowUtil.setPopRedCardTime(context, time);
			}
			time = obj.optString("bbs", null);
			if (time != null && !time.equals(FloatWindowUtil.getPopRedBBSTime(context))) {
				FloatWindowUtil.setIsPopBbsRed(context, true);
				FloatWindowUtil.setPopRedBBSTime(context, time);
			}
			time = obj.optString("gl", null);
			if (time != null && !time.equals(FloatWindowUtil.getPopRedGLTime(context))) {
				FloatWindowUtil.setIsPopGlRed(context, true);
				FloatWindowUtil.setPopRedGLTime(context, time);
			}
			time = obj.optString("help", null);
			if (time != null && !time.equals(FloatWindowUtil.getPopRedHelpTime(context))) {
				FloatWindowUtil.setIsPopHelpRed(context, true);
				FloatWindowUtil.setPopRedHelpTime(context, time);
			}
			time = obj.optString("change", null);
			if (time != null && !time.equals(FloatWindowUtil.getPopRedChangeTime(context))) {
				FloatWindowUtil.setIsChangeAccontRed(context, true);
				FloatWindowUtil.setPopRedChangeTime(context, time);
			}
			// Recomputed from all six saved dots, not just those set here, so a dot from an
			// earlier call keeps the ball dotted.
			FloatWindowUtil.setIsShowRed(context, FloatWindowUtil.getIsPopUserRed(context)
					|| FloatWindowUtil.getIsPopCardRed(context) || FloatWindowUtil.getIsPopBbsRed(context)
					|| FloatWindowUtil.getIsPopGlRed(context) || FloatWindowUtil.getIsPopHelpRed(context)
					|| FloatWindowUtil.getIsChangeAccontRed(context));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/** auth：实名认证的 code、url、durl、paycode */
	public static void checkPersonalName(String auth, Context context) {
		try {
			JSONObject obj = new JSONObject(auth);
			// A missing key is saved as "", overwriting the earlier value.
			PersonalUtil.setPersonalCode(context, obj.optString("code"));
			PersonalUtil.setPersonalUrl(context, obj.optString("url"));
			PersonalUtil.setPersonalDurl(context, obj.optString("durl"));
			PersonalUtil.setPersonalPayCode(context, obj.optString("paycode"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/** oauthinfo：三方账号的昵称，自动登录弹窗显示它 */
	public static void setOauthNickName(String oauthinfo, Context context) {
		try {
			// Without "nick" the saved nickname becomes "".
			Util.setOauthNickName(context, new JSONObject(oauthinfo).optString("nick"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/** oauthinfo：微信的 openid 和令牌，下次自动登录时发送 */
	public static void setWeChatToken(String oauthinfo, Context context) {
		try {
			JSONObject obj = new JSONObject(oauthinfo);
			// Each missing key saves "" in place of the earlier value.
			Util.setOauthOpenID(context, obj.optString("openid"));
			Util.setOauthAccessToken(context, obj.optString("access_token"));
			Util.setOauthRefreshToken(context, obj.optString("refresh_token"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
