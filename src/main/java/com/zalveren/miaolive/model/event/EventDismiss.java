/*
 * Holds the result of quitting as a room manager. The success flag is false until
 * setIsSuccess(true), and errMsg stays null unless it is set.
 */
package com.zalveren.miaolive.model.event;

/**
 * The answer to quitting as a room manager.
 */
public class EventDismiss {
    private boolean success;
    private String errMsg;

    public boolean isSuccess() {
        return success;
    }

    public void setIsSuccess(boolean success) {
        this.success = success;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }
}
