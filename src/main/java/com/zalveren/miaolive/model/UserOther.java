/*
 * Gson target for the extra part of a user record: sign-in flag, nation, star level, cash, follow
 * and fan counts, spending and follow state. Annotated fields read lowercase JSON keys that differ
 * from the field names. Unannotated fields read keys spelled exactly like the field.
 */
package com.zalveren.miaolive.model;

import com.google.gson.annotations.SerializedName;

public class UserOther {
    /**
     * Declared as int, so Gson expects a JSON number here, not true or false.
     */
    private int isSign;   //判断星光是否已经签到
    private String nation;
    private String nationFlag; //国家的标识
    @SerializedName("starlevel")
    private int starLevel;
    @SerializedName("owncash")
    private int ownCash;
    /**
     * The field can be renamed freely, but the annotation string must keep matching the key
     * friendnum.
     */
    @SerializedName("friendnum")
    private int friendNum;  //关注数
    @SerializedName("fansnum")
    private int fansNum;
    /**
     * The JSON key and the field name share no spelling, so search for the key hufan when tracing
     * this value.
     */
    @SerializedName("hufan")
    private int eachFans;
    /**
     * consume and catFood are long, while ownCash and the counts are int, so only the long fields
     * hold values past 2147483647.
     */
    @SerializedName("sendgift")
    private long consume;
    @SerializedName("catfood")
    private long catFood;
    /**
     * isFollow and vipExpirationDate carry no annotation, so Gson matches keys spelled exactly
     * like them; missing keys leave 0.
     */
    private int isFollow;
    private int vipExpirationDate;

    public int getIsSign() {
        return isSign;
    }

    public void setIsSign(int isSign) {
        this.isSign = isSign;
    }

    public String getNation() {
        return nation;
    }

    public void setNation(String nation) {
        this.nation = nation;
    }

    public String getNationFlag() {
        return nationFlag;
    }

    public void setNationFlag(String nationFlag) {
        this.nationFlag = nationFlag;
    }

    public int getStarLevel() {
        return starLevel;
    }

    public void setStarLevel(int starLevel) {
        this.starLevel = starLevel;
    }

    public int getOwnCash() {
        return ownCash;
    }

    public void setOwnCash(int ownCash) {
        this.ownCash = ownCash;
    }

    public int getFriendNum() {
        return friendNum;
    }

    public void setFriendNum(int friendNum) {
        this.friendNum = friendNum;
    }

    public int getFansNum() {
        return fansNum;
    }

    public void setFansNum(int fansNum) {
        this.fansNum = fansNum;
    }

    public int getEachFans() {
        return eachFans;
    }

    public void setEachFans(int eachFans) {
        this.eachFans = eachFans;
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

    public int getIsFollow() {
        return isFollow;
    }

    public void setIsFollow(int isFollow) {
        this.isFollow = isFollow;
    }

    public int getVipExpirationDate() {
        return vipExpirationDate;
    }

    public void setVipExpirationDate(int vipExpirationDate) {
        this.vipExpirationDate = vipExpirationDate;
    }


}
