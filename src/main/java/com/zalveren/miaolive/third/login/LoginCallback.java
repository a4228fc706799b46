/*
 * Reports a third-party login's success, failure message or cancellation.
 */
package com.zalveren.miaolive.third.login;

public interface LoginCallback {
    void onSuccess(String openId, String token, String extra);

    void onFailure(String msg);

    void onCancel();
}
