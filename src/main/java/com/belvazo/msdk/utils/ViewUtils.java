package com.belvazo.msdk.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.Toast;

public class ViewUtils {

	public static View inflate(Activity activity, int layoutId) {
		// With no parent, the root's XML layout params are ignored until the view is attached.
		return activity.getLayoutInflater().inflate(layoutId, null);
	}
	public static View inflate(Context context, int layoutId) {
		// context must be an Activity, or the cast throws ClassCastException.
		return ((Activity)context).getLayoutInflater().inflate(layoutId, null);
	}
	public static void showToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
}
