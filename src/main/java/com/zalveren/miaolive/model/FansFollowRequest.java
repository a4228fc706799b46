package com.zalveren.miaolive.model;

/**
 * Asks for a page of fans or follows (/Fans/getMyFansList, /Fans/getMyAllFriendsList).
 */
public class FansFollowRequest extends Request {
    private int idx;
    private int userIdx;
    private int page;

    public void setIdx(int idx) {
        this.idx = idx;
    }

    public void setUserIdx(int userIdx) {
        this.userIdx = userIdx;
    }

    public void setPage(int page) {
        this.page = page;
    }
}
