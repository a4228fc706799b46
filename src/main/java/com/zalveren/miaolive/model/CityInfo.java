package com.zalveren.miaolive.model;

/**
 * A city of the city list (GetCity.txt), saved for the search suggestions.
 */
public class CityInfo {
    private String name;
    private String pinyin;

    public String getName() {
        return name;
    }

    public String getPinyin() {
        return pinyin;
    }
}
