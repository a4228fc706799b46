/*
 * Request body for the SMS code request: tel is the phone, and challenge and validate carry the
 * geetest result. The class has setters only, so any string left unset stays null, and sendType
 * and userIdx stay 0.
 */
package com.zalveren.miaolive.model;

/**
 * Asks for an SMS code for a phone (/Account/CheckMobile), after the geetest check.
 */
public class CodeRequest extends Request {
    private String tel;
    private String challenge;
    private String validate;
    private String code;
    private int sendType;
    private String normalCode;
    private String userId;
    private int userIdx;

    public void setTel(String tel) {
        this.tel = tel;
    }

    public void setChallenge(String challenge) {
        this.challenge = challenge;
    }

    public void setValidate(String validate) {
        this.validate = validate;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setSendType(int sendType) {
        this.sendType = sendType;
    }

    public void setNormalCode(String normalCode) {
        this.normalCode = normalCode;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserIdx(int userIdx) {
        this.userIdx = userIdx;
    }
}
