package com.zalveren.miaolive.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Process;

import com.zalveren.miaolive.AppHolder;

/**
 * Build, channel and package facts of the running app.
 */
public class AppUtils {

    /**
     * Package of the official app. Homepage-channel builds report it as their app code.
     */
    public static final String homepagePackage = "com.zalveren.miaolivezhibo";

    /**
     * Channel used when the manifest names none.
     */
    private static final String DEFAULT_CHANNEL = "official";

    private AppUtils() {
    }

    /**
     * The distribution channel from the manifest's UMENG_CHANNEL meta-data, or "official" when it
     * is not set.
     */
    public static String getUmengChannel(Context context) {
        Object channel = getMetaData(context, "UMENG_CHANNEL");
        return channel != null ? String.valueOf(channel) : DEFAULT_CHANNEL;
    }

    /**
     * The test channel "alpha" (any case) unlocks debug-only features.
     */
    public static boolean isDebugChannel(Context context) {
        return "alpha".equals(getUmengChannel(context).toLowerCase());
    }

    /**
     * True when this app is installed under the official package name.
     */
    public static boolean isOfficialApp() {
        return homepagePackage.equals(AppHolder.getInstance().getPackageName());
    }

    /**
     * The build's code from the manifest's BUILD_CODE meta-data, 0 when not set. It is added to a
     * platform's login code and sent to web pages as "type".
     */
    public static int getBuildCode() {
        Object code = getMetaData(AppHolder.getInstance(), "BUILD_CODE");
        return code instanceof Integer ? (Integer) code : 0;
    }

    public static String getVersionName(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName != null ? info.versionName : "";
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static int getVersionCode(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Ends this app's process.
     */
    public static void killProcess() {
        Process.killProcess(Process.myPid());
    }

    private static Object getMetaData(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            return metaData != null ? metaData.get(key) : null;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
