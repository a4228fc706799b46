package com.zalveren.miaolive.model.event;

/**
 * The user's new number of follows.
 */
public class EventEditFollow {
    private int num;

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }
}
