package com.ralrotia.widget;

import android.app.Dialog;
import android.content.Context;

public class ExitDialog extends Dialog {
	public ExitDialog(Context context, ExitCallBack callBack) {
		super(context);
	}

	public void setUrl(String url) {
	}

	public void setPkn(String pkn) {
	}

	public void setImagePath(String path) {
	}

	public interface ExitCallBack {
		public void exit();
	}
}
