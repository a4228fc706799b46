package com.zalveren.miaolive.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.provider.Settings;

/**
 * Screen sizes, unit conversion and the device facts sent with requests.
 */
public class DisplayUtils {

    private DisplayUtils() {
    }

    /**
     * dp to pixels, rounded to the nearest pixel. For example 10 dp at density 2 gives 20.
     */
    public static int dp2px(Context context, float dp) {
        return (int) (dp * getDensity(context) + 0.5f);
    }

    /**
     * Same as {@link #dp2px(Context, float)}.
     */
    public static int dpToPx(Context context, float dp) {
        return dp2px(context, dp);
    }

    /**
     * Same as {@link #dp2px(Context, float)}.
     */
    public static int dip2px(Context context, float dp) {
        return dp2px(context, dp);
    }

    /**
     * Same as {@link #dp2px(Context, float)}.
     */
    public static int dipToPx(Context context, float dp) {
        return dp2px(context, dp);
    }

    public static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static float getScreenWidthDp(Context context) {
        return getScreenWidth(context) / getDensity(context);
    }

    /**
     * The system status bar height in pixels, or 0 when the system names none.
     */
    public static int getStatusBarHeight(Context context) {
        Resources resources = context.getResources();
        int id = resources.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }

    /**
     * True on large and extra large screens.
     */
    public static boolean isTablet() {
        int size = Resources.getSystem().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * The device's Android ID, or "" when the system gives none.
     */
    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id != null ? id : "";
    }

    /**
     * Names the app, its version and the device, e.g.
     * "com.zalveren.miaolivezhibo/1.0 (Android 9; Pixel 3)".
     */
    public static String getUserAgent(Context context) {
        return context.getPackageName() + "/" + AppUtils.getVersionName(context)
                + " (Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
    }
}
