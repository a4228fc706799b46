/*
 * login starts sign-in from an activity; release detaches its callback.
 */
package com.zalveren.miaolive.third.login;

import android.app.Activity;

public interface LoginPlatform {
    boolean login(Activity activity);

    void release();
}
