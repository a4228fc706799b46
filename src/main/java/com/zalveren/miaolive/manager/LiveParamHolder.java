/*
 * Holds one LiveParameter in a lazily created, process-wide instance; setLiveParameter replaces
 * it.
 */
package com.zalveren.miaolive.manager;

import com.zalveren.miaolive.model.LiveParameter;

/**
 * LiveParams
 */

public class LiveParamHolder {
    private LiveParameter liveParameter;
    private static LiveParamHolder instance;

    public LiveParamHolder() {
    }

    /**
     * The lock and second null check keep concurrent first calls from creating two instances.
     */
    public static LiveParamHolder getInstance() {
        if (instance == null) {
            synchronized (AppConfigManager.class) {
                if (instance == null) {
                    instance = new LiveParamHolder();
                }
            }
        }
        return instance;
    }

    public void setLiveParameter(LiveParameter liveParameter) {
        this.liveParameter = liveParameter;
    }
}
