package com.tencent.tauth;

/**
 * Stand-in for the Tencent QQ open SDK's IUiListener, which is not served: receives the outcome
 * of a QQ login or share.
 */
public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
