/*
 * Mutable holder with a getter and a setter for each field. The count is stored as given, with no
 * check for zero or negative values.
 */
package com.zalveren.miaolive.model;

/**
 * Likes sent in the room: count likes from fromUserIdx to toUserIdx.
 */
public class Like {
    private int fromUserIdx;
    private int toUserIdx;
    private int count;

    public int getFromUserIdx() {
        return fromUserIdx;
    }

    public void setFromUserIdx(int fromUserIdx) {
        this.fromUserIdx = fromUserIdx;
    }

    public int getToUserIdx() {
        return toUserIdx;
    }

    public void setToUserIdx(int toUserIdx) {
        this.toUserIdx = toUserIdx;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
