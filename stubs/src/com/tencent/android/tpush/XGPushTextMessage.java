package com.tencent.android.tpush;

/**
 * Stand-in for the Tencent XG push SDK's XGPushTextMessage, which is not served: a pass-through message.
 */
public class XGPushTextMessage {
}
