/*
 * Reads five consecutive ints from a binary record at offsets 0, 4, 8, 12 and 16: minimum rate,
 * maximum rate, frame, capture width and capture height. They are set only in the constructor and
 * only exposed through getters, so an instance never changes.
 */
package com.zalveren.miaolive.model;

import com.zalveren.miaolive.util.ByteUtils;

public class LiveParameter {

    private int minRate;
    private int maxRate;
    private int frame;
    private int captureWidth;
    private int captureHeight;

    public LiveParameter(byte[] rawBuffer) {
        this.minRate = ByteUtils.readInt(rawBuffer, 0);
        this.maxRate = ByteUtils.readInt(rawBuffer, 4);
        this.frame = ByteUtils.readInt(rawBuffer, 8);
        this.captureWidth = ByteUtils.readInt(rawBuffer, 12);
        this.captureHeight = ByteUtils.readInt(rawBuffer, 16);
    }

    public int getMinRate() {
        return minRate;
    }

    public int getMaxRate() {
        return maxRate;
    }

    public int getFrame() {
        return frame;
    }

    public int getCaptureWidth() {
        return captureWidth;
    }

    public int getCaptureHeight() {
        return captureHeight;
    }

}
