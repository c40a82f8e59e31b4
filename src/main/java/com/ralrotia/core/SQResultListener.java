package com.ralrotia.core;

import android.os.Bundle;

public interface SQResultListener {
	public void onSuccess(Bundle bundle);

	/**
	 * Spelled onFailture; an implementation must use that exact name to override it.
	 */
	public void onFailture(int code, String msg);
}
