package com.sina.weibo.sdk.api;

/**
 * Stand-in for the Sina Weibo SDK's WebpageObject, which is not served: a web page link in a Weibo message.
 */
public class WebpageObject extends BaseMediaObject {
    public String defaultText;
}
