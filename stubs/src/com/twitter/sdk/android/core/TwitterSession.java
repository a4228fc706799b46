package com.twitter.sdk.android.core;

/**
 * Stand-in for the Twitter Kit SDK's TwitterSession, which is not served: a signed-in user's token and screen name.
 */
public class TwitterSession {
    private final TwitterAuthToken authToken;
    private final String userName;

    public TwitterSession(TwitterAuthToken authToken, String userName) {
        this.authToken = authToken;
        this.userName = userName;
    }

    public TwitterAuthToken getAuthToken() {
        return authToken;
    }

    public String getUserName() {
        return userName;
    }
}
