package com.zalveren.miaolive.model;

import com.zalveren.miaolive.net.PacketStructs;

import java.io.Serializable;

/**
 * A lucky-gift win, matched to the shown gift by sender, receiver and gift id.
 */
public class LuckyWin implements Serializable {
    private int fromUserIdx;
    private int toUserIdx;
    private int giftId;
    private int winCount;

    public int getFromUserIdx() {
        return fromUserIdx;
    }

    public int getToUserIdx() {
        return toUserIdx;
    }

    public int getGiftId() {
        return giftId;
    }

    public int getWinCount() {
        return winCount;
    }

    public void setWinCount(int winCount) {
        this.winCount = winCount;
    }

    /**
     * Packet slots are reused by position: roomId to fromUserIdx, type to toUserIdx, level to
     * giftId and count to winCount; flags and status are not read.
     */
    public LuckyWin(PacketStructs.LuckyWinPacket packet) {
        this.fromUserIdx = packet.roomId;
        this.toUserIdx = packet.type;
        this.giftId = packet.level;
        this.winCount = packet.count;
    }
}
