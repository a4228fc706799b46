package com.zalveren.standin;

import android.content.Context;

import com.facebook.internal.AttributionIdentifiers;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for Google Play services' advertising-id service, which Robolectric does not serve:
 * the Facebook SDK's install ping (AppEventsLogger.activateApp in AppHolder) would wait for it on
 * an AsyncTask thread forever, one thread per test, until the AsyncTask pool is full and no
 * AsyncTask runs. As on a device without Play services, there is no advertising id.
 */
@Implements(value = AttributionIdentifiers.class, isInAndroidSdk = false)
public class ShadowAttributionIdentifiers {

    @Implementation
    protected static AttributionIdentifiers getAndroidIdViaService(Context context) {
        return null;
    }
}
