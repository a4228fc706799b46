package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the iFlytek MSC speech SDK's SpeechRecognizer, which is not served. No speech engine is present, so the init
 * listener hears ERROR_COMPONENT_NOT_INSTALLED and listening never starts.
 */
public class SpeechRecognizer {

    /** The iFlytek code for a missing speech component. */
    public static final int ERROR_COMPONENT_NOT_INSTALLED = 21001;
    /** The iFlytek code for a call made before SpeechUtility.createUtility. */
    public static final int ERROR_ENGINE_INIT_FAIL = 21003;

    private final Map<String, String> params = new HashMap<>();

    private SpeechRecognizer() {
    }

    /**
     * Like the SDK, the result of the start-up reaches the listener later, on the main thread.
     */
    public static SpeechRecognizer createRecognizer(Context context, final InitListener listener) {
        final int code = SpeechUtility.getUtility() == null
                ? ERROR_ENGINE_INIT_FAIL : ERROR_COMPONENT_NOT_INSTALLED;
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onInit(code);
                }
            });
        }
        return new SpeechRecognizer();
    }

    /**
     * A null value removes the key; the key "params" with null clears them all.
     */
    public boolean setParameter(String key, String value) {
        if ("params".equals(key) && value == null) {
            params.clear();
        } else if (value == null) {
            params.remove(key);
        } else {
            params.put(key, value);
        }
        return true;
    }

    public int startListening(RecognizerListener listener) {
        return ERROR_COMPONENT_NOT_INSTALLED;
    }

    public void stopListening() {
    }

    public void cancel() {
    }

    public boolean destroy() {
        params.clear();
        return true;
    }
}
