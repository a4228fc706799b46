/*
 * Event holding a single resume flag, given at construction and changeable through setResume.
 */
package com.zalveren.miaolive.model.event;

public class EventResume {
    private boolean isResume;

    public EventResume(boolean isResume) {
        this.isResume = isResume;
    }

    public boolean isResume() {
        return isResume;
    }

    public void setResume(boolean isResume) {
        this.isResume = isResume;
    }
}
