package com.ralrotia.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.ralrotia.utils.AsyncImageLoader;
import com.ralrotia.utils.Util;

/**
 * 退出对话框：推广游戏的图片（点击打开该游戏），"退出游戏"与"继续游戏"
 */
public class ExitDialog extends Dialog {

	private Context context;
	private ExitCallBack exitCallBack;
	private String url;
	private String pkn;
	private String imagePath;

	public ExitDialog(Context context, ExitCallBack callBack) {
		// The theme is looked up by resource name, like the layout and the views.
		super(context, Util.getIdByName("kefu_dialog", "style", context.getPackageName(), context));
		this.context = context;
		this.exitCallBack = callBack;
	}

	/** 推广游戏的页面 */
	public void setUrl(String url) {
		this.url = url;
	}

	/** 推广游戏的包名 */
	public void setPkn(String pkn) {
		this.pkn = pkn;
	}

	/** 推广图片地址 */
	public void setImagePath(String path) {
		this.imagePath = path;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(Util.getIdByName("sy37_exit_dialog", "layout", context.getPackageName(), context));
		ImageView image = (ImageView) findViewById(Util.getIdByName("exit_image", "id", context.getPackageName(), context));
		Button exit = (Button) findViewById(Util.getIdByName("exit_exit", "id", context.getPackageName(), context));
		Button goOn = (Button) findViewById(Util.getIdByName("exit_continue", "id", context.getPackageName(), context));

		// 没有图片或图片未加载到时显示布局里的占位图
		if (!TextUtils.isEmpty(imagePath)) {
			// The bitmap may come back at once or later through the callback. Each is applied only
			// when not null, so otherwise the layout's placeholder stays.
			Bitmap bitmap = new AsyncImageLoader(context).loadDrawable(imagePath, image, new AsyncImageLoader.ImageCallback() {
				@Override
				public void imageLoaded(Bitmap imageDrawable, ImageView imageView, String imageUrl) {
					if (imageDrawable != null) {
						imageView.setImageBitmap(imageDrawable);
					}
				}
			});
			if (bitmap != null) {
				image.setImageBitmap(bitmap);
			}
		}

		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// pkn and url are read at click time, so they may still be set after the dialog is
				// shown. imagePath must be set before the first show.
				Intent intent = context.getPackageManager().getLaunchIntentForPackage(pkn);
				if (intent == null) {
					intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				}
				context.startActivity(intent);
			}
		});
		exit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The exit callback runs before the dialog closes.
				exitCallBack.exit();
				dismiss();
			}
		});
		goOn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	public interface ExitCallBack {
		public void exit();
	}
}
