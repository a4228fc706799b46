/*
 * Gson model of one room in the latest list. @SerializedName maps the lower-case keys, and the
 * other fields bind by their own names. The class has no setters, so a missing key leaves ints at
 * 0 and strings null. For newFlag that default matters: a room whose JSON lacks newflag reads as 0
 * and so counts as a new anchor.
 */
package com.zalveren.miaolive.model;

import com.google.gson.annotations.SerializedName;

/**
 * A room of the latest list (/Room/GetNewRoomOnline); newFlag 0 marks a new anchor.
 */
public class Latest {
    @SerializedName("useridx")
    private int userIdx;
    @SerializedName("roomid")
    private int roomId;
    @SerializedName("serverid")
    private int serverId;
    private String nickname;
    private String photo;
    private int sex;
    @SerializedName("starlevel")
    private int starLevel;
    @SerializedName("newflag")
    private int newFlag;
    private String position;
    private String flv;

    public int getUserIdx() {
        return userIdx;
    }

    public int getRoomId() {
        return roomId;
    }

    public int getServerId() {
        return serverId;
    }

    public String getNickname() {
        return nickname;
    }

    public String getPhoto() {
        return photo;
    }

    public int getSex() {
        return sex;
    }

    public int getStarLevel() {
        return starLevel;
    }

    public int getNewFlag() {
        return newFlag;
    }

    public String getPosition() {
        return position;
    }

    public String getFlv() {
        return flv;
    }
}
