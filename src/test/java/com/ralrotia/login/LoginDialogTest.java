package com.ralrotia.login;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralrotia.core.BelvaZoManager;
import com.ralrotia.core.INewUrl;
import com.ralrotia.floatView.FloatWindowService;
import com.ralrotia.utils.Util;
import com.ralrotia.utils.ZipString;
import com.ralrotia.views.LoginDialog;
import com.ralrotia.views.LoginView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Password login, quick registration, auto-login, change account, logout, tabs. */
public class LoginDialogTest extends LoginCase {

	private String text(Object root, String id) {
		return ((TextView) find(root, id)).getText().toString();
	}

	private void logInWith(String[] account) {
		LoginView.loginName.setText(account[0]);
		LoginView.loginPW.setText(account[1]);
		click(LoginView.loginName.getRootView(), "loginBtn");
	}

	private String[] savedAccount() throws Exception {
		String[] account = register();
		Util.setUsername(game, account[0]);
		// Stored as the SDK stores it, with the password zipped. The next login then treats it as
		// a saved account.
		Util.setPassword(game, ZipString.json2ZipString(account[1]));
		return account;
	}

	@Test
	public void newUserLogsInWithPassword() throws Exception {
		startSdk();
		String[] account = register();
		Dialog dialog = openLogin();
		assertTrue(dialog instanceof LoginDialog && dialog.isShowing());
		// Empty fields are rejected with a toast straight away.
		click(dialog, "loginBtn");
		assertEquals("请输入正确的帐号和密码。", ShadowToast.getTextOfLatestToast());
		logInWith(new String[] { account[0], "wrong" });
		// A wrong password is rejected by the server, so the toast is awaited.
		await(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		logInWith(account);
		await(() -> answer.bundle != null);
		assertEquals(account[0], answer.bundle.getString("username"));
		assertEquals(Util.getUserid(game), answer.bundle.getString("userid"));
		assertEquals(Util.getToken(game), answer.bundle.getString("token"));
		assertFalse(dialog.isShowing());
		// A successful login requests the float service.
		assertEquals(FloatWindowService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	private Dialog quickRegister() throws Exception {
		Dialog login = openLogin();
		click(login, "registerBtn");
		await(() -> !login.isShowing());
		Dialog reg = ShadowDialog.getLatestDialog();
		// The generated account is "sq" plus six digits, and the password is eight word
		// characters.
		assertTrue(text(reg, "auto_regs_account").matches("账号：sq\\d{6}"));
		assertTrue(text(reg, "auto_regs_pwd").matches("密码：\\w{8}"));
		return reg;
	}

	@Test
	public void quickRegistrationEntersGameAndSetsAntiAddictionAlarm() throws Exception {
		startSdk();
		Dialog reg = quickRegister();
		// Drops earlier starts, so the service checked next is the one this tap requests.
		shadowOf(app).clearStartedServices();
		click(reg, "auto_regs_gogame");
		assertEquals(FloatWindowService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		await(() -> alarms.peekNextScheduledAlarm() != null);
		assertEquals("账号：" + answer.bundle.getString("username"), text(reg, "auto_regs_account"));
		assertFalse(reg.isShowing());
		// Firing the alarm shows the continued-play toast.
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		shadowOf(getMainLooper()).idle();
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("您已连续游戏"));
	}

	@Test
	public void dismissedRegistrationAnswers205AndKeepsAccountForNextStart() throws Exception {
		startSdk();
		Dialog reg = quickRegister();
		// substring(3) drops the three-character label before the name.
		String name = text(reg, "auto_regs_account").substring(3);
		reg.dismiss();
		shadowOf(getMainLooper()).idle();
		// 205 is also what the back key gives, in a later test.
		assertEquals(205, answer.code);
		// On the next start, the popup shows the account kept from the dismissed registration.
		startSdk();
		belvaZo.login(answer);
		assertEquals(name, text(shadowOf(app).getLatestPopupWindow().getContentView(), "text_account"));
	}

	@Test
	public void savedAccountLogsInThroughPopupEvenWhenTheReplyIsLate() throws Exception {
		startSdk();
		String[] account = savedAccount();
		belvaZo.login(answer);
		PopupWindow pop = shadowOf(app).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		assertEquals(account[0], text(pop.getContentView(), "text_account"));
		// The reply is handed on only after the popup's 3 s wait has passed.
		Thread.sleep(3100);
		await(() -> answer.bundle != null);
		assertEquals(account[0], answer.bundle.getString("username"));
		assertFalse(pop.isShowing());
		// The flag is cleared once the auto-login is answered.
		assertFalse(BelvaZoManager.isShowLogin);
	}

	@Test
	public void changeAccountOpensDialogAndLogoutRemovesFloat() throws Exception {
		startSdk();
		savedAccount();
		belvaZo.login(answer);
		PopupWindow pop = shadowOf(app).getLatestPopupWindow();
		click(pop.getContentView(), "btn_changeAccount");
		assertFalse(pop.isShowing());
		assertTrue(ShadowDialog.getLatestDialog() instanceof LoginDialog);
		// Auto-login still fetches a token in the background. After change account, even idling 4
		// s past the popup's wait must not answer the listener.
		await(() -> !Util.getToken(game).isEmpty());
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertNull(answer.bundle);
		ShadowDialog.getLatestDialog().dismiss();
		// After the dialog is dismissed, changeAccount opens it again.
		manager.changeAccount(answer);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		belvaZo.logout();
		assertEquals(FloatWindowService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void outsideTapKeepsDialogAndBackKeyClosesItWith205() throws Exception {
		startSdk();
		Dialog dialog = openLogin();
		// (-50, -50) lies outside the dialog, and the dialog must stay open.
		dialog.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, -50, -50, 0));
		assertTrue(dialog.isShowing());
		dialog.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Closing and the 205 answer happen in posted work, hence the idling.
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
		assertFalse(dialog.isShowing());
		assertEquals(205, answer.code);
	}

	private String openedPage(String title) {
		Dialog web = ShadowDialog.getLatestDialog();
		assertEquals(title, text(web, "sdkWebTitle"));
		return shadowOf((WebView) find(web, "sdkWebView")).getLastLoadedUrl();
	}

	@Test
	public void forumTabOpensPageAndHelpTabNeedsLogin() throws Exception {
		startSdk();
		Dialog dialog = openLogin();
		// Help needs a login, while the forum tab works without one.
		click(dialog, "help");
		assertEquals("尚未登录，请在登录后享受更多私人订制服务", ShadowToast.getTextOfLatestToast());
		click(dialog, "activities");
		assertEquals(INewUrl.BBS, openedPage("论坛"));
		logInWith(register());
		await(() -> answer.bundle != null);
		manager.changeAccount(answer);
		click(ShadowDialog.getLatestDialog(), "help");
		// The help page comes from the test server's /help path.
		assertEquals(server.getHost() + "/help", openedPage("帮助"));
	}
}
