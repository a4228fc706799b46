/*
 * Plain mutable holder with a getter and a setter for each field; userIdx tells which user the
 * grade and experience values belong to. Nothing checks the values, so curExp may be larger than
 * nextExp, or negative, and is kept exactly as given.
 */
package com.zalveren.miaolive.model;

/**
 * A user's grade and experience, from the room server (message 20047).
 */
public class ExperienceInfo {
    private int userIdx;
    private int gradeLevel;
    private int curExp;
    private int nextExp;

    public int getUserIdx() {
        return userIdx;
    }

    public void setUserIdx(int userIdx) {
        this.userIdx = userIdx;
    }

    public int getGradeLevel() {
        return gradeLevel;
    }

    public void setGradeLevel(int gradeLevel) {
        this.gradeLevel = gradeLevel;
    }

    public int getCurExp() {
        return curExp;
    }

    public void setCurExp(int curExp) {
        this.curExp = curExp;
    }

    public int getNextExp() {
        return nextExp;
    }

    public void setNextExp(int nextExp) {
        this.nextExp = nextExp;
    }
}
