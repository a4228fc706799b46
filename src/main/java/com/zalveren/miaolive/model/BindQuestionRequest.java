/*
 * Request body for binding a phone through security questions: the account ids and the phone go
 * with three numbered question and answer pairs. Its only members are setters, so the class never
 * reads its own fields, and any field left unset stays null, or 0 for userIdx.
 */
package com.zalveren.miaolive.model;

/**
 * Binds a phone to an account that has security questions
 * (/Account/BindMobileCheckQuestion).
 */
public class BindQuestionRequest extends Request {
    private String userId;
    private int userIdx;
    private String phone;
    /**
     * Each question goes with the answer of the same number: question1 with answer1, and so on up
     * to the third pair.
     */
    private String question1;
    private String answer1;
    private String question2;
    private String answer2;
    private String question3;
    private String answer3;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserIdx(int userIdx) {
        this.userIdx = userIdx;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setQuestion1(String question1) {
        this.question1 = question1;
    }

    public void setAnswer1(String answer1) {
        this.answer1 = answer1;
    }

    public void setQuestion2(String question2) {
        this.question2 = question2;
    }

    public void setAnswer2(String answer2) {
        this.answer2 = answer2;
    }

    public void setQuestion3(String question3) {
        this.question3 = question3;
    }

    public void setAnswer3(String answer3) {
        this.answer3 = answer3;
    }
}
