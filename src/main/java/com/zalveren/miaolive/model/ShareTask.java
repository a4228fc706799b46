/*
 * Holds the share counters pushed for the user, with setters for the code that fills them.
 * sharedCount and totalCount are independent ints, and nothing here checks that the first stays at
 * or below the second.
 */
package com.zalveren.miaolive.model;

/**
 * The user's share task (BaseSocket.onNotifyWeiXinShareInfo): sharedCount of totalCount shares
 * done; the next one counts at nextShareTime.
 */
public class ShareTask {
    private int sharedCount;
    private int totalCount;
    /**
     * A long, unlike the counters, so values beyond the int range fit.
     */
    private long nextShareTime;
    private int result;

    public int getSharedCount() {
        return sharedCount;
    }

    public void setSharedCount(int sharedCount) {
        this.sharedCount = sharedCount;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public long getNextShareTime() {
        return nextShareTime;
    }

    public void setNextShareTime(long nextShareTime) {
        this.nextShareTime = nextShareTime;
    }

    public void setResult(int result) {
        this.result = result;
    }
}
