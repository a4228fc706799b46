/*
 * Stores the session's account and profile in one flat bean, where every field is a primitive or a
 * String behind a plain getter or setter with no checks. clone gives a field-by-field copy, and
 * since no field can be changed in place, a clone can be edited without touching the original.
 * Booleans start false and numbers 0 until set, so an unfilled profile reads as zeroed rather than
 * missing.
 */
package com.zalveren.miaolive.model;

/**
 * The logged-in user: the account (idx, uid, password, loginType) and the profile the room
 * server sends after the log-in. UserManager holds it and hands out clones.
 */
public class User implements Cloneable {
    private int idx;
    private String uid;
    private String password;
    private int loginType;
    private boolean newUser;
    /**
     * A long, unlike the other counters, so balances above the int range still fit.
     */
    private long cash;
    private String idCard;
    private boolean realNameAuth;
    private boolean force;
    private int residueNum;
    private boolean bindPhone;
    private boolean notifyLive;
    private int online;
    private String nickname;
    private String sign;
    private String photo;
    private String bigPic;
    private int fansNum;
    private int followNum;
    private int led;
    private int gradeLevel;
    private int liveId;
    private String liveUrl;
    private int curExp;
    private int nextExp;
    private int level;
    private int phoneType;
    private int sex;

    /**
     * Object.clone copies every field as it is. Because all fields are primitives or immutable
     * Strings, the copy shares nothing that can change. Example: after u2 = u.clone() and
     * u2.setNickname("b"), u keeps its old nickname and u.getIdx() still equals u2.getIdx().
     */
    @Override
    public User clone() {
        try {
            // The cast holds because Object.clone returns an object of the same runtime class.
            return (User) super.clone();
        } catch (CloneNotSupportedException e) {
            // Cannot be reached while User implements Cloneable. The catch exists only to satisfy
            // the checked exception, and an AssertionError would make any change to that fact fail
            // loudly.
            throw new AssertionError(e);
        }
    }

    public int getIdx() {
        return idx;
    }

    public void setIdx(int idx) {
        this.idx = idx;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public int getLoginType() {
        return loginType;
    }

    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }

    public boolean isNewUser() {
        return newUser;
    }

    public void setNewUser(boolean newUser) {
        this.newUser = newUser;
    }

    public long getCash() {
        return cash;
    }

    /**
     * No range check: a negative or zero balance is stored as given.
     */
    public void setCash(long cash) {
        this.cash = cash;
    }

    public String getIdCard() {
        return idCard;
    }

    public void setIdCard(String idCard) {
        this.idCard = idCard;
    }

    public boolean isRealNameAuth() {
        return realNameAuth;
    }

    public void setRealNameAuth(boolean realNameAuth) {
        this.realNameAuth = realNameAuth;
    }

    public boolean isForce() {
        return force;
    }

    public void setForce(boolean force) {
        this.force = force;
    }

    public int getResidueNum() {
        return residueNum;
    }

    public void setResidueNum(int residueNum) {
        this.residueNum = residueNum;
    }

    public boolean isBindPhone() {
        return bindPhone;
    }

    /**
     * Named setIsBindPhone rather than setBindPhone, so it does not pair with isBindPhone under
     * JavaBeans naming. Tools that look for setBindPhone will not find it.
     */
    public void setIsBindPhone(boolean bindPhone) {
        this.bindPhone = bindPhone;
    }

    public boolean isNotifyLive() {
        return notifyLive;
    }

    /**
     * Same naming as setIsBindPhone: it does not pair with isNotifyLive under bean rules.
     */
    public void setIsNotifyLive(boolean notifyLive) {
        this.notifyLive = notifyLive;
    }

    public int getOnline() {
        return online;
    }

    public void setOnline(int online) {
        this.online = online;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getBigPic() {
        return bigPic;
    }

    public void setBigPic(String bigPic) {
        this.bigPic = bigPic;
    }

    public int getFansNum() {
        return fansNum;
    }

    public void setFansNum(int fansNum) {
        this.fansNum = fansNum;
    }

    public int getFollowNum() {
        return followNum;
    }

    public void setFollowNum(int followNum) {
        this.followNum = followNum;
    }

    public int getLed() {
        return led;
    }

    public void setLed(int led) {
        this.led = led;
    }

    public int getGradeLevel() {
        return gradeLevel;
    }

    public void setGradeLevel(int gradeLevel) {
        this.gradeLevel = gradeLevel;
    }

    public int getLiveId() {
        return liveId;
    }

    public void setLiveId(int liveId) {
        this.liveId = liveId;
    }

    public String getLiveUrl() {
        return liveUrl;
    }

    public void setLiveUrl(String liveUrl) {
        this.liveUrl = liveUrl;
    }

    public int getCurExp() {
        return curExp;
    }

    public void setCurExp(int curExp) {
        this.curExp = curExp;
    }

    public int getNextExp() {
        return nextExp;
    }

    public void setNextExp(int nextExp) {
        this.nextExp = nextExp;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setPhoneType(int phoneType) {
        this.phoneType = phoneType;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }
}
