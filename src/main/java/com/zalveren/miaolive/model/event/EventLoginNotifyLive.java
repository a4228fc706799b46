package com.zalveren.miaolive.model.event;

/**
 * Whether the user wants to be told when followed anchors go live.
 */
public class EventLoginNotifyLive {
    private boolean notifyLive;

    public boolean isNotifyLive() {
        return notifyLive;
    }

    public void setIsNotifyLive(boolean notifyLive) {
        this.notifyLive = notifyLive;
    }
}
