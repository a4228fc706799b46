package com.zalveren.miaolive.model;

/**
 * A request that names just a user (/Fans/GetMyOnlineFriendsList).
 */
public class IdxRequest extends Request {
    private String userIdx;

    public void setUserIdx(String userIdx) {
        this.userIdx = userIdx;
    }
}
