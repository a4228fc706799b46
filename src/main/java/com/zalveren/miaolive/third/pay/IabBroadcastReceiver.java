package com.zalveren.miaolive.third.pay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Broadcast receiver for in-app billing.
 * <p>
 * 一个在线的结算广播接收者。
 */
public class IabBroadcastReceiver extends BroadcastReceiver {

    /**
     * A listener for the {@link IabBroadcastReceiver}.
     * {@link IabBroadcastReceiver} 的一个监听者。
     */
    public interface IabBroadcastListener {
        void onBroadcastReceived();
    }

    /* The {@link IabBroadcastListener} to notify of in-app billing actions. */
    private final IabBroadcastListener listener;

    /**
     * Constructs a new {@link IabBroadcastReceiver} to listen for in-app billing updates.
     *
     * @param listener The listener to notify of billing updates.
     */
    public IabBroadcastReceiver(IabBroadcastListener listener) {
        this.listener = listener;
    }

    /**
     * Neither the context nor the intent is examined. Every delivered broadcast just notifies the
     * listener, which may be null because the constructor accepts null.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        if (listener != null) {
            listener.onBroadcastReceived();
        }
    }
}
