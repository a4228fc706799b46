package com.tencent.android.tpush;

/**
 * Stand-in for the Tencent XG push SDK's XGPushRegisterResult, which is not served: the device token a registration gives.
 */
public class XGPushRegisterResult {
    private final String token;

    XGPushRegisterResult(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }

    @Override
    public String toString() {
        return "XGPushRegisterResult [token=" + token + "]";
    }
}
