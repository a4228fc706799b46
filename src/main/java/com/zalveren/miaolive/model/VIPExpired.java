package com.zalveren.miaolive.model;

/**
 * A VIP that ends in day days, or is over (level 0, day 0); kept in AppHolder for the home
 * screen to tell.
 */
public class VIPExpired {
    private boolean notify;
    private int level;
    private int day;

    public boolean isNotify() {
        return notify;
    }

    public void setNotify(boolean notify) {
        this.notify = notify;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }
}
