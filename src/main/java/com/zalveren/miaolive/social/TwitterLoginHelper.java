package com.zalveren.miaolive.social;

import android.app.Activity;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterLoginButton;
import com.zalveren.miaolive.third.login.LoginCallback;

/**
 * Twitter login through the SDK's TwitterLoginButton. A signed-in session reaches the listener as
 * onSuccess(token secret, token, screen name).
 */
public class TwitterLoginHelper {

    private Activity activity;
    private LoginCallback listener;

    public TwitterLoginHelper(Activity activity) {
        this.activity = activity;
    }

    public void setListener(LoginCallback listener) {
        this.listener = listener;
    }

    /**
     * The button runs the login when clicked, and its result comes back through this callback.
     */
    public void bindButton(TwitterLoginButton button) {
        button.setCallback(new Callback<TwitterSession>() {
            @Override
            public void success(Result<TwitterSession> result) {
                TwitterAuthToken authToken = result.data.getAuthToken();
                if (listener != null) {
                    listener.onSuccess(authToken.secret, authToken.token, result.data.getUserName());
                }
            }

            @Override
            public void failure(TwitterException exception) {
                if (listener != null) {
                    listener.onFailure(exception.getMessage());
                }
            }
        });
    }
}
