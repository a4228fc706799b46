package com.tencent.android.tpush;

/**
 * Stand-in for the Tencent XG push SDK's XGPushClickedResult, which is not served: a notification that was clicked (action
 * 0) or cleared (action 2).
 */
public class XGPushClickedResult {
    private long actionType;

    public long getActionType() {
        return actionType;
    }
}
