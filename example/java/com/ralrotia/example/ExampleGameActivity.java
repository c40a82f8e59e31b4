package com.ralrotia.example;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralrotia.core.BelvaZo;
import com.ralrotia.core.BelvaZoManager;
import com.ralrotia.core.SQResultListener;
import com.ralrotia.core.SQScreenshotListener;
import com.ralrotia.widget.ExitDialog;

/**
 * An example game: it initialises the SDK with its app key, logs in once init has succeeded,
 * shows the result, and has a button for each call a game makes.
 */
public class ExampleGameActivity extends Activity {

	public static final String APP_KEY = "example-appkey";

	private BelvaZo belvaZo;
	private BelvaZoManager manager;
	TextView status;
	/**
	 * Counts pay taps so each pay call gets its own order id: "order-1", then "order-2", and so
	 * on. It starts again at 0 whenever the Activity is recreated.
	 */
	private int orderNo = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		status = new TextView(this);
		status.setText("正在初始化...");
		layout.addView(status);
		addButton(layout, "支付", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				orderNo++;
				manager.pay(ExampleGameActivity.this, "order-" + orderNo, "元宝", "60元宝", "1", "", "role-1", "勇者",
						10, 6.0f, 10, "", report("支付"));
			}
		});
		addButton(layout, "切换账号", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				manager.changeAccount(report("切换账号"));
			}
		});
		addButton(layout, "注销", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				belvaZo.logout();
				status.setText("已注销");
			}
		});
		addButton(layout, "退出", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				belvaZo.showExitDialog(new ExitDialog.ExitCallBack() {
					@Override
					public void exit() {
						finish();
					}
				});
			}
		});
		setContentView(layout);

		// The SDK objects are made after the buttons. That works because the click listeners read
		// belvaZo and manager only when tapped.
		belvaZo = new BelvaZo(this);
		manager = belvaZo.init(APP_KEY, new SQResultListener() {
			@Override
			public void onSuccess(Bundle bundle) {
				status.setText("初始化成功，正在登录...");
				// Login starts only from init's success callback, so it never runs before init has
				// answered.
				belvaZo.login(report("登录"));
			}

			@Override
			public void onFailture(int code, String msg) {
				status.setText("初始化失败 " + code + " " + msg);
			}
		});
		// 悬浮球的切换账号和截图入口
		manager.setSwitchAccountListener(report("切换账号"));
		manager.setScreenshotListener(new SQScreenshotListener() {
			@Override
			public Bitmap createScreenshot() {
				View content = findViewById(android.R.id.content);
				// The bitmap takes the content view's size at the moment of the call. A view not
				// yet laid out has width or height 0, and Bitmap.createBitmap throws on that.
				Bitmap bitmap = Bitmap.createBitmap(content.getWidth(), content.getHeight(), Bitmap.Config.ARGB_8888);
				content.draw(new Canvas(bitmap));
				return bitmap;
			}
		});
	}

	private void addButton(LinearLayout layout, String text, View.OnClickListener listener) {
		Button button = new Button(this);
		button.setText(text);
		button.setOnClickListener(listener);
		layout.addView(button);
	}

	/**
	 * Builds a listener that writes the action name and its result to the status line. On success
	 * it adds the bundle's userid and username, which are empty when absent.
	 */
	private SQResultListener report(final String action) {
		return new SQResultListener() {
			@Override
			public void onSuccess(Bundle bundle) {
				status.setText(action + "成功 " + bundle.getString("userid", "") + " " + bundle.getString("username", ""));
			}

			@Override
			public void onFailture(int code, String msg) {
				status.setText(action + "失败 " + code + " " + msg);
			}
		};
	}
}
