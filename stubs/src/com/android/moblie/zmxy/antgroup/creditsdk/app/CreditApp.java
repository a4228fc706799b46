package com.android.moblie.zmxy.antgroup.creditsdk.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.Map;

/**
 * Stand-in for the Zhima credit SDK's CreditApp, which is not served. Neither the Zhima client
 * nor its verification page is reachable, so a verification never passes: the listener's onError
 * runs.
 */
public class CreditApp {
    private static CreditApp instance;

    private CreditApp() {
    }

    public static synchronized CreditApp getOrCreateInstance(Context context) {
        if (instance == null) {
            instance = new CreditApp();
        }
        return instance;
    }

    public void cerifyUserInfo(Activity activity, String appId, String params, String sign,
                               Map<String, String> extParams, ICreditListener listener) {
        if (listener != null) {
            Bundle bundle = new Bundle();
            bundle.putString("error_code", "not_available");
            bundle.putString("error_message", "Zhima credit verification is not available");
            listener.onError(bundle);
        }
    }

    /**
     * No Zhima screen is ever started, so no result belongs to the SDK.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public static synchronized void destroy() {
        instance = null;
    }
}
