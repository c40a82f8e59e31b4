package com.ralrotia.utils;

import android.content.Context;
import android.view.View;

public class AppUtils {
	public static void saveView(Context context, View view, String name) {
		throw new UnsupportedOperationException("TODO");
	}

	public static void toSQWebUrl(Context context, String url, String title) {
		throw new UnsupportedOperationException("TODO");
	}

	public static void toSdkUrl(Context context, String url) {
		throw new UnsupportedOperationException("TODO");
	}
}
