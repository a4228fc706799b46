package com.zalveren.miaolive.model;

/**
 * The account a third-party or ChenLong log-in returns; ret 1 is a new account.
 */
public class ThirdUser {
    private int idx;
    private String token;
    private int ret;

    public int getIdx() {
        return idx;
    }

    public String getToken() {
        return token;
    }

    public int getRet() {
        return ret;
    }
}
