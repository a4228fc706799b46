/*
 * Collects string values and an int order id through setters. There are no getters, so code
 * outside the class can read the private fields only through reflection. packetName is the one
 * public field and has no setter, so it is assigned directly.
 */
package com.zalveren.miaolive.model;

public class GoogleVerifyRequest extends Request {
    private  String acc_code;
    private  String tid;
    private  String gid;
    private  String public_key;
    private  String gg_data;
    private  String gg_sign;
    private  String price;
    private  String current_point;
    private  String clientIP;
    private String chksum;
    public String packetName;
    private String mykey;
    private String curVersion;
    /**
     * Because it is a primitive int, it stays 0 until setOrderid is called, while the String
     * fields stay null.
     */
    private int orderid;

    public void setAcc_code(String acc_code) {
        this.acc_code = acc_code;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }

    public void setGid(String gid) {
        this.gid = gid;
    }

    public void setPublic_key(String public_key) {
        this.public_key = public_key;
    }

    public void setGg_data(String gg_data) {
        this.gg_data = gg_data;
    }

    public void setGg_sign(String gg_sign) {
        this.gg_sign = gg_sign;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setCurrent_point(String current_point) {
        this.current_point = current_point;
    }

    public void setClientIP(String clientIP) {
        this.clientIP = clientIP;
    }

    public void setChksum(String chksum) {
        this.chksum = chksum;
    }

    public void setOrderid(int orderid) {
        this.orderid = orderid;
    }

    public void setMykey(String mykey) {
        this.mykey = mykey;
    }

    public void setCurVersion(String curVersion) {
        this.curVersion = curVersion;
    }
}
