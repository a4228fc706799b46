package com.iflytek.cloud;

/**
 * Stand-in for the iFlytek MSC speech SDK's InitListener, which is not served: told whether a recognizer could start (code 0).
 */
public interface InitListener {
    void onInit(int code);
}
