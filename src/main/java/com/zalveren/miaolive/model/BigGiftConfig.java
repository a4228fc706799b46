package com.zalveren.miaolive.model;

import java.util.List;

/**
 * Where the big-gift animations are downloaded from: config is the index file, path the
 * folder of the files named in giftRange.
 */
public class BigGiftConfig {
    private int version;
    private String path;
    private String config;
    private List<String> giftRange;

    public int getVersion() {
        return version;
    }

    public String getPath() {
        return path;
    }

    public String getConfig() {
        return config;
    }

    public List<String> getGiftRange() {
        return giftRange;
    }
}
