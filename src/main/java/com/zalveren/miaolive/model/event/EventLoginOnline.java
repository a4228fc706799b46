package com.zalveren.miaolive.model.event;

/**
 * How long the user has been live, in minutes.
 */
public class EventLoginOnline {
    private int online;

    public int getOnline() {
        return online;
    }

    public void setOnline(int online) {
        this.online = online;
    }
}
