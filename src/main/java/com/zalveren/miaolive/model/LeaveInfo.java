/*
 * Holds per-leave counters copied once from a LeavePacket whose field names do not match. code
 * becomes fromIdx, userId becomes archorId, level becomes crashCount, count becomes giftCount,
 * extra becomes liveTime, flags becomes userCount, and type becomes validTime.
 */
package com.zalveren.miaolive.model;

import com.zalveren.miaolive.net.PacketStructs.LeavePacket;

import java.io.Serializable;

public class LeaveInfo implements Serializable {

    /**
     * 退出主播Id
     */
    private int archorId;

    /**
     * 用户id
     */
    private int fromIdx;
    /**
     * 退出次数
     */
    private int crashCount;

    /**
     * 送出礼物次数
     */
    private int giftCount;

    /**
     * 观看时长
     */
    private int liveTime;

    /**
     * Copied from packet.flags.
     */
    private int userCount;

    /**
     * 有效时长
     */
    private int validTime;

    public int getArchorId() {
        return archorId;
    }

    public int getFromIdx() {
        return fromIdx;
    }

    public void setFromIdx(int fromIdx) {
        this.fromIdx = fromIdx;
    }

    public void setArchorId(int archorId) {
        this.archorId = archorId;
    }

    public int getCrashCount() {
        return crashCount;
    }

    public void setCrashCount(int crashCount) {
        this.crashCount = crashCount;
    }

    public int getGiftCount() {
        return giftCount;
    }

    public void setGiftCount(int giftCount) {
        this.giftCount = giftCount;
    }

    public int getLiveTime() {
        return liveTime;
    }

    public void setLiveTime(int liveTime) {
        this.liveTime = liveTime;
    }

    public int getUserCount() {
        return userCount;
    }

    public void setUserCount(int userCount) {
        this.userCount = userCount;
    }

    /**
     * validTime has a getter but no setter, so only the constructor sets it.
     */
    public int getValidTime() {
        return validTime;
    }

    /**
     * All values are ints copied here, so later changes to the packet do not reach this object.
     */
    public LeaveInfo(LeavePacket packet) {
        this.fromIdx = packet.code;
        this.archorId = packet.userId;
        this.crashCount = packet.level;
        this.giftCount = packet.count;
        this.liveTime = packet.extra;
        this.userCount = packet.flags;
        this.validTime = packet.type;
    }
}
