package com.zalveren.miaolive.model;

/**
 * Asks the pay server for the app's Google Play public key.
 */
public class GetGoogleKey extends Request {
    private String packagename;

    public void setPackagename(String packagename) {
        this.packagename = packagename;
    }
}
