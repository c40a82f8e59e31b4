package com.ralrotia.login;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.ralrotia.core.BelvaZoManager;
import com.ralrotia.core.IConfig;
import com.ralrotia.floatView.FloatWindowService;
import com.ralrotia.utils.Util;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** QQ, WeChat and Weibo login through the sign-in stand-ins. */
public class OtherLoginTest extends LoginCase {

	/**
	 * Button ids paired with the label prefix expected in the auto-login popup.
	 */
	private static final String[][] BUTTONS = { { "sy37_qqloginbtn", "QQ" }, { "sy37_weixinloginbtn", "微信" },
			{ "sy37_weibologinbtn", "微博" } };

	/**
	 * Opens the dialog as changeAccount does, double-taps the button, waits for the login: it is
	 * answered once, and the float is asked for after it.
	 */
	private Answer logInWith(String button) throws Exception {
		// Drops earlier starts, so the check below sees the service this login requests.
		shadowOf(app).clearStartedServices();
		Answer a = new Answer();
		manager.changeAccount(a);
		Dialog dialog = ShadowDialog.getLatestDialog();
		click(dialog, button);
		// The second tap must not lead to a second login.
		click(dialog, button);
		await(() -> a.bundle != null);
		settle();
		// Exactly one success, though the button was tapped twice.
		assertEquals(button, 1, a.successes);
		assertFalse(dialog.isShowing());
		assertEquals(FloatWindowService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		return a;
	}

	@Test
	public void eachButtonLogsInOnce() throws Exception {
		startSdk();
		for (String[] button : BUTTONS) {
			Answer a = logInWith(button[0]);
			assertEquals(Util.getUserid(game), a.bundle.getString("userid"));
			assertFalse(a.bundle.getString("token").isEmpty());
		}
	}

	@Test
	public void nextStartLogsInAgainThroughPopupWithNickname() throws Exception {
		// For each platform: log in with it, then restart and auto-login from the stored
		// third-party account.
		for (String[] button : BUTTONS) {
			startSdk();
			String userid = logInWith(button[0]).bundle.getString("userid");
			startSdk();
			belvaZo.login(answer = new Answer());
			View pop = shadowOf(app).getLatestPopupWindow().getContentView();
			assertEquals(button[1] + "帐号登录中...", ((TextView) find(pop, "textView2")).getText());
			assertTrue(((TextView) find(pop, "text_account")).getText().toString().startsWith(button[1] + "玩家"));
			if (button == BUTTONS[0]) {
				// This reply is handed on only after the popup's 3 s wait has passed.
				Thread.sleep(3100);
			}
			// Replies arrive through delayed main-looper messages, so each poll idles 500 ms.
			await(() -> {
				shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
				return answer.bundle != null;
			});
			assertEquals(userid, answer.bundle.getString("userid"));
			assertFalse(BelvaZoManager.isShowLogin);
		}
	}

	@Test
	public void buttonsTurnedOffByInitAreHidden() throws Exception {
		startSdk();
		// Set after init but before the dialog is built, which reads it. With all three off, the
		// whole container is hidden.
		IConfig.isShowQqBt = "0";
		Dialog dialog = openLogin();
		assertEquals(View.GONE, find(dialog, "sy37_qqloginbtn").getVisibility());
		assertEquals(View.VISIBLE, find(dialog, "sy37_weixinloginbtn").getVisibility());
		IConfig.isShowWxBt = IConfig.isShowWbBt = "0";
		dialog = openLogin();
		assertEquals(View.GONE, find(dialog, "thirdLoginContainer").getVisibility());
	}
}
