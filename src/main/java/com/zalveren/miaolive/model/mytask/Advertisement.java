package com.zalveren.miaolive.model.mytask;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * An ad placed in the hot list (/living/GetHotListAds): it opens a room when roomid is set,
 * a game when gameid is set, else the page at adLink. position is the 1-based list place;
 * loopStatus set repeats the ads down the list.
 */
public class Advertisement implements Serializable {
    private int id;
    @SerializedName("adtype")
    private String adType;
    @SerializedName("adtitle")
    private String adTitle;
    @SerializedName("adcontent")
    private String adContent;
    @SerializedName("adlink")
    private String adLink;
    @SerializedName("bigpic")
    private String bigPic;
    @SerializedName("smallpic")
    private String smallPic;
    private int gameid;
    private int roomid;
    private int serverid;
    private int useridx;
    private int position;
    @SerializedName("loopstatus")
    private int loopStatus;

    public int getId() {
        return id;
    }

    public String getAdType() {
        return adType;
    }

    public String getAdTitle() {
        return adTitle;
    }

    public String getAdContent() {
        return adContent;
    }

    public String getAdLink() {
        return adLink;
    }

    public String getBigPic() {
        return bigPic;
    }

    public String getSmallPic() {
        return smallPic;
    }

    public int getGameid() {
        return gameid;
    }

    public int getRoomid() {
        return roomid;
    }

    public int getServerid() {
        return serverid;
    }

    public int getUseridx() {
        return useridx;
    }

    public int getPosition() {
        return position;
    }

    public int getLoopStatus() {
        return loopStatus;
    }
}
