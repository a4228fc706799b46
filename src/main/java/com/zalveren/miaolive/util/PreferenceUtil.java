/*
 * Static helpers that read and write typed values in the app's default SharedPreferences. Reads
 * use a lazily cached SharedPreferences instance. Writes share one cached Editor across every put
 * call and commit each change synchronously.
 */
package com.zalveren.miaolive.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PreferenceUtil {

    private static SharedPreferences prefs = null;
    private static SharedPreferences.Editor editor = null;

    private PreferenceUtil() {
    }

    private static SharedPreferences getPrefs(Context context) {
        // Double-checked lazy creation. The first context passed in decides the instance, and
        // later contexts are ignored.
        if (prefs == null) {
            synchronized (PreferenceUtil.class) {
                if (prefs == null) {
                    prefs = PreferenceManager.getDefaultSharedPreferences(context);
                }
            }
        }
        return prefs;
    }

    private static SharedPreferences.Editor getEditor(Context context) {
        // Created on first write and reused by every later put, without a lock.
        if (editor == null) {
            editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        }
        return editor;
    }

    public static String getString(Context context, String key, String def) {
        SharedPreferences prefs = getPrefs(context);
        return prefs.getString(key, def);
    }

    public static void putString(Context context, String key, String value) {
        // commit writes synchronously and reports success, but the result is not used here. The
        // same pattern applies to every put method below.
        getEditor(context).putString(key, value).commit();
    }

    public static int getInt(Context context, String key, int def) {
        SharedPreferences prefs = getPrefs(context);
        return prefs.getInt(key, def);
    }

    public static void putInt(Context context, String key, int value) {
        getEditor(context).putInt(key, value).commit();
    }

    public static boolean getBoolean(Context context, String key, boolean def) {
        SharedPreferences prefs = getPrefs(context);
        return prefs.getBoolean(key, def);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        getEditor(context).putBoolean(key, value).commit();
    }

    public static long getLong(Context context, String key, long def) {
        SharedPreferences prefs = getPrefs(context);
        return prefs.getLong(key, def);
    }

    public static void putLong(Context context, String key, long value) {
        getEditor(context).putLong(key, value).commit();
    }

}
