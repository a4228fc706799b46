package com.android.moblie.zmxy.antgroup.creditsdk.app;

import android.os.Bundle;

/**
 * Stand-in for the Zhima credit SDK's ICreditListener, which is not served: receives the outcome
 * of a credit verification.
 */
public interface ICreditListener {
    void onComplete(Bundle bundle);

    void onError(Bundle bundle);

    void onCancel();
}
