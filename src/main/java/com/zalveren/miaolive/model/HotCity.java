package com.zalveren.miaolive.model;

/**
 * A city offered by the same-city search (/Room/GetHotCity).
 */
public class HotCity {
    private String position;

    public String getPosition() {
        return position;
    }
}
