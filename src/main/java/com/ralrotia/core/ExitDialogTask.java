/*
 * Runnable that shows a cancelable exit dialog on BelvaZo's context, set up with the exit URL,
 * package name and image path from IConfig.
 */
package com.ralrotia.core;

import com.ralrotia.widget.ExitDialog;

public class ExitDialogTask implements Runnable {
	final BelvaZo belvazo;
	final ExitDialog.ExitCallBack exitCallback;
	
	ExitDialogTask(BelvaZo belvazo, ExitDialog.ExitCallBack exitCallback) {
		this.belvazo = belvazo;
		this.exitCallback = exitCallback;
	}
	
	@Override
	public void run() {
		ExitDialog dialog = new ExitDialog(belvazo.context, exitCallback);
		dialog.setUrl(IConfig.exitUrl);
		dialog.setPkn(IConfig.exitDpgn);
		dialog.setImagePath(IConfig.exitImgPath);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);
		dialog.show();
	}

}
