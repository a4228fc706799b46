/*
 * Template for reading an OkHttp response: parse records the HTTP status in code, then lets the
 * subclass build the result in parseBody.
 */
package com.zalveren.miaolive.net;

import okhttp3.Response;

import java.io.IOException;

public abstract class ResponseParser<T> {

    protected int code;

    public T parse(Response response) throws IOException {
        code = response.code();
        return parseBody(response);
    }

    public int getCode() {
        return code;
    }

    protected abstract T parseBody(Response response) throws IOException;
}
