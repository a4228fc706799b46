package com.zalveren.miaolive.model;

/**
 * A server answer: code 100 is success, msg the text to show, data the JSON text of the
 * payload and jsonStr the whole answer.
 */
public class Response {
    private int code;
    private String msg;
    private String data;
    private String jsonStr;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setJsonStr(String jsonStr) {
        this.jsonStr = jsonStr;
    }
}
