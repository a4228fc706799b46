/*
 * Gson model of one room entry: useridx and roomid map through @SerializedName, and the other four
 * fields bind by their own names. With no setters, absent keys leave null or 0. LiveRoomManage
 * holds two of these, the user's own room and the managed room.
 */
package com.zalveren.miaolive.model;

import com.google.gson.annotations.SerializedName;

/**
 * A live room as the room-manager page shows it (/Room/GetMyLiveRoom).
 */
public class LiveRoom {
    @SerializedName("useridx")
    private int userIdx;
    @SerializedName("roomid")
    private int roomId;
    private String nickname;
    private String photo;
    private int gender;
    private int level;

    public int getUserIdx() {
        return userIdx;
    }

    public int getRoomId() {
        return roomId;
    }

    public String getNickname() {
        return nickname;
    }

    public String getPhoto() {
        return photo;
    }

    public int getGender() {
        return gender;
    }

    public int getLevel() {
        return level;
    }
}
