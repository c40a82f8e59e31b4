/*
 * Receives the result of an HTTP request: the response text on success, or error text on failure.
 */
package com.ralrotia.data;

public interface SqRequestCallBack {
	public void onRequestSuccess(String result);

	public void onRequestError(String error);
}
