package com.zalveren.miaolive.model;

/**
 * A GET request: the full url with its query; the device fields go as headers.
 */
public class GetRequest extends Request {
    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
