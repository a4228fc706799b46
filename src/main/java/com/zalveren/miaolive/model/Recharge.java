package com.zalveren.miaolive.model;

/**
 * A recharge item: cash buys virtualCash coins; the *View texts, when set, are shown instead
 * of the numbers.
 */
public class Recharge {
    private int cash;
    private String cashView;
    private int virtualCash;
    private String virtualCashView;
    private String channelStr;
    private String contents;

    public int getCash() {
        return cash;
    }

    public String getCashView() {
        return cashView;
    }

    public int getVirtualCash() {
        return virtualCash;
    }

    public String getVirtualCashView() {
        return virtualCashView;
    }

    public String getChannelStr() {
        return channelStr;
    }

    public String getContents() {
        return contents;
    }
}
