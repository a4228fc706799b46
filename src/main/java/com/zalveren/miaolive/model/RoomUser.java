/*
 * Holds one user shown in a room list, built from a UserInfoPacket, from a PhoneUserPacket, or
 * empty and filled through setters. The two packet constructors fill different, partly overlapping
 * sets of fields. Any field a constructor skips keeps its Java default of 0, false or null.
 * recentContent, chatTime and unreadCount are filled only through setters. compare gives the list
 * order: online users first, then public-mic users, then higher starLevel, level and grandLevel,
 * with idx as the last tiebreak.
 */
package com.zalveren.miaolive.model;

import com.zalveren.miaolive.net.PacketStructs;
import com.zalveren.miaolive.util.StringUtils;

import java.io.Serializable;
import java.util.Date;

public class RoomUser implements Serializable {
    /**
     * Identity used as the final tiebreak in compare; both packet constructors assign it, unlike
     * userIdx.
     */
    private int idx;
    private int userIdx;//用户id
    private String nickname;
    private String sign;
    private int fansNum;
    private int followNum;
    private String photo;
    private int sex;  //性别
    private int led;
    private int grandLevel;
    private int dwtime;
    private String liveFlv; //推流地址
    private String recentContent;   //最近一条聊天信息
    private Date chatTime;
    private int unreadCount;    //未读信息

    private int starLevel;
    private int level;
    private int online;
    private boolean audioOn;
    private long cashCount;
    private int babyCount;
    /**
     * Only the PhoneUserPacket constructor assigns this and there is no setter, so objects made
     * any other way always report false.
     */
    private boolean isSignedAnchor;

    private boolean isPublicMic;       //是否为公麦

    private UserEnterInfo enterInfo;

    /**
     * The phone-user packet's slots do not follow their names, so keep each assignment as written.
     * Neither packet constructor sets userIdx, so it stays 0 until setUserIdx is called.
     */
    public RoomUser(PacketStructs.UserInfoPacket info) {
        // This constructor leaves starLevel, online, dwtime, liveFlv, audioOn, cashCount,
        // babyCount and isSignedAnchor at their defaults, so in compare such a user counts as
        // offline with starLevel 0.
        idx = info.userId;
        // String.trim drops leading and trailing characters up to U+0020, NUL included, so padding
        // at either end of the packet array does not reach the name; removeSpecialChars then runs
        // on the trimmed text.
        nickname = new String(info.nickname).trim();
        nickname = StringUtils.removeSpecialChars(nickname);
        level = info.level;
        sign = new String(info.sign).trim();
        fansNum = info.fansNum;
        followNum = info.followNum;
        photo = new String(info.photo).trim();
        sex = info.sex;
        // Public mic holds only when phoneType is exactly 0.
        isPublicMic = info.phoneType == 0;
        led = info.vip;
        grandLevel = info.gradeLevel;
    }

    public RoomUser(PacketStructs.PhoneUserPacket info) {
        // This constructor leaves sign null and fansNum, followNum, sex, led and grandLevel at 0.
        idx = info.version;
        nickname = new String(info.token).trim();
        nickname = StringUtils.removeSpecialChars(nickname);
        starLevel = info.mode;
        level = info.type;
        photo = new String(info.header).trim();
        dwtime = info.height;
        liveFlv = new String(info.body).trim();
        online = info.offset;
        // audioOn is true only for a value of exactly 1; 0, 2 or any other value gives false.
        audioOn = info.length == 1;
        // This reads the online field assigned just above, so it must stay after that assignment;
        // public mic here needs both width 0 and online exactly 1, so width 0 with online 2 gives
        // false.
        isPublicMic = info.width == 0 && (online == 1);
        cashCount = info.timestamp;
        babyCount = info.flags;
        // Any non-zero tail, positive or negative, marks a signed anchor.
        isSignedAnchor = info.tail != 0;
    }

    public RoomUser() {

    }

    public int getUserIdx() {
        return userIdx;
    }

    public void setUserIdx(int userIdx) {
        this.userIdx = userIdx;
    }

    public int getIdx() {
        return idx;
    }

    public void setIdx(int idx) {
        this.idx = idx;
    }

    /**
     * Like both packet constructors, and unlike setSign and setPhoto, this filters the value
     * through removeSpecialChars; no trim is applied here.
     */
    public void setNickname(String nickname) {
        this.nickname = StringUtils.removeSpecialChars(nickname);
    }

    public int getStarLevel() {
        return starLevel;
    }

    public void setStarLevel(int starLevel) {
        this.starLevel = starLevel;
    }

    public void setLevel(int level) {
        this.level = level;
    }


    public void setSign(String sign) {
        this.sign = sign;
    }

    public void setFansNum(int fansNum) {
        this.fansNum = fansNum;
    }

    public void setFollowNum(int followNum) {
        this.followNum = followNum;
    }


    public void setPhoto(String photo) {
        this.photo = photo;
    }


    public void setSex(int sex) {
        this.sex = sex;
    }


    public void setLed(int led) {
        this.led = led;
    }

    public void setDwtime(int dwtime) {
        this.dwtime = dwtime;
    }

    public void setLiveFlv(String liveFlv) {
        this.liveFlv = liveFlv;
    }


    public String getNickname() {
        return nickname;
    }


    public int getLevel() {
        return level;
    }


    public String getSign() {
        return sign;
    }


    public int getFansNum() {
        return fansNum;
    }


    public int getFollowNum() {
        return followNum;
    }


    public String getPhoto() {
        return photo;
    }


    public int getSex() {
        return sex;
    }

    public boolean isPublicMic() {
        return isPublicMic;
    }

    public void setPublicMic(boolean isPublicMic) {
        this.isPublicMic = isPublicMic;
    }

    public int getLed() {
        return led;
    }


    public int getDwtime() {
        return dwtime;
    }


    public String getLiveFlv() {
        return liveFlv;
    }

    public int getOnline() {
        return online;
    }

    public void setOnline(int online) {
        this.online = online;
    }

    public void setAudioOn(boolean audioOn) {
        this.audioOn = audioOn;
    }

    public boolean isAudioOn() {
        return audioOn;
    }

    public String getRecentContent() {
        return recentContent;
    }

    public void setRecentContent(String recentContent) {
        this.recentContent = recentContent;
    }

    public Date getChatTime() {
        return chatTime;
    }

    public void setChatTime(Date chatTime) {
        this.chatTime = chatTime;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    public long getCashCount() {
        return cashCount;
    }

    public void setCashCount(long cashCount) {
        this.cashCount = cashCount;
    }

    public int getBabyCount() {
        return babyCount;
    }

    public void setBabyCount(int babyCount) {
        this.babyCount = babyCount;
    }

    public int getGrandLevel() {
        return grandLevel;
    }

    public void setGrandLevel(int grandLevel) {
        this.grandLevel = grandLevel;
    }

    public boolean isSignedAnchor() {
        return isSignedAnchor;
    }

    public UserEnterInfo getEnterInfo() {
        return enterInfo;
    }

    public void setEnterInfo(UserEnterInfo enterInfo) {
        this.enterInfo = enterInfo;
    }

    /**
     * Returns negative when this user should be listed before roomUser, positive when after, and 0
     * when online state, public-mic flag, starLevel, level, grandLevel and idx all match; roomUser
     * must not be null. This is not Comparable.compareTo, so a sorter has to wrap it, for example
     * as (a, b) -> a.compare(b).
     */
    public int compare(RoomUser roomUser) {
        int result;
        // Online means any non-zero value, so online 1 and online 2 count as equal here.
        boolean this_on = online != 0;
        boolean other_on = roomUser.getOnline() != 0;
        if (this_on && !other_on) {
            result = -1;
        } else if (!this_on && other_on) {
            result = 1;
        } else {
            result = 0;
        }

        if (result == 0) {
            if (isPublicMic && !roomUser.isPublicMic) {
                result = -1;
            } else if (!isPublicMic && roomUser.isPublicMic) {
                result = 1;
            } else {
                result = 0;
            }
        }

        if (result == 0) {
            // The operands are swapped so higher values come first: this starLevel 3 against the
            // other's 5 gives Integer(5).compareTo(3) = 1, which places this user after the other.
            result = Integer.valueOf(roomUser.getStarLevel()).compareTo(starLevel);
            if (result == 0) {
                result = Integer.valueOf(roomUser.getLevel()).compareTo(level);
                if (result == 0) {
                    result = Integer.valueOf(roomUser.getGrandLevel()).compareTo(grandLevel);
                    if (result == 0) {
                        // Only idx compares in natural order, so when every level ties the smaller
                        // idx comes first: idx 7 against 9 gives -1.
                        result = Integer.valueOf(idx).compareTo(roomUser.getIdx());
                    }
                }
            }
        }

        return result;
    }

}
