/*
 * Holds a signature-change answer: a success flag and the signature text, each with a plain getter
 * and setter.
 */
package com.zalveren.miaolive.model.event;

/**
 * The room server's answer to a signature change.
 */
public class EventEditSign {
    private boolean success;
    private String sign;

    public boolean isSuccess() {
        return success;
    }

    public void setIsSuccess(boolean success) {
        this.success = success;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }
}
