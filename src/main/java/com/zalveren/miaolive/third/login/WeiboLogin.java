/*
 * Signs in with Weibo through SSO. login builds an AuthInfo and SsoHandler and starts
 * authorization with a WeiboAuthListener2. The hosting activity must forward its onActivityResult
 * here so the handler can finish the flow; before login, ssoHandler is null and results are
 * ignored. The listener reports success with uid and token when the parsed session is valid, and
 * failure otherwise.
 */
package com.zalveren.miaolive.third.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;

public class WeiboLogin implements LoginPlatform {
    private Oauth2AccessToken accessToken;
    private LoginCallback callback;
    private AuthInfo authInfo;
    private SsoHandler ssoHandler;

    public WeiboLogin(LoginCallback callback) {
        this.callback = callback;
    }

    @Override
    public boolean login(Activity activity) {
        authInfo = new AuthInfo(activity, "YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html", "all");
        ssoHandler = new SsoHandler(activity, authInfo);
        ssoHandler.authorize(new WeiboAuthListener2());
        return true;
    }

    @Override
    public void release() {
        callback = null;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    /**
     * An inner class, so it reaches the enclosing callback and stores the parsed token in
     * accessToken.
     */
    class WeiboAuthListener2 implements WeiboAuthListener {
        @Override
        public void onComplete(Bundle values) {
            accessToken = Oauth2AccessToken.parseAccessToken(values);
            if (accessToken.isSessionValid()) {
                callback.onSuccess(accessToken.getUid(), accessToken.getToken(), null);
            } else {
                // On an invalid session, a code found in the bundle is appended to the failure
                // text on a new line after "Obtained the code: ".
                String code = values.getString("code");
                String message = "Auth fail : ";
                if (!TextUtils.isEmpty(code)) {
                    message += "\n" + "Obtained the code: " + code;
                }
                callback.onFailure(message);
            }
        }

        @Override
        public void onCancel() {
            callback.onCancel();
        }

        @Override
        public void onWeiboException(WeiboException e) {
            callback.onFailure("Auth exception : " + e.getMessage());
        }
    }
}
