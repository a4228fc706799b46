/*
 * Carries who acts (myselfIdx), on whom (friendIdx) and the follow choice, plus the common Request
 * fields. type is stored as given, with no check against 1 or 2.
 */
package com.zalveren.miaolive.model;

/**
 * Follows (type 1) or unfollows (type 2) friendIdx (/Fans/SetFollowing).
 */
public class UpdateFollowRequest extends Request {
    private int myselfIdx;
    private int friendIdx;
    private int type;

    public void setMyselfIdx(int myselfIdx) {
        this.myselfIdx = myselfIdx;
    }

    public void setFriendIdx(int friendIdx) {
        this.friendIdx = friendIdx;
    }

    public void setType(int type) {
        this.type = type;
    }
}
