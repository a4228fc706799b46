package com.zalveren.miaolive.model;

/**
 * The account made by a phone registration (/Account/RegisterPhone).
 */
public class PhoneUser {
    private int idx;
    private String userId;
    private String password;

    public int getIdx() {
        return idx;
    }

    public String getUserId() {
        return userId;
    }

    public String getPassword() {
        return password;
    }
}
