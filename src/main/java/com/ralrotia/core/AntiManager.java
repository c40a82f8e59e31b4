package com.ralrotia.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.belvazo.msdk.utils.AlarmUtil;
import com.ralrotia.utils.ViewController;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 防沉迷：按服务器下发的设置（{"delay": 毫秒, "msg": 提示}）定时，到时显示提示。
 */
public class AntiManager {
	private static final String ACTION_ANTI = "com.ralrotia.action.ANTI_ADDICTION";
	private static final int REQUEST_CODE = 3701;

	private static AntiManager instance;
	/** 已注册接收器的应用 Context：每个应用只注册一次 */
	private Context registeredIn;

	/**
	 * Synchronized, so concurrent first calls still create only one instance.
	 */
	public static synchronized AntiManager getInstance() {
		if (instance == null) {
			instance = new AntiManager();
		}
		return instance;
	}

	/**
	 * If data is not JSON, or lacks "delay" or "msg", the error is printed and no alarm is set.
	 */
	public void startAnti(Context context, String data) {
		try {
			JSONObject obj = new JSONObject(data);
			long delay = obj.getLong("delay");
			String msg = obj.getString("msg");
			Context app = context.getApplicationContext();
			// The receiver is registered on the application Context, which outlives any Activity.
			// The identity check keeps repeat calls from adding a second receiver.
			if (registeredIn != app) {
				app.registerReceiver(new BroadcastReceiver() {
					@Override
					public void onReceive(Context context, Intent intent) {
						ViewController.showToast(context, intent.getStringExtra("msg"));
					}
				}, new IntentFilter(ACTION_ANTI));
				registeredIn = app;
			}
			Intent intent = new Intent(ACTION_ANTI);
			intent.putExtra("msg", msg);
			// delay is in milliseconds. Every call uses the same request code.
			AlarmUtil.setAlarm(app, delay, REQUEST_CODE, intent);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
