package com.zalveren.miaolive.model.event;

/**
 * The user's room rank (led): 100 and 50 may manage others.
 */
public class EventLoginLed {
    private int led;

    public int getLed() {
        return led;
    }

    public void setLed(int led) {
        this.led = led;
    }
}
