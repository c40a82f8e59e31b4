package com.ralrotia.core;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.ralrotia.widget.ExitDialog;

/**
 * The SDK's entry that a game creates. The game makes the manager's other calls (pay,
 * changeAccount, the listeners) on the BelvaZoManager that init hands back.
 */
public class BelvaZo {

	/** true: the float shows after a login */
	public static boolean isAutoShowFloatAfterLogin = true;
	/** true once a login through BelvaZo has succeeded, false after logout */
	public static boolean isSQLoginSuccess = false;

	private static BelvaZo instance;

	Context context;
	private BelvaZoManager manager;

	/**
	 * Each new BelvaZo replaces the one that getInstance returns.
	 */
	public BelvaZo(Context context) {
		this.context = context;
		instance = this;
	}

	/** The instance the game created last; null before that. */
	public static BelvaZo getInstance() {
		return instance;
	}

	/**
	 * Must run before login, logout or getManager callers; until then manager is null.
	 */
	public BelvaZoManager init(String appkey, SQResultListener initListener) {
		manager = new BelvaZoManager(context, appkey, initListener);
		return manager;
	}

	public BelvaZoManager getManager() {
		return manager;
	}

	/**
	 * The flag is set before the game hears of success. listener must not be null, because it is
	 * called without a check.
	 */
	public void login(final SQResultListener listener) {
		manager.login(new SQResultListener() {
			@Override
			public void onSuccess(Bundle bundle) {
				isSQLoginSuccess = true;
				listener.onSuccess(bundle);
			}

			@Override
			public void onFailture(int code, String msg) {
				listener.onFailture(code, msg);
			}
		});
	}

	public void logout() {
		// The flag is cleared before the manager's logout runs.
		isSQLoginSuccess = false;
		manager.logout();
	}

	/**
	 * context must be an Activity, or this cast throws.
	 */
	public void showExitDialog(ExitDialog.ExitCallBack callback) {
		((Activity) context).runOnUiThread(new ExitDialogTask(this, callback));
	}
}
