package com.belvazo.msdk.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public class AlarmUtil {
    /**
     * Fires delayMillis after the current wall-clock time. For example, 60000 fires about one
     * minute from now.
     */
    public static void setAlarm(Context context, long delayMillis, int requestCode, Intent intent) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // FLAG_CANCEL_CURRENT drops any pending intent with the same requestCode and matching
        // intent, so an earlier alarm set with them stops firing.
        PendingIntent sender = PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // A window length of 0 requests exact delivery; from KitKat on, set() may be batched
            // and delayed.
            am.setWindow(AlarmManager.RTC_WAKEUP,
                    System.currentTimeMillis() + delayMillis,
                    0,
                    sender);
        }
        else{
            am.set(AlarmManager.RTC_WAKEUP,
                    System.currentTimeMillis() + delayMillis,
                    sender);
        }
    }

    /**
     * The requestCode and an intent with the same action must match those used in setAlarm, or
     * cancel targets a different pending intent.
     */
    public static void cancelAlarm(Context context, String action, int requestCode) {
        Intent intent = new Intent(action);
        PendingIntent pi = PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(pi);
    }
}
