/*
 * Shows a wait dialog whose image is a ClipDrawable, and callers move its fill with setLevel once
 * the dialog exists. The public constructor picks the "progressDialog" style by name. onCreate
 * inflates the wait layout and applies the stored level, and setLevel updates and redraws the
 * drawable.
 */
package com.ralrotia.views;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ClipDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.ralrotia.utils.Util;

public class PayWaitDialog extends Dialog {

	private Context context;
	/**
	 * Last level set. onCreate applies it, and it starts at 0, at which a ClipDrawable shows
	 * nothing.
	 */
	private int mLevel = 0;
	private ClipDrawable drawable;
	
	PayWaitDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	PayWaitDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		this.context = context;
	}

	public PayWaitDialog(Context context) {
		this(context, Util.getIdByName("progressDialog", "style", context.getPackageName(), context));
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Window dialogWindow = getWindow();
		WindowManager.LayoutParams p = getWindow().getAttributes();
		dialogWindow.setAttributes(p);
		super.onCreate(savedInstanceState);
		
		
		// then use your custom view
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(Util.getIdByName("sy37_pay_layout_load_wait", "layout", context.getPackageName(), context), null);
		ImageView loading = (ImageView)view.findViewById(Util.getIdByName("pay_wait_progress", "id", context.getPackageName(), context));
		// The image in the layout must be a ClipDrawable, or this cast throws ClassCastException.
		drawable = (ClipDrawable)loading.getDrawable();
		drawable.setLevel(mLevel);
		setContentView(view,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	/**
	 * drawable is null until onCreate runs, so a call before the dialog is created throws
	 * NullPointerException. ClipDrawable levels run from 0 to 10000; for example, 5000 reveals
	 * half the image.
	 */
	public void setLevel(int level){
		this.mLevel = level;
		drawable.setLevel(mLevel);
		drawable.invalidateSelf();
	}
}
