package com.zalveren.miaolive.net;

import d.ab;

import java.io.IOException;

public abstract class ResponseParser<T> {

    protected int code;

    public T parse(ab response) throws IOException {
        code = response.b();
        return parseBody(response);
    }

    public int getCode() {
        return code;
    }

    protected abstract T parseBody(ab response) throws IOException;
}
