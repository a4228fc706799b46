/*
 * Two no-argument callbacks, onStart and onStop, for implementers to handle.
 */
package com.zalveren.miaolive.listener;

public interface OnPlayerStateListener {

    void onStart();

    void onStop();
}
