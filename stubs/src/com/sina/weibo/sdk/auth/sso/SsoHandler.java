package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

/**
 * Stand-in for the Sina Weibo SDK's SsoHandler, which is not served. Neither the Weibo client nor its login page is
 * reachable, so a login never succeeds: the listener's onWeiboException runs.
 */
public class SsoHandler {
    private final AuthInfo authInfo;

    public SsoHandler(Activity activity, AuthInfo authInfo) {
        this.authInfo = authInfo;
    }

    public void authorize(WeiboAuthListener listener) {
        if (listener != null) {
            listener.onWeiboException(new WeiboException("Weibo login is not available for app "
                    + authInfo.getAppKey()));
        }
    }

    /**
     * No Weibo screen is ever started, so no result belongs to the handler.
     */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
