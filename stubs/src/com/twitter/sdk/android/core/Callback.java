package com.twitter.sdk.android.core;

/**
 * Stand-in for the Twitter Kit SDK's Callback, which is not served: receives the outcome of a Twitter call.
 */
public abstract class Callback<T> {
    public abstract void success(Result<T> result);

    public abstract void failure(TwitterException exception);
}
