package com.zalveren.miaolive.model.mytask;

/**
 * The daily sign-in: signDay days signed in a row, signState 1 once signed today, maxCoin
 * the most coins a sign-in gives. There is a sign-in task once the room server has sent it.
 */
public class SignInfo {
    private int signState;
    private int signDay;
    private int maxCoin;
    private boolean hasTask;

    public void setSignDay(int signDay) {
        this.signDay = signDay;
        hasTask = true;
    }

    public boolean haveTask() {
        return hasTask;
    }

    public void clear() {
        signState = 0;
        signDay = 0;
        maxCoin = 0;
        hasTask = false;
    }

    public int getSignState() {
        return signState;
    }

    public void setSignState(int signState) {
        this.signState = signState;
    }

    public int getSignDay() {
        return signDay;
    }

    public int getMaxCoin() {
        return maxCoin;
    }

    public void setMaxCoin(int maxCoin) {
        this.maxCoin = maxCoin;
    }
}
