package com.zalveren.miaolive.model.event;

/**
 * Tells that the account is frozen; idx is the cause code the room server sends.
 */
public class EventAccountFreezed {
    private int idx;

    public EventAccountFreezed(int idx) {
        this.idx = idx;
    }

    public int getIdx() {
        return idx;
    }
}
