/*
 * Stand-in for the outside network library (com.sdk.sq.net.HttpUtil) that SqSdkHttpUtil calls.
 * Written here from its caller: a real form POST (UTF-8, application/x-www-form-urlencoded) on a
 * background thread, answered on the main thread: the reply body on a 200, the failure text
 * for a failed connection or any other status.
 */
package com.sdk.sq.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpUtil {

	private static HttpUtil instance;

	private final ExecutorService executor = Executors.newCachedThreadPool();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public static synchronized HttpUtil getInstance(Context context) {
		if (instance == null) {
			instance = new HttpUtil();
		}
		return instance;
	}

	public void post(final String url, final HashMap<String, String> params, final HttpRequestCallBack callBack) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				String body;
				String error = null;
				try {
					body = request(url, params);
				} catch (Exception e) {
					body = null;
					error = e.getMessage() == null ? e.toString() : e.getMessage();
				}
				final String result = body;
				final String failure = error;
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (failure == null) {
							callBack.onRequestSuccess(result);
						} else {
							callBack.onRequestError(failure);
						}
					}
				});
			}
		});
	}

	private static String request(String url, HashMap<String, String> params) throws Exception {
		StringBuilder form = new StringBuilder();
		if (params != null) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				if (form.length() > 0) {
					form.append('&');
				}
				String value = entry.getValue() == null ? "" : entry.getValue();
				form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(value, "UTF-8"));
			}
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(15000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			byte[] data = form.toString().getBytes(StandardCharsets.UTF_8);
			OutputStream out = conn.getOutputStream();
			out.write(data);
			out.close();
			int status = conn.getResponseCode();
			if (status != HttpURLConnection.HTTP_OK) {
				throw new java.io.IOException("HTTP " + status);
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] chunk = new byte[4096];
			int n;
			while ((n = in.read(chunk)) > 0) {
				buf.write(chunk, 0, n);
			}
			in.close();
			return new String(buf.toByteArray(), StandardCharsets.UTF_8);
		} finally {
			conn.disconnect();
		}
	}
}
