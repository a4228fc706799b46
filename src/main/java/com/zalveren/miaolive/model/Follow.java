/*
 * A list entry that Gson fills from JSON. SerializedName maps short wire keys such as useridx and
 * myname onto the fields, and unannotated fields use their own names as keys. Most accessors are
 * plain, but a few getters normalize on read: the name and the signature are cleaned and written
 * back, and the picture and stream strings never come back null. isAdvertisement reports whether
 * an Advertisement object is attached.
 */
package com.zalveren.miaolive.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.zalveren.miaolive.model.mytask.Advertisement;
import com.zalveren.miaolive.util.StringUtils;

import java.io.Serializable;

public class Follow implements Serializable {

    @SerializedName("useridx")
    private int userIdx;
    @SerializedName("bigpic")
    private String bigPic;

    @SerializedName("myname")
    private String anchorName;
    @SerializedName("roomid")
    private int roomId;
    @SerializedName("serverid")
    private int serverId;

    @SerializedName("allnum")
    private int totalNum;

    @SerializedName("smallpic")
    private String smallPic;

    @SerializedName("pos")
    private int order;

    @SerializedName("starlevel")
    private int starLevel;


    @SerializedName("signatures")
    private String sign;

    /**
     * This field has no annotation, so Gson reads the JSON key gps as is. The same holds for the
     * other unannotated fields below.
     */
    private String gps;

    /**
     * Gson uses the field name gender as the JSON key; the trailing note is not a key.
     */
    private int gender;//sex

    private String flv;

    private String nation;
    private String nationFlag;

    private String userId;
    private int isSign;

    private float distance; //距离

    private String familyName;

    private int theVoice;

    /**
     * A non-null value is written out with the entry during Java serialization. Its class must
     * therefore implement Serializable, or writing the entry fails with NotSerializableException.
     */
    private Advertisement advertisement;//广告

    public void setTheVoice(int theVoice) {
        this.theVoice = theVoice;
    }

    public int getTheVoice() {
        return theVoice;
    }

    public float getDistance() {
        return distance;
    }

    public void setDistance(float distance) {
        this.distance = distance;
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

    public int getIsSign() {
        return isSign;
    }

    public void setIsSign(int isSign) {
        this.isSign = isSign;
    }

    public int getUserIdx() {
        return userIdx;
    }

    public void setUserIdx(int userIdx) {
        this.userIdx = userIdx;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Each call runs the stored name through StringUtils.removeSpecialChars and stores the result
     * back. Reading the value therefore changes the field, and any later serialization sees the
     * cleaned text.
     */
    public String getAnchorName() {
        anchorName = StringUtils.removeSpecialChars(anchorName);
        return anchorName;
    }

    public void setAnchorName(String anchorName) {
        this.anchorName = anchorName;
    }

    /**
     * Uses the same clean-and-store-back pattern as getAnchorName, applied to the signature.
     */
    public String getSign() {
        sign = StringUtils.removeSpecialChars(sign);
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    /**
     * TextUtils.isEmpty is true for both null and "", so callers always get a non-null string.
     */
    public String getSmallPic() {
        return TextUtils.isEmpty(smallPic) ? "" : smallPic;
    }

    public void setSmallPic(String smallPic) {
        this.smallPic = smallPic;
    }

    public String getBigPic() {
        return bigPic;
    }

    public void setBigPic(String bigPic) {
        this.bigPic = bigPic;
    }

    public int getTotalNum() {
        return totalNum;
    }

    public void setTotalNum(int totalNum) {
        this.totalNum = totalNum;
    }

    public int getRoomId() {
        return roomId;
    }

    public void setRoomId(int roomId) {
        this.roomId = roomId;
    }

    public int getServerId() {
        return serverId;
    }

    public void setServerId(int serverId) {
        this.serverId = serverId;
    }

    public String getGps() {
        return gps;
    }

    public void setGps(String gps) {
        this.gps = gps;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    /**
     * Follows the same null-to-empty rule as getSmallPic, so a missing value comes back as "".
     */
    public String getFlv() {
        return TextUtils.isEmpty(flv) ? "" : flv;
    }

    public void setFlv(String flv) {
        this.flv = flv;
    }

    public int getStarLevel() {
        return starLevel;
    }

    public void setStarLevel(int starLevel) {
        this.starLevel = starLevel;
    }

    public String getFamilyName() {
        return familyName;
    }

    public void setFamilyName(String familyName) {
        this.familyName = familyName;
    }

    public Advertisement getAdvertisement() {
        return advertisement;
    }

    /**
     * Returns true whenever any Advertisement object is attached, whatever its contents;
     * setAdvertisement(null) turns it back to false.
     */
    public boolean isAdvertisement() {
        return advertisement != null;
    }

    public void setAdvertisement(Advertisement advertisement) {
        this.advertisement = advertisement;
    }
}
