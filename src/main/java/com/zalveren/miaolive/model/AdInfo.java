/*
 * Gson model of one hot-list banner, adding room and link data to the picture URL it inherits from
 * Ad. JSON keys that differ from the field names bind through @SerializedName, while name, flv,
 * gps, link and title bind by their own names. The class has no setters, so a key missing from the
 * response leaves its string null and its int 0; an ad without roomid therefore reads as roomId 0.
 */
package com.zalveren.miaolive.model;

import com.google.gson.annotations.SerializedName;

/**
 * One banner ad of the hot list (/Living/GetAD). An ad opens the room of userIdx when
 * roomId is set, else the web page at link.
 */
public class AdInfo extends Ad {
    @SerializedName("useridx")
    private int userIdx;
    @SerializedName("roomid")
    private int roomId;
    @SerializedName("serverid")
    private int serverId;
    private String name;
    @SerializedName("bigpic")
    private String bigPic;
    @SerializedName("smallpic")
    private String smallPic;
    private String flv;
    private String gps;
    private String link;
    private String title;
    @SerializedName("cuttime")
    private int cutTime;

    public int getUserIdx() {
        return userIdx;
    }

    public int getRoomId() {
        return roomId;
    }

    public int getServerId() {
        return serverId;
    }

    public String getName() {
        return name;
    }

    public String getBigPic() {
        return bigPic;
    }

    public String getSmallPic() {
        return smallPic;
    }

    public String getFlv() {
        return flv;
    }

    public String getGps() {
        return gps;
    }

    public String getLink() {
        return link;
    }

    public String getTitle() {
        return title;
    }

    public int getCutTime() {
        return cutTime;
    }
}
