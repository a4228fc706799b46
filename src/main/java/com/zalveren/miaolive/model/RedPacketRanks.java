package com.zalveren.miaolive.model;

import java.util.List;

/**
 * Who got what from a red packet (message 30001): index is the packet, ownCash the user's
 * share.
 */
public class RedPacketRanks {
    private int index;
    private int ownCash;
    private List<RedPacketRank> ranks;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getOwnCash() {
        return ownCash;
    }

    public void setOwnCash(int ownCash) {
        this.ownCash = ownCash;
    }

    public List<RedPacketRank> getRanks() {
        return ranks;
    }

    public void setRanks(List<RedPacketRank> ranks) {
        this.ranks = ranks;
    }
}
