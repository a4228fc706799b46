/*
 * Serializable holder for an idx, an index and a red-packet flag, which default to 0, 0 and false
 * until set.
 */
package com.zalveren.miaolive.model.event;

import java.io.Serializable;

public class EventRedPacket implements Serializable {
    private int idx;
    /**
     * index is separate from idx; the two are set and read independently.
     */
    private int index;
    private boolean redPacket;

    public int getIdx() {
        return idx;
    }

    public void setIdx(int idx) {
        this.idx = idx;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public boolean isRedPacket() {
        return redPacket;
    }

    public void setRedPacket(boolean redPacket) {
        this.redPacket = redPacket;
    }
}
