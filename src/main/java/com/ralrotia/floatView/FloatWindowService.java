package com.ralrotia.floatView;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FloatWindowService extends Service {
	public static long lastShowFloatTime;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
