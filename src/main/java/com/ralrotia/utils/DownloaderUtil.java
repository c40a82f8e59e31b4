package com.ralrotia.utils;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;

/**
 * Hands a game's file to the system's DownloadManager, saved in the app's external Downloads folder
 * (which needs no storage permission) under the game's name (the url's file name) with the given
 * extension.
 */
public class DownloaderUtil {

	private Activity activity;

	public DownloaderUtil(Activity activity) {
		this.activity = activity;
	}

	public void download(String url, String extension) {
		Uri uri = Uri.parse(url);
		// Only the last extension is replaced: "pack.v2.zip" with "apk" becomes "pack.v2.apk". A
		// name whose only dot is at the start is kept whole.
		String name = uri.getLastPathSegment();
		if (name.lastIndexOf('.') > 0) {
			name = name.substring(0, name.lastIndexOf('.'));
		}
		String fileName = name + "." + extension;
		DownloadManager.Request request = new DownloadManager.Request(uri);
		request.setTitle(fileName);
		// The notification stays after the download completes.
		request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
		request.setDestinationInExternalFilesDir(activity, Environment.DIRECTORY_DOWNLOADS, fileName);
		DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
		manager.enqueue(request);
		ViewController.showToast(activity, "开始下载");
	}
}
