package com.zalveren.miaolive.model;

/**
 * A request body ready for HttpSender: content is the JSON text, encrypted with key on the way.
 */
public class PostRequest {
    private String url;
    private String content;
    private byte[] key;
    private String UA;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public byte[] getKey() {
        return key;
    }

    public void setKey(byte[] key) {
        this.key = key;
    }

    public String getUA() {
        return UA;
    }

    public void setUA(String UA) {
        this.UA = UA;
    }
}
