package com.zalveren.miaolive.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One ad of the start-up banner; the chosen one is kept in AppHolder and opened
 * from the hot list (a room when roomId is set, else the page at link).
 */
public class SplashAd extends Ad implements Serializable {
    private String link;
    @SerializedName("roomid")
    private int roomId;
    @SerializedName("serverid")
    private int serverId;
    private String title;
    @SerializedName("useridx")
    private String userIdx;

    public String getLink() {
        return link;
    }

    public int getRoomId() {
        return roomId;
    }

    public int getServerId() {
        return serverId;
    }

    public String getTitle() {
        return title;
    }

    public String getUserIdx() {
        return userIdx;
    }
}
