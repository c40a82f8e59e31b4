package com.ralrotia.utils;

import android.app.Activity;
import android.content.Context;
import android.widget.EditText;

public class ViewMaker {
	public static void showDateSetDialog(Activity activity, EditText editText) {
		throw new UnsupportedOperationException("TODO");
	}

	public static void inputBrithday(Context context, String birthday) {
		throw new UnsupportedOperationException("TODO");
	}
}
