package com.zalveren.miaolive.model;

/**
 * One live switch of the app config (/about/AppConfig); id is a SwitchId id and data its
 * value ("0" when off).
 */
public class BaseConfig {
    private int id;
    private String data;

    public int getId() {
        return id;
    }

    public String getData() {
        return data;
    }
}
