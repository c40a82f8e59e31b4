package com.ralrotia.otherlogin;

public class WBOtherLogin {
	private static WBOtherLogin instance;

	public static synchronized WBOtherLogin getInstance() {
		if (instance == null) {
			instance = new WBOtherLogin();
		}
		return instance;
	}

	public void weiBoLogin(otherLoginCallback callback) {
		throw new UnsupportedOperationException("TODO");
	}
}
