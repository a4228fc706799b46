package com.sina.weibo.sdk.exception;

/**
 * Stand-in for the Sina Weibo SDK's WeiboException, which is not served.
 */
public class WeiboException extends RuntimeException {
    public WeiboException(String message) {
        super(message);
    }
}
