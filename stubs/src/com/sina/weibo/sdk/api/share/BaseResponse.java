package com.sina.weibo.sdk.api.share;

/**
 * Stand-in for the Sina Weibo SDK's BaseResponse, which is not served: the Weibo client's answer to a share, errCode 0
 * success, 1 cancelled, 2 failed.
 */
public class BaseResponse {
    public int errCode;
    public String errMsg;
    public String transaction;
}
