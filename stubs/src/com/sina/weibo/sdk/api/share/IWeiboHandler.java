package com.sina.weibo.sdk.api.share;

/**
 * Stand-in for the Sina Weibo SDK's IWeiboHandler, which is not served.
 */
public interface IWeiboHandler {

    /** Receives the Weibo client's answer to a share. */
    interface Response {
        void onResponse(BaseResponse baseResponse);
    }
}
