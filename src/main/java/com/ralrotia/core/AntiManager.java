package com.ralrotia.core;

import android.content.Context;

public class AntiManager {
	private static AntiManager instance;

	public static synchronized AntiManager getInstance() {
		if (instance == null) {
			instance = new AntiManager();
		}
		return instance;
	}

	public void startAnti(Context context, String data) {
		throw new UnsupportedOperationException("TODO");
	}
}
