package com.sina.weibo.sdk.api.share;

/**
 * Stand-in for the Sina Weibo SDK's BaseRequest, which is not served: a request sent to the Weibo client.
 */
public abstract class BaseRequest {
    public String transaction;
}
