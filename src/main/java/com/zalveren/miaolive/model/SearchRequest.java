package com.zalveren.miaolive.model;

/**
 * Asks for a page of a search (/UserInfo/SearchUser, /Room/SearchByPosition).
 */
public class SearchRequest extends Request {
    private String condition;
    private int page;

    public void setCondition(String condition) {
        this.condition = condition;
    }

    public void setPage(int page) {
        this.page = page;
    }
}
