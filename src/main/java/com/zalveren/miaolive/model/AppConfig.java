/*
 * Read-only holder of app configuration: a gift version, big-gift settings, the game-center list
 * and live settings. With no setters and no constructor assigning them, the fields change only
 * through reflection, and the lists are null until filled.
 */
package com.zalveren.miaolive.model;

import java.util.List;

public class AppConfig {

    private int giftVer;

    private BigGiftConfig bigGift;

    private List<Game> gameCenter;

    private List<BaseConfig> liveConfig;

    public int getGiftVer() {
        return giftVer;
    }

    public BigGiftConfig getBigGift() {
        return bigGift;
    }

    public List<Game> getGameCenter() {
        return gameCenter;
    }

    public List<BaseConfig> getLiveConfig() {
        return liveConfig;
    }
}
