package com.ralrotia.views;

import android.app.Activity;
import android.os.Handler;
import android.view.View;

import com.ralrotia.core.BelvaZoManager;
import com.ralrotia.core.SQResultListener;
import com.ralrotia.widget.AbstractView;

public class AccountView extends AbstractView {
	public AccountView(Activity activity, LoginDialog dialog, SQResultListener listener, BelvaZoManager manager) {
		super(activity);
	}

	@Override
	protected View getParent() {
		throw new UnsupportedOperationException("TODO");
	}

	@Override
	protected void onFinishInflate() {
	}

	public static void getUserInfo(Activity activity, Handler handler) {
		throw new UnsupportedOperationException("TODO");
	}
}
