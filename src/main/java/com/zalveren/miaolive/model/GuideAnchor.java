/*
 * Gson model of one suggested anchor. @SerializedName maps the lower-case keys to camel-case
 * fields, while photo, position and flv bind by their own names. Because it is Serializable, a
 * list of these can travel in an Intent or a Bundle.
 */
package com.zalveren.miaolive.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * An anchor suggested to a new user (/Room/GetRecAnchor); selected marks the ones
 * the user ticks to follow.
 */
public class GuideAnchor implements Serializable {
    @SerializedName("useridx")
    private int userIdx;
    @SerializedName("roomid")
    private int roomId;
    @SerializedName("serverid")
    private int serverId;
    @SerializedName("nickname")
    private String nickName;
    private String photo;
    private String position;
    private String flv;
    @SerializedName("starlevel")
    private int starLevel;
    @SerializedName("allnum")
    private int allNum;
    /**
     * The only field with a setter. After parsing it is false unless the JSON carries a selected
     * key, and setSelected then changes it as the user ticks or unticks the anchor.
     */
    private boolean selected;

    public int getUserIdx() {
        return userIdx;
    }

    public int getRoomId() {
        return roomId;
    }

    public int getServerId() {
        return serverId;
    }

    public String getNickName() {
        return nickName;
    }

    public String getPhoto() {
        return photo;
    }

    public String getPosition() {
        return position;
    }

    public String getFlv() {
        return flv;
    }

    public int getStarLevel() {
        return starLevel;
    }

    public int getAllNum() {
        return allNum;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
