package com.ralrotia.exit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.widget.ImageView;

import com.android.internal.telephony.ISms;
import com.ralrotia.SdkTestCase;
import com.ralrotia.core.BelvaZo;
import com.ralrotia.core.BelvaZoManager;
import com.ralrotia.core.IConfig;
import com.ralrotia.core.MsgController;
import com.ralrotia.utils.Util;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSmsManager;

/**
 * Tests of the exit dialog and of the registration SMS. Each test starts from a freshly
 * initialised SDK.
 */
public class ExitSmsTest extends SdkTestCase {

	private Activity game;
	private BelvaZo belvaZo;
	/**
	 * Collects what the exit callback and the SMS callback reported, in order. One assertion then
	 * checks both what was heard and that nothing else was.
	 */
	private final List<String> heard = new ArrayList<>();

	@Before
	public void init() throws Exception {
		// The flag is static and would still be true from an earlier test, so the await below
		// would pass before this init finished.
		BelvaZoManager.isInitSuccess = false;
		game = startGame();
		belvaZo = new BelvaZo(game);
		belvaZo.init("exit-key", null);
		await(() -> BelvaZoManager.isInitSuccess);
	}

	private Dialog showExit() {
		belvaZo.showExitDialog(() -> heard.add("exit"));
		return ShadowDialog.getLatestDialog();
	}

	private void click(Dialog d, String id) {
		d.findViewById(Util.getIdByName(id, "id", game)).performClick();
	}

	@Test
	public void exitDialogShowsImageAndAnswers() throws Exception {
		Dialog dialog = showExit();
		ImageView image = dialog.findViewById(Util.getIdByName("exit_image", "id", game));
		int placeholder = Util.getIdByName("sy37_exit_placeholder", "drawable", game);
		assertEquals(placeholder, shadowOf(image.getDrawable()).getCreatedFromResId());
		// The placeholder shows first and is replaced once the promoted image has loaded. The test
		// waits for that swap rather than a fixed time.
		await(() -> shadowOf(image.getDrawable()).getCreatedFromResId() != placeholder);
		click(dialog, "exit_continue");
		assertFalse(dialog.isShowing());
		// Continue closes the dialog without calling the exit callback.
		assertTrue(heard.isEmpty());

		// A fresh dialog is needed, since the first one is dismissed.
		dialog = showExit();
		click(dialog, "exit_exit");
		assertFalse(dialog.isShowing());
		assertEquals("[exit]", heard.toString());
	}

	@Test
	public void imageOpensPromotedGamePageOrStartsIt() {
		Dialog dialog = showExit();
		click(dialog, "exit_image");
		Intent page = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertEquals(Uri.parse(IConfig.exitUrl), page.getData());

		// With no launcher activity for the promoted package, the tap opens its page. Once the
		// package manager resolves one, the same tap starts it instead.
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(IConfig.exitDpgn);
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = IConfig.exitDpgn;
		info.activityInfo.name = IConfig.exitDpgn + ".MainActivity";
		shadowOf(game.getPackageManager()).addResolveInfoForIntent(launch, info);
		click(dialog, "exit_image");
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(IConfig.exitDpgn + ".MainActivity", started.getComponent().getClassName());
	}

	private void simState(int state) {
		shadowOf((TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE)).setSimState(state);
	}

	private MsgController.MsgSendCallback callback() {
		return new MsgController.MsgSendCallback() {
			public void sendSuccess(String vsign) {
				heard.add("sent " + vsign);
			}

			public void sendFailed(int code) {
				heard.add("failed " + code);
			}

			public void receiveSuccess(String vsign) {
			}
		};
	}

	@Test
	public void regMsgGoesToGatewayAndReportsSent() throws Exception {
		// With any other SIM state sendRegMsg reports CODE_SIM_ERROR and sends nothing, as the
		// last test shows.
		simState(TelephonyManager.SIM_STATE_READY);
		// divideMessage asks the SMS service for its subscription; Robolectric registers none.
		ShadowServiceManager.addBinderService("isms", ISms.class, new ISms.Default() {
			@Override
			public IBinder asBinder() {
				return new Binder();
			}
		});
		new MsgController(game).sendRegMsg(callback());
		ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals(IConfig.smst, sms.getDestinationAddress());
		// Stops the destination check from passing with two empty strings.
		assertFalse(IConfig.smst.isEmpty());
		// The sign after the last '#' is read from the message itself, so only the prefix is
		// fixed. For example, "REG#exit-key#abc" gives "abc", and the callback must echo that same
		// sign.
		String vsign = sms.getText().substring(sms.getText().lastIndexOf('#') + 1);
		assertEquals("REG#exit-key#" + vsign, sms.getText());
		// Fires the sent intent with RESULT_OK, as the radio would. sendSuccess is reported only
		// after this, and not synchronously, hence the await.
		sms.getSentIntent().send(game, Activity.RESULT_OK, null);
		await(() -> !heard.isEmpty());
		assertEquals("[sent " + vsign + "]", heard.toString());
	}

	@Test
	public void noSimReportsSimError() {
		simState(TelephonyManager.SIM_STATE_ABSENT);
		new MsgController(game).sendRegMsg(callback());
		// The SIM failure is reported synchronously, so no await is needed.
		assertEquals("[failed " + MsgController.CODE_SIM_ERROR + "]", heard.toString());
		assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
	}
}
