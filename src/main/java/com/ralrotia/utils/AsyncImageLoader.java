package com.ralrotia.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

public class AsyncImageLoader {
	public AsyncImageLoader(Context context) {
	}

	public Bitmap loadDrawable(String url, ImageView imageView, ImageCallback callback) {
		throw new UnsupportedOperationException("TODO");
	}

	public interface ImageCallback {
		public void imageLoaded(Bitmap imageDrawable, ImageView imageView, String imageUrl);
	}
}
