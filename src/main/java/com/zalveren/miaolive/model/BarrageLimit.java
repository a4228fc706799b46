package com.zalveren.miaolive.model;

/**
 * The limit the room server puts on full-server barrages, sent as JSON with the
 * notice (BaseSocket.onNotifySendBroadcastLimit).
 */
public class BarrageLimit {
    private int num;
    private String msg;

    public int getNum() {
        return num;
    }

    public String getMsg() {
        return msg;
    }
}
