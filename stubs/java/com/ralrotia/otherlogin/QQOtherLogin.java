package com.ralrotia.otherlogin;

public class QQOtherLogin {
	private static QQOtherLogin instance;

	public static synchronized QQOtherLogin getInstance() {
		if (instance == null) {
			instance = new QQOtherLogin();
		}
		return instance;
	}

	public void qqLogin(android.content.Context context, otherLoginCallback callback) {
		throw new UnsupportedOperationException("TODO");
	}
}
