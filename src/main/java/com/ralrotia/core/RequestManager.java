package com.ralrotia.core;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;

import com.ralrotia.data.SqSdkHttpUtil;
import com.ralrotia.utils.Util;

import java.util.HashMap;
import java.util.UUID;

/**
 * Every request to the SDK's server. The boolean that callers pass shows a waiting dialog while
 * the request runs (true for a user's action, false for list loads).
 */
public class RequestManager {

	private Context context;

	public RequestManager(Context context) {
		this.context = context;
	}

	/**
	 * The dialog appears only for an Activity that is not finishing. With any other Context it is
	 * skipped, since a dialog needs an Activity window.
	 */
	private void post(String url, HashMap<String, String> params, final RequestCallBack callBack, boolean show) {
		final ProgressDialog waitDialog;
		if (show && context instanceof Activity && !((Activity) context).isFinishing()) {
			waitDialog = new ProgressDialog(context);
			waitDialog.setMessage("请稍候...");
			// Back cannot close it; it closes only when the request answers.
			waitDialog.setCancelable(false);
			waitDialog.show();
		} else {
			waitDialog = null;
		}
		SqSdkHttpUtil.post(context, url, params, new RequestCallBack() {
			@Override
			public void onRequestSuccess(String result) {
				// Dismissed before the caller's callback on both paths.
				dismiss(waitDialog);
				callBack.onRequestSuccess(result);
			}

			@Override
			public void onRequestError(String error) {
				dismiss(waitDialog);
				callBack.onRequestError(error);
			}
		});
	}

	/**
	 * Null means no dialog was shown; the isShowing check skips one already closed.
	 */
	private static void dismiss(ProgressDialog dialog) {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	private HashMap<String, String> withToken() {
		HashMap<String, String> params = new HashMap<String, String>();
		// The token is read at call time, so each request sends whatever token is stored then.
		params.put("token", Util.getToken(context));
		return params;
	}

	/**
	 * Both numbers go as decimal strings: page 2 with count 20 sends "2" and "20".
	 */
	private static HashMap<String, String> paging(int page, int count) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("page", page + "");
		params.put("count", count + "");
		return params;
	}

	/** 初始化 */
	public void initRequest(RequestCallBack callBack) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("appkey", Util.getAppKey(context));
		params.put("version", Util.getVersionName(context));
		// Init never shows the wait dialog.
		post(INewUrl.INIT, params, callBack, false);
	}

	public void loginRequest(String name, String pwd, RequestCallBack callBack, boolean show) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uname", name);
		params.put("upwd", pwd);
		post(INewUrl.LOGIN, params, callBack, show);
	}

	public void otherLoginRequest(String type, HashMap<String, String> loginMap, RequestCallBack callBack, boolean show) {
		// Copies loginMap, so adding "type" leaves the caller's map unchanged.
		HashMap<String, String> params = new HashMap<String, String>(loginMap);
		params.put("type", type);
		post(INewUrl.OAUTH_LOGIN, params, callBack, show);
	}

	/** 一键注册：服务器生成账号和密码 */
	public void autoRegRequest(RequestCallBack callBack, boolean show) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("appkey", Util.getAppKey(context));
		post(INewUrl.AUTO_REG, params, callBack, show);
	}

	/** 防沉迷配置 */
	public void userConfigRequest(String token, RequestCallBack callBack) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		post(INewUrl.USER_CONFIG, params, callBack, false);
	}

	public void userInfoRequest(RequestCallBack callBack) {
		post(INewUrl.USER_INFO, withToken(), callBack, false);
	}

	public void modifyUserinfoRequest(String sex, String nick, String birth, String mobile, RequestCallBack callBack,
			boolean show) {
		HashMap<String, String> params = withToken();
		params.put("sex", sex);
		params.put("nick", nick);
		params.put("birth", birth);
		params.put("mobile", mobile);
		post(INewUrl.MODIFY_USERINFO, params, callBack, show);
	}

	public void updatePassWordRequest(String oldPwd, String newPwd, RequestCallBack callBack, boolean show) {
		HashMap<String, String> params = withToken();
		params.put("oldpwd", oldPwd);
		params.put("newpwd", newPwd);
		post(INewUrl.UPDATE_PASSWORD, params, callBack, show);
	}

	public void getMyWalletInfoRequest(RequestCallBack callBack, boolean show) {
		post(INewUrl.WALLET, withToken(), callBack, show);
	}

	public void getMyGiftsRequest(int page, int count, RequestCallBack callBack, boolean show) {
		// Of the paged requests, only this one also sends the token.
		HashMap<String, String> params = paging(page, count);
		params.put("token", Util.getToken(context));
		post(INewUrl.MY_GIFTS, params, callBack, show);
	}

	public void getOpenServersRequest(int page, int count, RequestCallBack callBack, boolean show) {
		post(INewUrl.OPEN_SERVERS, paging(page, count), callBack, show);
	}

	/** key: "xw" 新闻, "gl" 攻略 */
	public void getListOfArtsRequest(String key, int page, int count, RequestCallBack callBack, boolean show) {
		HashMap<String, String> params = paging(page, count);
		params.put("key", key);
		post(INewUrl.ARTS, params, callBack, show);
	}

	public void getListOfGiftsRequest(int page, int count, RequestCallBack callBack, boolean show) {
		post(INewUrl.GIFTS, paging(page, count), callBack, show);
	}

	public void getGiftCardRequest(String resid, RequestCallBack callBack, boolean show) {
		HashMap<String, String> params = withToken();
		params.put("resid", resid);
		post(INewUrl.GIFT_CARD, params, callBack, show);
	}

	public void getServiceInfoRequest(RequestCallBack callBack, boolean show) {
		// Sent with no parameters.
		post(INewUrl.SERVICE_INFO, new HashMap<String, String>(), callBack, show);
	}

	/** 行为统计；结果不关心 */
	public void sdkTrackAction(String action, boolean show) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("action", action);
		// Both answers are dropped, so a failed track is neither retried nor reported.
		post(INewUrl.TRACK, params, new RequestCallBack() {
			@Override
			public void onRequestSuccess(String result) {
			}

			@Override
			public void onRequestError(String error) {
			}
		}, show);
	}

	/**
	 * Fills the given Bundle in place and returns it. time is in Unix seconds: 1234567890123 ms
	 * gives "1234567890".
	 */
	public static Bundle addCommonParamsOfPay(Context context, Bundle params, String uid, String moid) {
		params.putString("appkey", Util.getAppKey(context));
		params.putString("uid", uid);
		params.putString("moid", moid);
		params.putString("time", System.currentTimeMillis() / 1000 + "");
		return params;
	}

	/** 注册短信：{vsign, 短信内容} */
	public String[] constructVsignAndMsg() {
		// vsign is 16 hex characters, the first half of a random UUID with its dashes removed. The
		// message reads REG#<appkey>#<vsign>.
		String vsign = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
		return new String[] { vsign, "REG#" + Util.getAppKey(context) + "#" + vsign };
	}
}
