package com.zalveren.miaolive.model;

/**
 * Asks whether the user's room is still live (/living/CheckRoomExist).
 */
public class CheckRoomRequest extends Request {
    private int userIdx;

    public void setUserIdx(int userIdx) {
        this.userIdx = userIdx;
    }
}
