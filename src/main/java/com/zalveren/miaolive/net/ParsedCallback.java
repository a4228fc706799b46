/*
 * Adapts an okhttp Callback so that results reach subclasses on the Android main thread.
 * onResponse runs the ResponseParser on the okhttp callback thread. Then onSuccess or onError is
 * posted through one static Handler bound to the main Looper. Network failures and parse
 * exceptions go to the same onError.
 */
package com.zalveren.miaolive.net;

import android.os.Handler;
import android.os.Looper;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import java.io.IOException;

public abstract class ParsedCallback<T> implements Callback {

    /**
     * Shared by all instances. Every post runs on the main thread in posting order.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    private ResponseParser<T> parser;

    public ParsedCallback(ResponseParser<T> parser) {
        if (parser == null)
            throw new IllegalArgumentException("Parser can't be null");
        this.parser = parser;
    }

    @Override
    public void onFailure(Call call, final IOException e) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                onError(e);
            }
        });
    }

    @Override
    public void onResponse(Call call, Response response) {
        try {
            final T result = parser.parse(response);
            // Read after parse, so it reflects whatever the parser recorded for this response.
            final int code = parser.getCode();
            // A null result is treated as failure even when response.isSuccessful() is true.
            if (response.isSuccessful() && result != null)
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onSuccess(result);
                    }
                });
            else
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The code becomes the exception message. For example, a code of 404
                        // arrives as an Exception whose message is "404".
                        onError(new Exception(Integer.toString(code)));
                    }
                });
        } catch (final Exception e) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    onError(e);
                }
            });
        }
    }

    public abstract void onSuccess(T result);

    /**
     * Errors are ignored by default. Subclasses override this to observe failures.
     */
    public void onError(Throwable e) {}

}
