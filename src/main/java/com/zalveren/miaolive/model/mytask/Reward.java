package com.zalveren.miaolive.model.mytask;

/**
 * Coins given for a task: type 0 is the daily sign-in, else the task id.
 */
public class Reward {
    private int type;
    private int coin;

    public Reward(int type, int coin) {
        this.type = type;
        this.coin = coin;
    }

    public int getType() {
        return type;
    }

    public int getCoin() {
        return coin;
    }
}
