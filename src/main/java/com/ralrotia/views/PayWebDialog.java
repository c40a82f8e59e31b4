package com.ralrotia.views;

import android.app.Dialog;
import android.content.Context;

import com.ralrotia.core.SQResultListener;

public class PayWebDialog extends Dialog {
	public PayWebDialog(Context context, int theme, String url, SQResultListener listener) {
		super(context, theme);
	}

	public void waitShow() {
		throw new UnsupportedOperationException("TODO");
	}
}
