/*
 * Gson model for one online entry. SerializedName maps the JSON keys useridx, lrid, roomid and
 * serverid onto the fields, while flv and position are read under their own names.
 */
package com.zalveren.miaolive.model;

import com.google.gson.annotations.SerializedName;

public class Online {
    @SerializedName("useridx")
    private int userIdx;

    /**
     * Deprecated marks only the field, so getId and setId carry no warning, and Gson still fills
     * the field from lrid.
     */
    @Deprecated
    @SerializedName("lrid")
    private int id;

    @SerializedName("roomid")
    private int roomId;

    @SerializedName("serverid")
    private int serverId;

    private String flv;

    private String position;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getRoomId() {
        return roomId;
    }

    public void setRoomId(int roomId) {
        this.roomId = roomId;
    }

    public int getServerId() {
        return serverId;
    }

    public void setServerId(int serverId) {
        this.serverId = serverId;
    }

    public int getUserIdx() {
        return userIdx;
    }

    public void setUserIdx(int userIdx) {
        this.userIdx = userIdx;
    }

    public String getFlv() {
        return flv;
    }

    public void setFlv(String flv) {
        this.flv = flv;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }
}
