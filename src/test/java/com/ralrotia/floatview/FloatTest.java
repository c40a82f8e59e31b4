package com.ralrotia.floatview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrotia.SdkTestCase;
import com.ralrotia.core.BelvaZo;
import com.ralrotia.core.BelvaZoManager;
import com.ralrotia.core.INewUrl;
import com.ralrotia.core.SQResultListener;
import com.ralrotia.floatView.FloatWindowService;
import com.ralrotia.floatView.FloatWindowUtil;
import com.ralrotia.utils.Util;
import com.ralrotia.utils.ZipString;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * Tests of the floating ball: its window, popup entries, docking, tucking away, red dots, and the
 * actions behind the entries.
 */
public class FloatTest extends SdkTestCase {

	private Activity game;
	private BelvaZo belvaZo;
	private BelvaZoManager manager;
	private ServiceController<FloatWindowService> service;

	@Before
	public void init() throws Exception {
		// These statics outlive a test in the same process. A value left by an earlier test would
		// change whether the ball shows and which listener is answered.
		BelvaZo.isAutoShowFloatAfterLogin = true;
		BelvaZoManager.isShowCustomerServicePopWindow = false;
		BelvaZoManager.isFromFloat = false;
		BelvaZoManager.back2GameLoginListener = null;
		BelvaZoManager.switchAccountListener = null;
		BelvaZoManager.isInitSuccess = false;
		game = startGame();
		belvaZo = new BelvaZo(game);
		manager = belvaZo.init("float-key", null);
		await(() -> BelvaZoManager.isInitSuccess);
	}

	/** The windows of the given type: the ball is a TYPE_PHONE window, its popup a panel. */
	private List<View> windows(int type) {
		WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
		List<View> views = new ArrayList<>();
		for (View v : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
			if (((WindowManager.LayoutParams) v.getLayoutParams()).type == type) {
				views.add(v);
			}
		}
		return views;
	}

	private ViewGroup ball() {
		// Assumes the ball window exists. get(0) throws if the service has not added it yet.
		return (ViewGroup) windows(WindowManager.LayoutParams.TYPE_PHONE).get(0);
	}

	private int popups() {
		return windows(WindowManager.LayoutParams.TYPE_APPLICATION_PANEL).size();
	}

	private int res(String name, String type) {
		return Util.getIdByName(name, type, game);
	}

	private int image(View v) {
		return shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId();
	}

	/** Runs the service the SDK asked for, as the system would. */
	private void runService() {
		// The SDK only asks for the service, and Robolectric does not run it. The test builds it
		// from the recorded intent, which is null if nothing was requested.
		Intent intent = shadowOf(app).getNextStartedService();
		// Kept so a test can destroy it and check that the ball window goes with it.
		service = Robolectric.buildService(FloatWindowService.class, intent).create().startCommand(0, 1);
	}

	private View entry(String name) {
		// Looks in the first panel only, so it must be called while the popup is open.
		return windows(WindowManager.LayoutParams.TYPE_APPLICATION_PANEL).get(0).findViewById(res(name, "id"));
	}

	private void touch(View v, int action, float x, float y) {
		v.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0));
	}

	/**
	 * NATIVE mode gives real text measurement; the line-count and width checks below depend on it.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void ballAfterLoginOpensPopupAndEntries() throws Exception {
		JSONObject data = register(game);
		Util.setUsername(game, data.getString("uname"));
		Util.setPassword(game, ZipString.json2ZipString(data.getString("pwd")));
		final Bundle[] login = new Bundle[1];
		belvaZo.login(new SQResultListener() {
			public void onSuccess(Bundle b) {
				login[0] = b;
			}

			public void onFailture(int code, String msg) {
			}
		});
		// The login reply passes through delayed main-looper messages. Idling 500 ms on each poll
		// lets them run.
		await(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			return login[0] != null;
		});
		runService();
		assertEquals(0, popups());
		// Child 0 is the ball image and child 1 its red dot, shown at first here.
		assertEquals(res("sy37_wm_img_move", "drawable"), image(ball().getChildAt(0)));
		assertEquals(View.VISIBLE, ball().getChildAt(1).getVisibility());

		// A click toggles the popup: this one opens it, the second click below closes it.
		ball().performClick();
		assertEquals(1, popups());
		// Lets layout run, so widths and screen positions are known before they are checked.
		shadowOf(Looper.getMainLooper()).idle();
		// Each entry shows whole, on one line, within the screen (text is measured as drawn).
		for (String e : new String[] { "float_user", "float_card", "float_bbs", "float_gl", "float_help", "float_change", "float_screenshot" }) {
			assertEquals(e, View.VISIBLE, entry(e).getVisibility());
			TextView label = (TextView) ((ViewGroup) entry(e)).getChildAt(0);
			int[] at = new int[2];
			entry(e).getLocationOnScreen(at);
			assertEquals(e, 1, label.getLineCount());
			assertTrue(e, label.getWidth() >= label.getPaint().measureText(label.getText().toString())
					&& at[0] + entry(e).getWidth() <= game.getResources().getDisplayMetrics().widthPixels);
		}
		assertEquals(View.VISIBLE, entry("float_bbs_red").getVisibility());
		ball().performClick();
		assertEquals(0, popups());

		ball().performClick();
		// Choosing an entry closes the popup and leaves the ball tucked at the left edge.
		entry("float_bbs").performClick();
		WebView web = ShadowDialog.getLatestDialog().findViewById(res("sdkWebView", "id"));
		assertEquals(INewUrl.BBS, shadowOf(web).getLastLoadedUrl());
		assertEquals(0, popups());
		assertEquals(res("sy37_wm_move_hide_trance_left", "drawable"), image(ball().getChildAt(0)));

		// Logout only asks for the service to stop. The ball window is gone only once the test
		// destroys the service.
		belvaZo.logout();
		assertEquals(FloatWindowService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		service.destroy();
		assertEquals(0, windows(WindowManager.LayoutParams.TYPE_PHONE).size());
	}

	@Test
	public void specialModeShowsCustomerServiceOpeningHelp() {
		// Special mode with the pop-window flag shows the customer-service icon on the ball. Its
		// entry opens the help URL stored here.
		Util.setIsSpecialSDK(game, "1");
		BelvaZoManager.isShowCustomerServicePopWindow = true;
		Util.setHelpUrl(game, INewUrl.HELP);
		manager.showFloat(game);
		runService();
		assertEquals(res("sy37_icon_customer_service_pop", "drawable"), image(ball().getChildAt(0)));
		ball().performClick();
		entry("float_customer_service").performClick();
		WebView web = ShadowDialog.getLatestDialog().findViewById(res("sdkWebView", "id"));
		assertEquals(INewUrl.HELP, shadowOf(web).getLastLoadedUrl());
	}

	private void showBall() {
		FloatWindowUtil.setIsPopCard(game, true);
		FloatWindowUtil.setIsPopGl(game, true);
		manager.showFloat(game);
		runService();
	}

	/** The ball's last show or touch lies 6 s back (the service reads the wall clock); its check runs. */
	private void leftAlone() {
		// Set 6 s back so the next periodic check, reached by idling 1 s, finds the ball idle long
		// enough. The untouched-ball test shows that 2 s alone is not enough.
		FloatWindowService.lastShowFloatTime = System.currentTimeMillis() - 6000;
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	@Test
	public void dragDocksToNearerEdge() {
		showBall();
		// Dropped 60 px from the right edge, nearer the right, so the ball docks at x = width. y
		// is 200 minus the 10 px grab offset of the DOWN event, which gives 190.
		int width = ((WindowManager) app.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
		touch(ball(), MotionEvent.ACTION_DOWN, 10, 10);
		touch(ball(), MotionEvent.ACTION_MOVE, width - 60, 200);
		touch(ball(), MotionEvent.ACTION_UP, width - 60, 200);
		WindowManager.LayoutParams p = (WindowManager.LayoutParams) ball().getLayoutParams();
		assertEquals(width, p.x);
		assertEquals(190, p.y);
		leftAlone();
		assertEquals(res("sy37_wm_move_hide_trance_right", "drawable"), image(ball().getChildAt(0)));
	}

	@Test
	public void untouchedBallTucksAway() {
		showBall();
		// Two seconds after showing is still too soon, so the ball keeps its full image.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(res("sy37_wm_img_move", "drawable"), image(ball().getChildAt(0)));
		leftAlone();
		assertEquals(res("sy37_wm_move_hide_trance_left", "drawable"), image(ball().getChildAt(0)));
	}

	@Test
	public void redDotClearsWithLastRedEntry() {
		FloatWindowUtil.setIsPopCardRed(game, true);
		FloatWindowUtil.setIsPopGlRed(game, true);
		FloatWindowUtil.setIsShowRed(game, true);
		showBall();
		ball().performClick();
		// Opening one red entry keeps the ball's dot while another red entry remains.
		entry("float_card").performClick();
		assertEquals(View.VISIBLE, ball().getChildAt(1).getVisibility());
		ball().performClick();
		assertEquals(View.GONE, entry("float_card_red").getVisibility());
		// Opening the last red entry hides the dot and clears the stored flag too.
		entry("float_gl").performClick();
		assertEquals(View.GONE, ball().getChildAt(1).getVisibility());
		assertTrue(!FloatWindowUtil.getIsShowRed(game));
	}

	@Test
	public void changeAccountReturnsToGameLoginAndScreenshotIsSaved() {
		final List<String> heard = new ArrayList<>();
		manager.setBackToGameLoginListener(new SQResultListener() {
			public void onSuccess(Bundle b) {
				heard.add("back");
			}

			public void onFailture(int code, String msg) {
			}
		});
		// The listener's 40×30 bitmap is what gets saved. A decoded height of 30 shows the file
		// holds that bitmap.
		manager.setScreenshotListener(() -> Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
		FloatWindowUtil.setIsChangeAccont(game, true);
		FloatWindowUtil.setScreenShot(game, true);
		manager.showFloat(game);
		runService();
		ball().performClick();
		entry("float_screenshot").performClick();
		// Exactly one file assumes the pictures directory starts empty in each test.
		File[] saved = game.getExternalFilesDir(Environment.DIRECTORY_PICTURES).listFiles();
		assertEquals(1, saved.length);
		assertEquals(30, BitmapFactory.decodeFile(saved[0].getPath()).getHeight());
		ball().performClick();
		entry("float_change").performClick();
		// Change account answers the back-to-game-login listener and stops the service.
		assertEquals("[back]", heard.toString());
		assertEquals(FloatWindowService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
	}

	/** Switches from the ball to a quickly registered account; a cancelled one with no listener set. */
	private void switchFromBallByRegistration(boolean enterGame) throws Exception {
		ball().performClick();
		entry("float_change").performClick();
		Dialog login = ShadowDialog.getLatestDialog();
		login.findViewById(res("registerBtn", "id")).performClick();
		// The login dialog closes only after the registration data arrives, hence the await.
		await(() -> !login.isShowing());
		Dialog reg = ShadowDialog.getLatestDialog();
		if (enterGame) {
			reg.findViewById(res("auto_regs_gogame", "id")).performClick();
		} else {
			reg.dismiss();
		}
		// Runs posted work, so any listener is answered before this returns.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void changeAccountFromBallAnswersTheSwitchListenerIfSet() throws Exception {
		FloatWindowUtil.setIsChangeAccont(game, true);
		manager.showFloat(game);
		runService();
		// A cancelled switch with no listener set must not fail. Its result is never heard, since
		// the listener is set only afterwards.
		switchFromBallByRegistration(false);
		final List<String> heard = new ArrayList<>();
		manager.setSwitchAccountListener(new SQResultListener() {
			public void onSuccess(Bundle b) {
				heard.add(b.getString("username"));
			}

			public void onFailture(int code, String msg) {
				heard.add("" + code);
			}
		});
		switchFromBallByRegistration(true);
		// Only the second switch is heard, with the newly registered name that the SDK also saved.
		assertEquals("[" + Util.getUsername(game) + "]", heard.toString());
	}
}
