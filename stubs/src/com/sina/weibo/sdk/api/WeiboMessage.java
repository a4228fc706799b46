package com.sina.weibo.sdk.api;

/**
 * Stand-in for the Sina Weibo SDK's WeiboMessage, which is not served: a message with one media object.
 */
public class WeiboMessage {
    public BaseMediaObject mediaObject;
}
