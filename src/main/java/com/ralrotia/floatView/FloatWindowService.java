package com.ralrotia.floatView;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

/**
 * 悬浮窗服务：float_view_type 1 悬浮球，2 内置客服入口；悬浮球一段时间无操作后自动隐身
 */
public class FloatWindowService extends Service {
	/** FloatWindowManager 每次显示、触摸时记录的时间 */
	public static long lastShowFloatTime;

	/** 无操作多久后隐身 */
	private static final long TRANC_HIDE_DELAY = 5000;
	/** 检查间隔 */
	private static final long CHECK_INTERVAL = 1000;

	private FloatWindowManager mFloatWindowManager;
	private Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * Runs every second while the service lives, and reposts itself whether or not it hid the
	 * float.
	 */
	private Runnable checkTask = new Runnable() {
		@Override
		public void run() {
			// isTrancHide 为 true 表示悬浮球处于普通状态（未打开下拉框、未隐身）
			if (mFloatWindowManager.isWindowShowing() && FloatWindowManager.isTrancHide
					&& System.currentTimeMillis() - lastShowFloatTime > TRANC_HIDE_DELAY) {
				// If the float last showed at t=0, the checks at 1–5 s do nothing. The first check
				// past 5 s, at about t=6 s, hides it.
				mFloatWindowManager.trancHide(FloatWindowService.this);
			}
			handler.postDelayed(this, CHECK_INTERVAL);
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// An intent without this extra passes type 0.
		int type = intent.getIntExtra("float_view_type", 0);
		// Kept across start commands, so a repeated start reuses the same float.
		if (mFloatWindowManager == null) {
			mFloatWindowManager = new FloatWindowManager(this);
		}
		mFloatWindowManager.initFloatPopView(type);
		mFloatWindowManager.showFloatView();
		// Removed before reposting, so repeated starts leave a single check loop.
		handler.removeCallbacks(checkTask);
		handler.postDelayed(checkTask, CHECK_INTERVAL);
		// 不在被系统杀掉后以空 Intent 重启
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		// Stops the loop first, so it cannot act on a removed float.
		handler.removeCallbacks(checkTask);
		if (mFloatWindowManager != null) {
			mFloatWindowManager.removeFloatView(this);
		}
		super.onDestroy();
	}
}
