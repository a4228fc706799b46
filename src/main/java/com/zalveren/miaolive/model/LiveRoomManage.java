package com.zalveren.miaolive.model;

/**
 * The user's own room and the room the user manages (/Room/GetMyLiveRoom); either may be
 * null.
 */
public class LiveRoomManage {
    private LiveRoom myRoom;
    private LiveRoom myManageRoom;

    public LiveRoom getMyRoom() {
        return myRoom;
    }

    public LiveRoom getMyManageRoom() {
        return myManageRoom;
    }
}
