package com.zalveren.miaolive.third.pay;

/**
 * The result of an in-app billing operation: a response code (0 is success) and a message that
 * also names the code.
 */
public class IabResult {
    int response;
    String message;

    public IabResult(int response, String message) {
        this.response = response;
        if (message == null || message.trim().length() == 0) {
            this.message = "response " + response;
        } else {
            this.message = message + " (response: " + response + ")";
        }
    }

    public String getMessage() {
        return message;
    }
}
