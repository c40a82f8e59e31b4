package com.ralrotia.bean;

import android.content.Context;
import android.os.Bundle;

import com.ralrotia.core.BelvaZoManager;
import com.ralrotia.core.IConfig;
import com.ralrotia.core.RequestCallBack;
import com.ralrotia.core.RequestManager;
import com.ralrotia.core.SQResultListener;
import com.ralrotia.utils.Util;

import org.json.JSONObject;

/**
 * Sends the init request, keeps its settings in IConfig and the switches Util reads, then answers
 * the game's init listener.
 */
public class SQConfig {

	/**
	 * All the work happens in the constructor. The request starts as soon as the object is made,
	 * and the listener is answered from the request's callback.
	 */
	public SQConfig(final Context context, final SQResultListener listener) {
		new RequestManager(context).initRequest(new RequestCallBack() {
			@Override
			public void onRequestSuccess(String result) {
				try {
					JSONObject json = new JSONObject(result);
					// A missing "state" or "data" key throws. The catch below then answers with
					// 初始化失败.
					if (json.getInt("state") != 1) {
						answerError(listener, json.optString("msg", "初始化失败"));
						return;
					}
					JSONObject data = json.getJSONObject("data");
					// The current value is the fallback, so an absent key keeps the default, or
					// the value from an earlier init.
					IConfig.autoTitle = data.optString("autoTitle", IConfig.autoTitle);
					IConfig.autoMsg = data.optString("autoMsg", IConfig.autoMsg);
					IConfig.autoSuccess = data.optString("autoSuccess", IConfig.autoSuccess);
					IConfig.exitUrl = data.optString("exitUrl", IConfig.exitUrl);
					IConfig.exitDpgn = data.optString("exitDpgn", IConfig.exitDpgn);
					IConfig.exitImgPath = data.optString("exitImgPath", IConfig.exitImgPath);
					IConfig.isShowQqBt = data.optString("isShowQqBt", IConfig.isShowQqBt);
					IConfig.isShowWxBt = data.optString("isShowWxBt", IConfig.isShowWxBt);
					IConfig.isShowWbBt = data.optString("isShowWbBt", IConfig.isShowWbBt);
					IConfig.smst = data.optString("smst", IConfig.smst);
					IConfig.tips_wallet = data.optString("tips_wallet", IConfig.tips_wallet);
					// These calls use optString without a fallback, so an absent key is passed on
					// as "".
					Util.setIsSpecialSDK(context, data.optString("special"));
					Util.setIsLessFunctionSDK(context, data.optString("less"));
					Util.setSkipSQChangeAccountLogin(context, data.optString("skipChange"));
					Util.setAutoIssave(context, data.optString("autoIssave"));
					Util.setCodeOfPay(context, data.optString("payCode"));
					Util.setPayWay(context, data.optString("payWay"));
					Util.setNewPayUrl(context, data.optString("payUrl"));
					// Only the exact string "1" turns the pop-up on; any other value, or no value,
					// turns it off.
					BelvaZoManager.isShowCustomerServicePopWindow = "1".equals(data.optString("customerService"));
					// This is set only after every setting above is stored, just before success is
					// reported.
					BelvaZoManager.isInitSuccess = true;
					if (listener != null) {
						listener.onSuccess(new Bundle());
					}
				} catch (Exception e) {
					answerError(listener, "初始化失败");
				}
			}

			@Override
			public void onRequestError(String error) {
				answerError(listener, error);
			}
		});
	}

	/**
	 * Every failure reaches the game as code 202, whether it is a refusal from the server, a parse
	 * error or a request error.
	 */
	private static void answerError(SQResultListener listener, String msg) {
		if (listener != null) {
			listener.onFailture(202, msg);
		}
	}
}
