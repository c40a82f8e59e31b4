package com.ralrotia.data;

import android.content.Context;

import com.sdk.sq.net.HttpRequestCallBack;
import com.sdk.sq.net.HttpUtil;

import java.util.HashMap;

/**
 * Http请求的工具类
 * 
 * 使用方法：
 * 
 * SqSdkHttpUtil.post(context,url,params,new SqRequestCallBack() {
 * 		
 * 		@Override
 * 		public void onRequestSuccess(String result) {
 * 			//请求成功
 * 		}
 * 		
 * 		@Override
 * 		public void onRequestError(String error) {
 * 			//请求失败
 * 		}
 * 	}); 
 * @param context 上下文
 * @param url 请求的url
 * @param params 请求的参数
 * @param callBack 请求回调
 * 
 *
 */
public class SqSdkHttpUtil {
	/**
	 * callBack must be non-null. It is only called when HttpUtil answers, so passing null fails on
	 * the response, not on this call.
	 */
	public static void post(Context context,String url,HashMap<String, String> params,final SqRequestCallBack callBack){
		// Adapts HttpUtil's callback to SqRequestCallBack, so callers never depend on the
		// HttpRequestCallBack type.
		HttpUtil.getInstance(context).post(url, params, new HttpRequestCallBack() {
			
			@Override
			public void onRequestSuccess(String result) {
				callBack.onRequestSuccess(result);
			}
			
			@Override
			public void onRequestError(String error) {
				callBack.onRequestError(error);
			}
		});
	}
}
