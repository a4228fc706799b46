package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the Tencent QQ open SDK's Tencent entry point, which is not served. No QQ client or
 * QQ login page is reachable, so a login never succeeds: the listener's onError runs.
 */
public class Tencent {

    /** Reported when no QQ login can be started. */
    public static final int ERROR_NOT_AVAILABLE = -1;

    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    /**
     * There is no session to end, since no login ever succeeds.
     */
    public void logout(Context context) {
    }

    /**
     * Reports the failure to the listener at once and returns the error code.
     */
    public int login(Activity activity, String scope, IUiListener listener) {
        if (listener != null) {
            listener.onError(new UiError(ERROR_NOT_AVAILABLE, "QQ login is not available",
                    "app " + appId + ", scope " + scope));
        }
        return ERROR_NOT_AVAILABLE;
    }

    /**
     * No QQ screen is ever started, so no result belongs to the SDK and false is returned.
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data,
                                               IUiListener listener) {
        return false;
    }
}
