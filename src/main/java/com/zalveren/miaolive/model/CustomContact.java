/*
 * Gson model of one contact: weiXin binds to the JSON key weixin, and id and name bind by their
 * own names.
 */
package com.zalveren.miaolive.model;

import com.google.gson.annotations.SerializedName;

/**
 * A customer-service contact; id 2 is the real-name service.
 */
public class CustomContact {
    private int id;
    private String name;
    @SerializedName("weixin")
    private String weiXin;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getWeiXin() {
        return weiXin;
    }
}
