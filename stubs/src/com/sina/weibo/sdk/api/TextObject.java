package com.sina.weibo.sdk.api;

/**
 * Stand-in for the Sina Weibo SDK's TextObject, which is not served: the text of a Weibo message.
 */
public class TextObject extends BaseMediaObject {
    public String text;
}
