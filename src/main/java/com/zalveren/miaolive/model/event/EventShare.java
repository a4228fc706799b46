package com.zalveren.miaolive.model.event;

/**
 * The result of a share: type names the platform, result is "success", "fail" or "cancel".
 */
public class EventShare {
    private String type;
    private String result;

    public boolean isSuccess() {
        return "success".equals(result);
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }
}
