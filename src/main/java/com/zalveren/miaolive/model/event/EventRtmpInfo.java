package com.zalveren.miaolive.model.event;

/**
 * Where the user pushes a live stream: liveUrl is a template with "%s" for the token.
 */
public class EventRtmpInfo {
    private int liveId;
    private String liveUrl;

    public int getLiveId() {
        return liveId;
    }

    public void setLiveId(int liveId) {
        this.liveId = liveId;
    }

    public String getLiveUrl() {
        return liveUrl;
    }

    public void setLiveUrl(String liveUrl) {
        this.liveUrl = liveUrl;
    }
}
