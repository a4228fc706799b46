package com.tencent.android.tpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the Tencent XG push SDK's XGPushBaseReceiver, which is not served: turns the broadcasts that XGPushManager
 * sends into onRegisterResult and onUnregisterResult calls. No push messages, tags or
 * notifications arrive, so the other callbacks are never called.
 */
public abstract class XGPushBaseReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !XGPushManager.ACTION_FEEDBACK.equals(intent.getAction())) {
            return;
        }
        int errorCode = intent.getIntExtra(XGPushManager.EXTRA_ERROR_CODE, -1);
        switch (intent.getIntExtra(XGPushManager.EXTRA_OPERATION, 0)) {
            case XGPushManager.OPERATION_REGISTER:
                onRegisterResult(context, errorCode,
                        new XGPushRegisterResult(intent.getStringExtra(XGPushManager.EXTRA_TOKEN)));
                break;
            case XGPushManager.OPERATION_UNREGISTER:
                onUnregisterResult(context, errorCode);
                break;
            default:
                break;
        }
    }

    public abstract void onRegisterResult(Context context, int errorCode, XGPushRegisterResult message);

    public abstract void onUnregisterResult(Context context, int errorCode);

    public abstract void onSetTagResult(Context context, int errorCode, String tagName);

    public abstract void onDeleteTagResult(Context context, int errorCode, String tagName);

    public abstract void onNotifactionShowedResult(Context context, XGPushShowedResult message);

    public abstract void onNotifactionClickedResult(Context context, XGPushClickedResult message);

    public abstract void onTextMessage(Context context, XGPushTextMessage message);
}
