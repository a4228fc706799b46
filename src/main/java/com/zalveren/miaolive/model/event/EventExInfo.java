/*
 * Holds a grade level with current and next experience values; all three start at 0 and change
 * only through the setters.
 */
package com.zalveren.miaolive.model.event;

public class EventExInfo {
    private int gradeLevel;
    private int curExp;
    private int nextExp;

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
