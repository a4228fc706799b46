package com.zalveren.miaolive.model;

import java.util.List;

/**
 * One page of the user search (/UserInfo/SearchUser).
 */
public class SearchData {
    private int totalPage;
    private List<Search> list;

    public int getTotalPage() {
        return totalPage;
    }

    public List<Search> getList() {
        return list;
    }
}
