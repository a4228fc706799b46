/*
 * Carries the phone, the SMS code, the password, the chosen nickname and the gender for a new
 * phone account, on top of the common Request fields. It has setters only.
 */
package com.zalveren.miaolive.model;

/**
 * Registers an account for a phone (/Account/RegisterPhone).
 */
public class RegisterRequest extends Request {
    private String tel;
    private String smsCode;
    private String pwd;
    private String nickName;
    private int gender;

    public void setTel(String tel) {
        this.tel = tel;
    }

    public void setSmsCode(String smsCode) {
        this.smsCode = smsCode;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }
}
