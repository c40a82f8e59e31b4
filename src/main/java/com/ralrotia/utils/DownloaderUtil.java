package com.ralrotia.utils;

import android.app.Activity;

public class DownloaderUtil {
	public DownloaderUtil(Activity activity) {
	}

	public void download(String url, String extension) {
		throw new UnsupportedOperationException("TODO");
	}
}
