package com.zalveren.miaolive.model;

/**
 * Asks for a page of a room's contribution rank (/Fans/getRoomSaleList).
 */
public class RankUserRequest extends Request {
    private int roomid;
    private int page;

    public void setRoomid(int roomid) {
        this.roomid = roomid;
    }

    public void setPage(int page) {
        this.page = page;
    }
}
