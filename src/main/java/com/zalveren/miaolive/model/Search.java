/*
 * Mirrors one search hit. @SerializedName renames the JSON keys useridx, smallpic and grade to
 * userIdx, smallPic and gradeLevel, while nickname, sign, gender and level match by name. There
 * are getters only, so every value comes from parsing.
 */
package com.zalveren.miaolive.model;

import com.google.gson.annotations.SerializedName;

/**
 * A user found by the user search (/UserInfo/SearchUser).
 */
public class Search {
    @SerializedName("useridx")
    private int userIdx;
    private String nickname;
    @SerializedName("smallpic")
    private String smallPic;
    private String sign;
    private int gender;
    private int level;
    @SerializedName("grade")
    private int gradeLevel;

    public int getUserIdx() {
        return userIdx;
    }

    public String getNickname() {
        return nickname;
    }

    public String getSmallPic() {
        return smallPic;
    }

    public String getSign() {
        return sign;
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
}
