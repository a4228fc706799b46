/*
 * Carries one coin balance as a long through a plain getter and setter.
 */
package com.zalveren.miaolive.model.event;

/**
 * The user's coin balance.
 */
public class EventLoginCash {
    private long cash;

    public long getCash() {
        return cash;
    }

    public void setCash(long cash) {
        this.cash = cash;
    }
}
