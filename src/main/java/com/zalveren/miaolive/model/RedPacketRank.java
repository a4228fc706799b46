/*
 * Carries one receiver's share of a red packet so it can pass between Android components as a
 * Parcel and be sorted by amount. writeToParcel and the Parcel constructor handle the same four
 * fields in the same order, and CREATOR lets the platform rebuild single objects and arrays.
 */
package com.zalveren.miaolive.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What one user got from a red packet. The natural order puts the most cash first.
 */
public class RedPacketRank implements Parcelable, Comparable<RedPacketRank> {
    private int userIdx;
    private int cash;
    private String nickname;
    private String photo;

    /**
     * Empty constructor for code that fills the fields through the setters.
     */
    public RedPacketRank() {
    }

    /**
     * Reads in exactly the order writeToParcel writes: userIdx, cash, nickname, photo. Changing
     * one side without the other shifts every later value.
     */
    protected RedPacketRank(Parcel in) {
        userIdx = in.readInt();
        cash = in.readInt();
        nickname = in.readString();
        photo = in.readString();
    }

    public static final Creator<RedPacketRank> CREATOR = new Creator<RedPacketRank>() {
        @Override
        public RedPacketRank createFromParcel(Parcel in) {
            return new RedPacketRank(in);
        }

        @Override
        public RedPacketRank[] newArray(int size) {
            return new RedPacketRank[size];
        }
    };

    @Override
    public int describeContents() {
        // 0, because none of the written fields is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(userIdx);
        dest.writeInt(cash);
        dest.writeString(nickname);
        dest.writeString(photo);
    }

    @Override
    public int compareTo(RedPacketRank another) {
        // Passes the other object's cash first, which reverses the order. With a.cash 5 and b.cash
        // 8, a.compareTo(b) is Integer.compare(8, 5) = 1, so a sorts after b. Equal cash gives 0.
        // Integer.compare also avoids the overflow that a subtraction could give.
        return Integer.compare(another.cash, cash);
    }

    public int getUserIdx() {
        return userIdx;
    }

    public void setUserIdx(int userIdx) {
        this.userIdx = userIdx;
    }

    public int getCash() {
        return cash;
    }

    public void setCash(int cash) {
        this.cash = cash;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }
}
