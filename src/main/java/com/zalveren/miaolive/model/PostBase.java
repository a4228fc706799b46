package com.zalveren.miaolive.model;

/**
 * A plain form POST of content to url (HttpSender.postBase).
 */
public class PostBase {
    private String url;
    private String content;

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
}
