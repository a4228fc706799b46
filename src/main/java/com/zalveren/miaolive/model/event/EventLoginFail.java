package com.zalveren.miaolive.model.event;

/**
 * A failed log-in: the error number and the server's text.
 */
public class EventLoginFail {
    private int errNum;
    private String content;

    public void setErrNum(int errNum) {
        this.errNum = errNum;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
