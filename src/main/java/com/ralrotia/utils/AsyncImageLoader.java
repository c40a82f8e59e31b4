package com.ralrotia.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

/**
 * Loads the icons of the lists and detail dialogs. A bitmap this loader already holds is returned
 * at once (as the caller's own copy); otherwise it is fetched off the main thread and handed to
 * the callback on the main thread. Each loader keeps its own cache.
 */
public class AsyncImageLoader {

	/**
	 * Soft references let the system reclaim cached bitmaps under memory pressure. A cleared entry
	 * is simply fetched again.
	 */
	private HashMap<String, SoftReference<Bitmap>> imageCache = new HashMap<String, SoftReference<Bitmap>>();
	private Handler handler = new Handler(Looper.getMainLooper());

	public AsyncImageLoader(Context context) {
	}

	/**
	 * Returns a bitmap at once only on a cache hit, otherwise null. The callback then runs later,
	 * and only if the fetch succeeds.
	 */
	public Bitmap loadDrawable(final String url, final ImageView imageView, final ImageCallback callback) {
		if (url == null || "".equals(url)) {
			return null;
		}
		SoftReference<Bitmap> ref = imageCache.get(url);
		Bitmap cached = ref == null ? null : ref.get();
		if (cached != null) {
			// A copy: the detail dialogs recycle the bitmap handed back at once when they close,
			// while a list row may still be drawing the one the callback gave it.
			return cached.copy(cached.getConfig(), false);
		}
		new Thread() {
			@Override
			public void run() {
				final Bitmap bitmap = loadImageFromUrl(url);
				if (bitmap == null) {
					return;
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						// The cache is written only here, on the main thread, just before the
						// callback.
						imageCache.put(url, new SoftReference<Bitmap>(bitmap));
						callback.imageLoaded(bitmap, imageView, url);
					}
				});
			}
		}.start();
		return null;
	}

	private static Bitmap loadImageFromUrl(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			// Allows 10 seconds each to connect and to read.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.setRequestMethod("GET");
			InputStream in = conn.getInputStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			// Any failure gives null, including an error HTTP status, for which getInputStream
			// throws, and a stream BitmapFactory cannot decode.
			LogUtil.e("图片加载失败: " + url);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	public interface ImageCallback {
		public void imageLoaded(Bitmap imageDrawable, ImageView imageView, String imageUrl);
	}
}
