package com.twitter.sdk.android.core;

/**
 * Stand-in for the Twitter Kit SDK's Result, which is not served: the value a successful call delivers.
 */
public class Result<T> {
    public final T data;

    public Result(T data) {
        this.data = data;
    }
}
