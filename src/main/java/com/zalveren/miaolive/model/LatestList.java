package com.zalveren.miaolive.model;

import java.util.List;

/**
 * One page of the latest list (/Room/GetNewRoomOnline).
 */
public class LatestList {
    private int totalPage;
    private List<Latest> list;

    public int getTotalPage() {
        return totalPage;
    }

    public List<Latest> getList() {
        return list;
    }
}
