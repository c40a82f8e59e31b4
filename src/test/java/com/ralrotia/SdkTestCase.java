package com.ralrotia;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.widget.FrameLayout;

import com.ralrotia.core.RequestCallBack;
import com.ralrotia.core.RequestManager;
import com.ralrotia.server.SdkServer;

import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Base of the SDK's tests: one stand-in server for the whole run, the host setting pointing at it,
 * the manifest's permissions granted as an install would, and a game Activity with a content view.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestCase {

	/**
	 * This is static, so one server serves every test in the run.
	 */
	protected static final SdkServer server = SdkServer.start(0);

	static {
		// This runs after the server field's initializer, so the host is ready before any SDK code
		// reads the property.
		System.setProperty("ralrotia.host", server.getHost());
	}

	protected Application app;

	@Before
	public void grantPermissions() {
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
				Manifest.permission.SYSTEM_ALERT_WINDOW, Manifest.permission.SEND_SMS,
				Manifest.permission.READ_PHONE_STATE);
	}

	protected Activity startGame() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		activity.setContentView(new FrameLayout(activity));
		return activity;
	}

	/** A new account from the stand-in's registration: the reply's data (uid, uname, pwd, token, ...). */
	protected JSONObject register(Context context) throws Exception {
		// An array, because the anonymous callback can only write through an effectively final
		// reference.
		final String[] reply = new String[1];
		new RequestManager(context).autoRegRequest(new RequestCallBack() {
			public void onRequestSuccess(String result) {
				reply[0] = result;
			}

			public void onRequestError(String error) {
				reply[0] = error;
			}
		}, false);
		// An error also ends the wait. Its text then fails the JSON parse instead of hanging.
		await(() -> reply[0] != null);
		return new JSONObject(reply[0]).getJSONObject("data");
	}

	/** Lets replies still on their way come back, so that a second answer would be heard. */
	protected void settle() throws Exception {
		// The sleep gives background replies time to post. idle() then runs them on the main
		// thread.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles the main looper until the condition holds (replies come from a background thread). */
	protected void await(Callable<Boolean> condition) throws Exception {
		// Gives up after 10 seconds and polls every 20 ms.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Posted callbacks run before each check, or the condition could never change.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			Thread.sleep(20);
		}
	}
}
