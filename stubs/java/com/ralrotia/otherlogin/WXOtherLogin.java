package com.ralrotia.otherlogin;

public class WXOtherLogin {
	private static WXOtherLogin instance;

	public static synchronized WXOtherLogin getInstance() {
		if (instance == null) {
			instance = new WXOtherLogin();
		}
		return instance;
	}

	public void WeChatLogin(otherLoginCallback callback) {
		throw new UnsupportedOperationException("TODO");
	}
}
