/*
 * Signs in with QQ through the Tencent SDK. login logs out any earlier session, then starts a
 * login whose result arrives at uiListener. On completion, the JSON response fills openId,
 * accessToken and expiresAt, and success is reported only when expiresAt is positive.
 */
package com.zalveren.miaolive.third.login;

import android.app.Activity;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

public class QqLogin implements LoginPlatform {

    protected String accessToken = null;
    protected String openId = null;
    protected long expiresAt = 0;
    private Tencent tencent;
    private LoginCallback callback;

    public QqLogin(LoginCallback callback) {
        this.callback = callback;
    }

    @Override
    public boolean login(Activity activity) {
        tencent = Tencent.createInstance("YOUR_QQ_APP_ID", activity);
        tencent.logout(activity);
        tencent.login(activity, "all", uiListener);
        return true;
    }

    public IUiListener uiListener = new IUiListener() {

        @Override
        public void onComplete(Object o) {
            if (null != o) {
                try {
                    JSONObject jsonObject = (JSONObject) o;
                    openId = jsonObject.optString("openid");
                    accessToken = jsonObject.optString("access_token");
                    String expires = jsonObject.optString("expires_in");
                    // expires_in is in seconds, so 7776000 sets the expiry 90 days past now. A
                    // missing value gives an empty string, which fails parseLong and is reported
                    // as a failure.
                    expiresAt = System.currentTimeMillis() + (Long.parseLong(expires) * 1000);
                } catch (Exception e) {
                    callback.onFailure(e.getMessage());
                    return;
                }
            }

            // A null response skips parsing, so the outcome rests on expiresAt from before: 0 on a
            // first attempt, which reports failure with an empty message.
            if (expiresAt > 0) {
                callback.onSuccess(openId, accessToken, null);
            } else {
                callback.onFailure("");
            }
        }

        @Override
        public void onError(UiError uiError) {
            callback.onFailure(uiError.errorCode + ":" + uiError.errorMessage);
        }

        @Override
        public void onCancel() {
            callback.onCancel();
        }
    };

    @Override
    public void release() {
        callback = null;
    }

}
