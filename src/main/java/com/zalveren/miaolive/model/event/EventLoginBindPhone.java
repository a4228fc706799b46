package com.zalveren.miaolive.model.event;

/**
 * Whether the user's account has a phone bound.
 */
public class EventLoginBindPhone {
    private boolean bindPhone;

    public boolean isBindPhone() {
        return bindPhone;
    }

    public void setIsBindPhone(boolean bindPhone) {
        this.bindPhone = bindPhone;
    }
}
