package com.ralrotia.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class AppUtils {

	/** 把 view 画成图片，以 PNG 保存到应用的图片目录 */
	public static void saveView(Context context, View view, String name) {
		// A view never laid out has zero size, and createBitmap rejects a zero width or height. So
		// it is measured at most screen-wide and as tall as it needs.
		if (view.getWidth() == 0 || view.getHeight() == 0) {
			int width = context.getResources().getDisplayMetrics().widthPixels;
			view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST),
					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		}
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), name);
		try {
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** 在 SDK 的网页对话框中打开 url，标题栏显示 title */
	public static void toSQWebUrl(Context context, String url, String title) {
		// The style, layout and ids are looked up by name in the host app's package, so they must
		// exist there under these names.
		final Dialog dialog = new Dialog(context, Util.getIdByName("ContentOverlay", "style", context.getPackageName(), context));
		dialog.setContentView(Util.getIdByName("sy37_web_dialog", "layout", context.getPackageName(), context));
		TextView titleView = (TextView) dialog.findViewById(Util.getIdByName("sdkWebTitle", "id", context.getPackageName(), context));
		Button close = (Button) dialog.findViewById(Util.getIdByName("sdkWebClose", "id", context.getPackageName(), context));
		WebView webView = (WebView) dialog.findViewById(Util.getIdByName("sdkWebView", "id", context.getPackageName(), context));
		titleView.setText(title);
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		webView.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps clicked links loading in this WebView instead of opening a
		// browser.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(url);
		dialog.show();
	}

	/** 在 SDK 的网页对话框中打开 url，不显示标题 */
	public static void toSdkUrl(Context context, String url) {
		// The title bar shows an empty string.
		toSQWebUrl(context, url, "");
	}
}
