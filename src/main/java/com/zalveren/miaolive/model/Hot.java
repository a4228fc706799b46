package com.zalveren.miaolive.model;

import java.util.List;

/**
 * One page of a hot tab (/Room/GetHotLive_v2, /Room/GetSameCity).
 */
public class Hot {
    private int totalPage;
    private List<Follow> list;

    public int getTotalPage() {
        return totalPage;
    }

    public List<Follow> getList() {
        return list;
    }
}
