package com.ralrotia.login;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import com.ralrotia.SdkTestCase;
import com.ralrotia.core.BelvaZo;
import com.ralrotia.core.BelvaZoManager;
import com.ralrotia.core.IConfig;
import com.ralrotia.core.SQResultListener;
import com.ralrotia.utils.Util;

import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.shadows.ShadowDialog;

/** A game that has initialised the SDK, and what its listeners heard. */
public abstract class LoginCase extends SdkTestCase {

	/**
	 * Keeps the last success bundle, the last failure code and the number of successes. Tests use
	 * the count to check a login was answered exactly once.
	 */
	static class Answer implements SQResultListener {
		Bundle bundle;
		int code;
		int successes;

		public void onSuccess(Bundle b) {
			bundle = b;
			successes++;
		}

		public void onFailture(int c, String msg) {
			code = c;
		}
	}

	protected Activity game;
	protected BelvaZo belvaZo;
	protected BelvaZoManager manager;
	protected Answer answer = new Answer();

	@Before
	public void resetStatics() {
		// Statics carry over between tests in one process. This resets login state and shows all
		// three third-party buttons, which some tests turn off.
		BelvaZoManager.isFromFloat = false;
		BelvaZoManager.isShowLogin = false;
		BelvaZo.isSQLoginSuccess = false;
		BelvaZo.isAutoShowFloatAfterLogin = true;
		IConfig.isShowQqBt = IConfig.isShowWxBt = IConfig.isShowWbBt = "1";
	}

	/** A (new) start of the game: init, waiting for its answer. */
	protected void startSdk() throws Exception {
		// Each call makes a new activity and BelvaZo while stored account data is kept. Calling it
		// twice therefore stands for a restart.
		game = startGame();
		belvaZo = new BelvaZo(game);
		final Answer init = new Answer();
		manager = belvaZo.init("appkey", init);
		// Waiting for init's bundle ensures init finished before any login is started.
		await(() -> init.bundle != null);
	}

	protected Dialog openLogin() {
		belvaZo.login(answer);
		return ShadowDialog.getLatestDialog();
	}

	@SuppressWarnings("unchecked")
	protected <T extends View> T find(Object root, String id) {
		int res = Util.getIdByName(id, "id", app);
		// The root may be a Dialog or a View, such as a popup's content view.
		return (T) (root instanceof Dialog ? ((Dialog) root).findViewById(res) : ((View) root).findViewById(res));
	}

	protected void click(Object root, String id) {
		find(root, id).performClick();
	}

	/** An account the server registered: name and password. */
	protected String[] register() throws Exception {
		JSONObject data = register(game);
		return new String[] { data.getString("uname"), data.getString("pwd") };
	}
}
