/*
 * Reads three consecutive ints (room id, user index, rank) from offsets 0, 4 and 8 of a binary
 * record. The second constructor instead takes just a rank. Gift(HotRank) reads only the rank.
 */
package com.zalveren.miaolive.model;

import com.zalveren.miaolive.util.ByteUtils;

public class HotRank {
    private int roomId;
    private int userIdx;
    private int rank;

    public HotRank() {
    }

    public HotRank(int rank) {
        this.rank = rank;
    }

    public void fillBuffer(byte[] rawBuffer) {
        this.roomId = ByteUtils.readInt(rawBuffer, 0);
        this.userIdx = ByteUtils.readInt(rawBuffer, 4);
        this.rank = ByteUtils.readInt(rawBuffer, 8);
    }

    public int getRank() {
        return rank;
    }

    public int getRoomId() {
        return roomId;
    }

    public int getUserIdx() {
        return userIdx;
    }

    @Override
    public String toString() {
        return "HotRank{ " +
                "roomId=" + roomId +
                ", userIdx=" + userIdx +
                ", rank=" + rank +
                '}';
    }
}
