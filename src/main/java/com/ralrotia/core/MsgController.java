package com.ralrotia.core;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.telephony.SmsManager;

import com.ralrotia.utils.LogUtil;
import com.ralrotia.utils.Util;

import java.util.List;
import java.util.UUID;

public class MsgController {
    private Context context;
    private RequestManager requestManager;

    public static final int CODE_SIM_ERROR = -1;// SIM卡不可用
    public static final int CODE_TIME_OUT = -2;//发送超时
    public static final int CODE_FAILED = -3;//发送失败

    private final long SMS_SEND_TIMEOUT = 30 * 1000;// 30s
    private Handler mTimeOutHandler;

    public MsgController(Context context) {
        this.context = context;
        requestManager = new RequestManager(context);
    }

    public void sendRegMsg(final MsgSendCallback callback) {
        if (!Util.isSIMCardAvailable(context)) {
            LogUtil.e("短信发送，sendFailed,SIM卡不可用");
            if (callback != null) {
                callback.sendFailed(CODE_SIM_ERROR);
            }
            return;
        }
        String arr[] = requestManager.constructVsignAndMsg();
        if (arr == null || arr.length < 2) {
            if (callback != null) {
                callback.sendFailed(CODE_FAILED);
            }
            return;
        }
        final String vsign = arr[0];
        String msgContent = arr[1];
        SmsManager sms = SmsManager.getDefault();
        List<String> texts = sms.divideMessage(msgContent);
        // A random suffix per call keeps this call's receivers from reacting to the sent or
        // delivered broadcasts of other sends.
        String actionSuffix = "." + UUID.randomUUID().toString();
        String SENT_SMS_ACTION = "SENT_SMS_ACTION" + actionSuffix;
        Intent sentIntent = new Intent(SENT_SMS_ACTION);
        // Restricting to the own package means only this app receives the result broadcasts.
        sentIntent.setPackage(context.getPackageName());
        PendingIntent sentPI = PendingIntent.getBroadcast(context, 0,
                sentIntent, 0);
        String DELIVERED_SMS_ACTION = "DELIVERED_SMS_ACTION" + actionSuffix;
        Intent deliverIntent = new Intent(DELIVERED_SMS_ACTION);
        deliverIntent.setPackage(context.getPackageName());
        PendingIntent deliverPI = PendingIntent.getBroadcast(context, 0,
                deliverIntent, 0);

        // This send's own timeout flag, so that another send on this controller leaves it alone.
        final boolean[] isSmsSendTimeout = { false };
        try {
            // Every part shares one sentPI and deliverPI; each receiver answers its first broadcast
            // only, then unregisters.
            for (String text : texts) {
                String smst = IConfig.smst;
                LogUtil.e("--> send msg: "
                        + text + " -to "
                        + smst);
                sms.sendTextMessage(smst + "", null, text, sentPI,
                        deliverPI);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.sendFailed(CODE_FAILED);
            }
            return;
        }
        // The timeout is started only after all parts were handed to SmsManager without throwing.
        if (mTimeOutHandler == null) {
            mTimeOutHandler = new Handler(Looper.getMainLooper());
        }
        final Runnable timeout = new Runnable() {
            @Override
            public void run() {
                // Once set, later sent results are no longer reported; delivery results still are,
                // because that receiver ignores this flag.
                isSmsSendTimeout[0] = true;
                LogUtil.e("短信发送超时，请检查SIM是否能正常使用");
                if (callback != null) {
                    callback.sendFailed(CODE_TIME_OUT);
                }
            }
        };
        mTimeOutHandler.postDelayed(timeout, SMS_SEND_TIMEOUT);
        // ---when the SMS has been sent---
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context receiverContext, Intent intent) {
                System.out.println("--> send msg result: "
                        + getResultCode());
                switch (getResultCode()) {
                    case Activity.RESULT_OK:
                        LogUtil.e("短信发送，sendSuccess");
                        if (callback != null && !isSmsSendTimeout[0]) {
                            callback.sendSuccess(vsign);
                        }
                        mTimeOutHandler.removeCallbacks(timeout);
                        break;
                    default:
                        LogUtil.e("短信发送，sendFailed");
                        if (callback != null && !isSmsSendTimeout[0]) {
                            callback.sendFailed(getResultCode());
                        }
                        mTimeOutHandler.removeCallbacks(timeout);
                        break;
                }
                context.unregisterReceiver(this);
            }
        }, new IntentFilter(SENT_SMS_ACTION));

        // ---when the SMS has been delivered---
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context receiverContext, Intent intent) {
                if (callback != null) {
                    LogUtil.e("短信发送，receiveSuccess");

                    callback.receiveSuccess(vsign);
                }
                context.unregisterReceiver(this);
            }
        }, new IntentFilter(DELIVERED_SMS_ACTION));
    }

    public interface MsgSendCallback {
        public void sendSuccess(String vsign);
        public void sendFailed(int code);
        public void receiveSuccess(String vsign);
    }
}
