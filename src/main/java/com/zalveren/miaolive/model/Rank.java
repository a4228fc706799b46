/*
 * Maps one entry of the room rank JSON onto fields. @SerializedName renames the server keys
 * useridx, myname, smallpic and pos, while gender, level, grade and contribution match by their
 * own names.
 */
package com.zalveren.miaolive.model;

import com.google.gson.annotations.SerializedName;

/**
 * A user of the room's contribution rank (/Fans/getRoomSaleList).
 */
public class Rank {
    @SerializedName("useridx")
    private int userIdx;
    /**
     * The key myname fills anchorName, whichever user of the rank the entry is.
     */
    @SerializedName("myname")
    private String anchorName;
    @SerializedName("smallpic")
    private String smallPic;
    private int gender;
    private int level;
    private int grade;
    /**
     * The server key pos becomes order; getOrder returns it unchanged.
     */
    @SerializedName("pos")
    private int order;
    /**
     * A long, so totals above 2,147,483,647 still fit.
     */
    private long contribution;

    public int getUserIdx() {
        return userIdx;
    }

    public String getAnchorName() {
        return anchorName;
    }

    public String getSmallPic() {
        return smallPic;
    }

    public int getGender() {
        return gender;
    }

    public int getLevel() {
        return level;
    }

    public int getGrade() {
        return grade;
    }

    public int getOrder() {
        return order;
    }

    public long getContribution() {
        return contribution;
    }
}
