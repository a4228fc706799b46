/*
 * Holds the purchase record (gg_data), its signature (gg_sign) and the order and check values as
 * read-only fields. With no setters and no constructor, each value stays null or 0 unless filled
 * by reflection, as Gson does.
 */
package com.zalveren.miaolive.model;

/**
 * A Google Play purchase to be checked by the pay server (ApiService.verifyGooglePay).
 */
public class PlayVerify {
    private String acc_code;
    private String gg_data;
    private String gg_sign;
    private String tid;
    private int orderid;
    private String chksum;

    public String getAcc_code() {
        return acc_code;
    }

    public String getGg_data() {
        return gg_data;
    }

    public String getGg_sign() {
        return gg_sign;
    }

    public String getTid() {
        return tid;
    }

    public int getOrderid() {
        return orderid;
    }

    public String getChksum() {
        return chksum;
    }
}
