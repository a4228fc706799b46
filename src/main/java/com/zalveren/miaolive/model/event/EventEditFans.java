package com.zalveren.miaolive.model.event;

/**
 * The user's new number of fans.
 */
public class EventEditFans {
    private int num;

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }
}
