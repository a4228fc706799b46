package com.zalveren.miaolive.model;

/**
 * The common part of a request that ApiClient sends as JSON (encrypted); ApiClient fills these
 * fields, the subclasses add their own.
 */
public class Request {
    private String deviceType;
    private String token;
    private String deviceId;
    private String channelId;
    private String time;
    private String version;

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
