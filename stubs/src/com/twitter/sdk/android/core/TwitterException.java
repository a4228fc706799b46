package com.twitter.sdk.android.core;

/**
 * Stand-in for the Twitter Kit SDK's TwitterException, which is not served.
 */
public class TwitterException extends RuntimeException {
    public TwitterException(String message) {
        super(message);
    }
}
