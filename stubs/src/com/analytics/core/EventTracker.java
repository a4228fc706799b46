package com.analytics.core;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Stand-in for the analytics SDK, which is not served (the code also names it
 * com.analytics.agent/event/tracker/tracking.EventTracker, com.stats.agent.StatsAgent and the
 * obfuscated com.c.b.b_2; every caller now points here). Nothing is sent anywhere: while enabled,
 * page visits and events are written to the log.
 */
public class EventTracker {
    private static final String TAG = "EventTracker";
    private static volatile boolean enabled = true;

    public static void setEnabled(boolean enabled) {
        EventTracker.enabled = enabled;
    }

    /** A page of the app came to the front. */
    public static void onResume(Context context) {
        if (enabled) {
            Log.d(TAG, "resume " + context.getClass().getSimpleName());
        }
    }

    /** A page of the app left the front. */
    public static void onPause(Context context) {
        if (enabled) {
            Log.d(TAG, "pause " + context.getClass().getSimpleName());
        }
    }

    public static void onEvent(Context context, String eventId) {
        if (enabled) {
            Log.d(TAG, "event " + eventId);
        }
    }

    public static void onEvent(Context context, String eventId, Map<String, String> params) {
        if (enabled) {
            Log.d(TAG, "event " + eventId + " " + params);
        }
    }
}
