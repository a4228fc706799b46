/*
 * Event carrying a Follow target for a room change, optionally with a fromIdx.
 */
package com.zalveren.miaolive.model.event;

import com.zalveren.miaolive.model.Follow;

public class EventChangeRoom {
    private int fromIdx;
    private Follow follow;

    /**
     * fromIdx stays 0 with this constructor, so a reader cannot tell it from an explicit 0 passed
     * to the other constructor.
     */
    public EventChangeRoom(Follow follow) {
        this.follow = follow;
    }

    public EventChangeRoom(int fromIdx, Follow follow) {
        this.fromIdx = fromIdx;
        this.follow = follow;
    }

    public Follow getFollow() {
        return follow;
    }

    public void setFollow(Follow follow) {
        this.follow = follow;
    }

    public int getFromIdx() {
        return fromIdx;
    }

    public void setFromIdx(int fromIdx) {
        this.fromIdx = fromIdx;
    }
}
