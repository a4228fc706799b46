/*
 * Carries the state of a phone register or bind flow from one step to the next: the phone, the
 * code typed, the password and, when binding, whether security questions must be answered and
 * which ones. Each field is a plain getter and setter pair with no checks, so the caller must keep
 * action, step and the other fields consistent.
 */
package com.zalveren.miaolive.model;

/**
 * A step of the phone registration or binding: action is "register" or "bind", step 1 once
 * the phone is accepted, 2 once the code (or the questions) are.
 */
public class PhoneAction {
    private String action;
    /**
     * Stays 0, the Java default, until setStep is called.
     */
    private int step;
    private String phone;
    private String captcha;
    private String password;
    /**
     * Defaults to false. It is set apart from question, so the two agree only if the caller sets
     * both.
     */
    private boolean needCheckQuestion;
    private Question question;

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public int getStep() {
        return step;
    }

    public void setStep(int step) {
        this.step = step;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getCaptcha() {
        return captcha;
    }

    public void setCaptcha(String captcha) {
        this.captcha = captcha;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public boolean isNeedCheckQuestion() {
        return needCheckQuestion;
    }

    public void setNeedCheckQuestion(boolean needCheckQuestion) {
        this.needCheckQuestion = needCheckQuestion;
    }

    public Question getQuestion() {
        return question;
    }

    public void setQuestion(Question question) {
        this.question = question;
    }
}
