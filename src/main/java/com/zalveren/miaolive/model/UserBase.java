/*
 * Maps the baseInfo JSON of a user onto fields. @SerializedName renames useridx, userid, myname,
 * smallpic, bigpic and grade, while gender, level and sign match by name. Only userIdx, anchorName
 * and smallPic have setters, so just these three can be replaced after parsing, and the rest hold
 * what the server sent.
 */
package com.zalveren.miaolive.model;

import com.google.gson.annotations.SerializedName;

/**
 * The base part of a user's info (UserInfo "baseInfo").
 */
public class UserBase {
    @SerializedName("useridx")
    private int userIdx;
    @SerializedName("userid")
    private String userId;
    /**
     * The key myname fills anchorName, whichever user the info describes.
     */
    @SerializedName("myname")
    private String anchorName;
    @SerializedName("smallpic")
    private String smallPic;
    @SerializedName("bigpic")
    private String bigPic;
    private int gender;
    private int level;
    /**
     * The server key grade arrives here as gradeLevel; level is a separate field.
     */
    @SerializedName("grade")
    private int gradeLevel;
    private String sign;

    public int getUserIdx() {
        return userIdx;
    }

    public void setUserIdx(int userIdx) {
        this.userIdx = userIdx;
    }

    public String getUserId() {
        return userId;
    }

    public String getAnchorName() {
        return anchorName;
    }

    public void setAnchorName(String anchorName) {
        this.anchorName = anchorName;
    }

    public String getSmallPic() {
        return smallPic;
    }

    public void setSmallPic(String smallPic) {
        this.smallPic = smallPic;
    }

    public String getBigPic() {
        return bigPic;
    }

    public int getGender() {
        return gender;
    }

    public int getLevel() {
        return level;
    }

    public int getGradeLevel() {
        return gradeLevel;
    }

    public String getSign() {
        return sign;
    }
}
