package com.sina.weibo.sdk.api.share;

import com.sina.weibo.sdk.api.WeiboMessage;

/**
 * Stand-in for the Sina Weibo SDK's SendMessageToWeiboRequest, which is not served.
 */
public class SendMessageToWeiboRequest extends BaseRequest {
    public WeiboMessage message;
}
