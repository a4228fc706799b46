/*
 * Carries the outcome and the nickname. success is false until setIsSuccess(true), and nick stays
 * null until set, whatever the flag says.
 */
package com.zalveren.miaolive.model.event;

/**
 * The room server's answer to a nickname change.
 */
public class EventEditNick {
    private boolean success;
    private String nick;

    public boolean isSuccess() {
        return success;
    }

    public void setIsSuccess(boolean success) {
        this.success = success;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }
}
