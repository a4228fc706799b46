/*
 * Request body for the plain phone bind; its only members are setters, so a field a caller skips
 * stays null, or 0 for userIdx and level.
 */
package com.zalveren.miaolive.model;

/**
 * Binds a phone to the account (/Account/BindMobile).
 */
public class BindRequest extends Request {
    private int userIdx;
    private String userId;
    private String phone;
    private int level;
    private String verify;

    public void setUserIdx(int userIdx) {
        this.userIdx = userIdx;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setVerify(String verify) {
        this.verify = verify;
    }
}
