package com.ralrotia.example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;

import com.ralrotia.server.SdkServer;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the example game under Robolectric, the host: the server stand-in on loopback, the host
 * setting pointing at it, the manifest's permissions granted as an install would, the Activity,
 * the service the SDK asks for; then saves what is on screen as target/example-screen.png.
 * Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExampleLauncher {

	@Test
	public void start() throws Exception {
		// Port 0 lets the server pick a free port.
		SdkServer server = SdkServer.start(0);
		// This must run before INewUrl is first loaded, because HOST reads this property only
		// once.
		System.setProperty("ralrotia.host", server.getHost());
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
				Manifest.permission.SYSTEM_ALERT_WINDOW, Manifest.permission.SEND_SMS,
				Manifest.permission.READ_PHONE_STATE);

		ActivityController<ExampleGameActivity> controller = Robolectric.buildActivity(ExampleGameActivity.class).setup();
		ExampleGameActivity game = controller.get();
		// Runs the main looper for up to 15 s until a dialog appears. When the deadline passes, it
		// carries on even if none has shown.
		long end = System.currentTimeMillis() + 15000;
		while (ShadowDialog.getLatestDialog() == null && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
		// Robolectric only records the service intent the SDK sent. The float service is therefore
		// created and started here by hand.
		Intent service = shadowOf(app).getNextStartedService();
		if (service != null) {
			Robolectric.buildService(com.ralrotia.floatView.FloatWindowService.class, service).create().startCommand(0, 1);
		}
		System.out.println("example: " + game.status.getText());

		View screen = game.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// The dialog's window is apart from the Activity's decor view, so it is drawn on top and
		// centred. A 480x800 screen with a 400x300 dialog gives an offset of (40, 250).
		canvas.drawColor(Color.WHITE);
		screen.draw(canvas);
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			View window = dialog.getWindow().getDecorView();
			canvas.save();
			canvas.translate((screen.getWidth() - window.getWidth()) / 2f, (screen.getHeight() - window.getHeight()) / 2f);
			window.draw(canvas);
			canvas.restore();
		}
		File out = new File("target/example-screen.png");
		// Creates target/ if needed, so the FileOutputStream can open the file.
		out.getParentFile().mkdirs();
		FileOutputStream stream = new FileOutputStream(out);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
		stream.close();
		System.out.println("example: screen saved to " + out.getAbsolutePath());
		server.stop();
	}
}
