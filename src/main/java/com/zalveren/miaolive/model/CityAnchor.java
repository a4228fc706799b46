/*
 * Gson model of one same-city search result. Its field names are the lower-case JSON keys, so no
 * @SerializedName is needed. It has only getters, so nothing in the class changes a value after
 * parsing.
 */
package com.zalveren.miaolive.model;

/**
 * An anchor found by the same-city search (/Room/SearchByPosition). distance is in km and
 * null when the anchor shares no position.
 */
public class CityAnchor {
    private int useridx;
    private int roomid;
    private int serverid;
    private String nickname;
    private String photo;
    private int sex;
    private int starlevel;
    private int allnum;
    private String flv;
    private String position;
    /**
     * A boxed Float rather than float, so a missing or null distance stays null instead of turning
     * into 0; callers must check for null before unboxing it.
     */
    private Float distance;

    public int getUseridx() {
        return useridx;
    }

    public int getRoomid() {
        return roomid;
    }

    public int getServerid() {
        return serverid;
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

    public int getStarlevel() {
        return starlevel;
    }

    public int getAllnum() {
        return allnum;
    }

    public String getFlv() {
        return flv;
    }

    public String getPosition() {
        return position;
    }

    public Float getDistance() {
        return distance;
    }
}
