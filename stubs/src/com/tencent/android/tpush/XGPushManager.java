package com.tencent.android.tpush;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Stand-in for the Tencent XG push SDK's XGPushManager, which is not served. No push server is reached: registering hands
 * the app's XGPushBaseReceiver a device token made once on this device and kept; unregistering
 * reports success. The receiver must be declared with the action {@link #ACTION_FEEDBACK}.
 */
public class XGPushManager {

    /** Action of the broadcast that carries a registration result to the app's receiver. */
    public static final String ACTION_FEEDBACK = "com.tencent.android.tpush.action.FEEDBACK";

    static final String EXTRA_OPERATION = "operation";
    static final String EXTRA_ERROR_CODE = "errorCode";
    static final String EXTRA_TOKEN = "token";
    static final int OPERATION_REGISTER = 1;
    static final int OPERATION_UNREGISTER = 2;

    private static final String PREFS = "xg_push_stand_in";
    private static final String KEY_TOKEN = "token";

    public static void registerPush(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String token = prefs.getString(KEY_TOKEN, null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(KEY_TOKEN, token).apply();
        }
        context.sendBroadcast(new Intent(ACTION_FEEDBACK)
                .setPackage(context.getPackageName())
                .putExtra(EXTRA_OPERATION, OPERATION_REGISTER)
                .putExtra(EXTRA_ERROR_CODE, 0)
                .putExtra(EXTRA_TOKEN, token));
    }

    public static void unregisterPush(Context context) {
        context.sendBroadcast(new Intent(ACTION_FEEDBACK)
                .setPackage(context.getPackageName())
                .putExtra(EXTRA_OPERATION, OPERATION_UNREGISTER)
                .putExtra(EXTRA_ERROR_CODE, 0));
    }
}
