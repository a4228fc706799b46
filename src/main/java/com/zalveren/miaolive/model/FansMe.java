package com.zalveren.miaolive.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One page of the user's fans (/Fans/getMyFansList). counts is the number of pages.
 */
public class FansMe {
    private int counts;
    @SerializedName("totalnum")
    private int totalNum;
    private List<Fans> list;

    public int getCounts() {
        return counts;
    }

    public int getTotalNum() {
        return totalNum;
    }

    public List<Fans> getList() {
        return list;
    }
}
