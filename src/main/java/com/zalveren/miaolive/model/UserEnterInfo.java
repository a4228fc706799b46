package com.zalveren.miaolive.model;

import java.io.Serializable;

/**
 * A user entering the room from another anchor's room (message 20038); imgUrl is the entry
 * picture sent before it (20049).
 */
public class UserEnterInfo implements Serializable {
    private int userIdx;
    private int previousAnchorId;
    private int nextAnchorId;
    private String imgUrl;

    public int getUserIdx() {
        return userIdx;
    }

    public void setUserIdx(int userIdx) {
        this.userIdx = userIdx;
    }

    public void setPreviousAnchorId(int previousAnchorId) {
        this.previousAnchorId = previousAnchorId;
    }

    public int getNextAnchorId() {
        return nextAnchorId;
    }

    public void setNextAnchorId(int nextAnchorId) {
        this.nextAnchorId = nextAnchorId;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }
}
