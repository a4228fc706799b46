package com.zalveren.miaolive.model;

/**
 * What a share of a room shows (/share/index).
 */
public class Share {
    private String user;
    private String photo;
    private String desc;

    public String getUser() {
        return user;
    }

    public String getPhoto() {
        return photo;
    }

    public String getDesc() {
        return desc;
    }
}
