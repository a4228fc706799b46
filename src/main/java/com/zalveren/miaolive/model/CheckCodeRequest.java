/*
 * Request body with setters only: the phone number in tel and the code to check in smsCode.
 */
package com.zalveren.miaolive.model;

/**
 * Checks an SMS code (/Account/VerifySmsCode).
 */
public class CheckCodeRequest extends Request {
    private String tel;
    private String smsCode;

    public void setTel(String tel) {
        this.tel = tel;
    }

    public void setSmsCode(String smsCode) {
        this.smsCode = smsCode;
    }
}
