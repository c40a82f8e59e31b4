/*
 * Stand-in for the outside network library's callback type that SqSdkHttpUtil adapts
 * (com.sdk.sq.net). Written here from its caller; not the library's own code.
 */
package com.sdk.sq.net;

public interface HttpRequestCallBack {
	public void onRequestSuccess(String result);

	public void onRequestError(String error);
}
