package com.tencent.android.tpush;

/**
 * Stand-in for the Tencent XG push SDK's XGPushShowedResult, which is not served: a notification that was shown.
 */
public class XGPushShowedResult {
    private String content;
    private String activity;

    public String getContent() {
        return content;
    }

    public String getActivity() {
        return activity;
    }
}
