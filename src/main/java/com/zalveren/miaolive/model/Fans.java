/*
 * Extends Follow with a user's fan statistics. Gson's @SerializedName maps the JSON keys fansnum,
 * friendnum, hufan, sendgift, catfood and grade onto the fields, while level is matched by its own
 * field name.
 */
package com.zalveren.miaolive.model;

import com.google.gson.annotations.SerializedName;

public class Fans extends Follow {

    @SerializedName("fansnum")
    private int fansNum;
    @SerializedName("friendnum")
    private int friendNum;
    /**
     * The JSON key "hufan" fills eachFans.
     */
    @SerializedName("hufan")
    private int eachFans;
    private int level;
    /**
     * The JSON key "sendgift" fills consume; consume and catFood are long, so totals above the int
     * range still parse.
     */
    @SerializedName("sendgift")
    private long consume;
    @SerializedName("catfood")
    private long catFood;
    /**
     * The JSON key "grade" fills gradeLevel.
     */
    @SerializedName("grade")
    private int gradeLevel;

    public int getFansNum() {
        return fansNum;
    }

    public void setFansNum(int fansNum) {
        this.fansNum = fansNum;
    }

    public int getFriendNum() {
        return friendNum;
    }

    public void setFriendNum(int friendNum) {
        this.friendNum = friendNum;
    }

    public int getEachFans() {
        return eachFans;
    }

    public void setEachFans(int eachFans) {
        this.eachFans = eachFans;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public long getConsume() {
        return consume;
    }

    public void setConsume(long consume) {
        this.consume = consume;
    }

    public long getCatFood() {
        return catFood;
    }

    public void setCatFood(long catFood) {
        this.catFood = catFood;
    }


    public int getGradeLevel() {
        return gradeLevel;
    }

    public void setGradeLevel(int gradeLevel) {
        this.gradeLevel = gradeLevel;
    }
}
