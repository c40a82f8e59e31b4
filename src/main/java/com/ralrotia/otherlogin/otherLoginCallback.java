package com.ralrotia.otherlogin;

import android.os.Bundle;

/**
 * Result of a third-party login: a Bundle on success, else a code and message.
 */
public interface otherLoginCallback {
	public void onSuccess(Bundle bundle);

	public void onFailture(int code, String errMsg);
}
