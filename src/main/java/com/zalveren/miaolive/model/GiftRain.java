package com.zalveren.miaolive.model;

import com.zalveren.miaolive.util.ByteUtils;

/**
 * A gift rain (message 20078): giftId falls from fromIdx to toIdx. Three ints at offsets 0,
 * 4 and 8.
 */
public class GiftRain {
    private int fromIdx;
    private int toIdx;
    private int giftId;

    public void fillBuffer(byte[] buffer) {
        fromIdx = ByteUtils.readInt(buffer, 0);
        toIdx = ByteUtils.readInt(buffer, 4);
        giftId = ByteUtils.readInt(buffer, 8);
    }

    public int getFromIdx() {
        return fromIdx;
    }

    public int getToIdx() {
        return toIdx;
    }

    public int getGiftId() {
        return giftId;
    }
}
