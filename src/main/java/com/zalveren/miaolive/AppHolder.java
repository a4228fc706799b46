/*
 * Acts as the process-wide application object. onCreate publishes the instance through
 * getInstance, starts location, speech, image loading, social-SDK event logging and crash
 * handling, and reads the build channel to switch modes. The rest is shared mutable state that
 * other code reads and writes through plain getters and setters: the follow record, splash ad, VIP
 * expiry, visibility and background flags, and the activity tracker behind getCurrentActivity.
 */
package com.zalveren.miaolive;

import android.app.Activity;
import android.support.multidex.MultiDexApplication;

import com.analytics.core.EventTracker;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.iflytek.cloud.SpeechUtility;
import com.zalveren.miaolive.model.Follow;
import com.zalveren.miaolive.model.SplashAd;
import com.zalveren.miaolive.model.VIPExpired;
import com.zalveren.miaolive.util.AppUtils;
import com.zalveren.miaolive.util.CrashHandler;
import com.zalveren.miaolive.util.LocationHelper;
import com.zalveren.miaolivezhibo.R;

/**
 * Global application holder
 */
public class AppHolder extends MultiDexApplication {

    /**
     * Set in onCreate, so getInstance returns null until the framework has created the
     * application.
     */
    private static AppHolder sInstance;
    public boolean enabled = true;
    public boolean debug;
    public boolean isHomepageMode = false;
    private boolean firstRun = true;
    private boolean adShown;


    public static AppHolder getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before any setup below, so code reached from that setup that calls getInstance
        // already gets this object.
        sInstance = this;
        LocationHelper.startLocation(this);
        // Downsampling lets the image pipeline decode large images at a reduced size; the config
        // has to be built before Fresco.initialize receives it.
        ImagePipelineConfig config = ImagePipelineConfig.newBuilder(this).setDownsampleEnabled(true).build();
        SpeechUtility.createUtility(this, "appid=" + getString(R.string.app_id));
        Fresco.initialize(this, config);

        FacebookSdk.sdkInitialize(getApplicationContext());
        AppEventsLogger.activateApp(this);

        // The channel decides the build flavour behaviour
        if ("alpha".equals(AppUtils.getUmengChannel(this).toLowerCase())) {

            EventTracker.setEnabled(false);
        }
        // The channel is lower-cased before comparison, so "HomePage" or "HOMEPAGE" also turns on
        // homepage mode.
        if ("homepage".equals(AppUtils.getUmengChannel(this).toLowerCase())) {
            isHomepageMode = true;
        }

        CrashHandler.getInstance().init(getApplicationContext());
        // Registering the tracker for lifecycle callbacks is what lets getCurrentActivity report
        // an activity; before this point that method returns null.
        activityTracker = new ActivityTracker();
        registerActivityLifecycleCallbacks(activityTracker);
    }

    private Follow follow;
    private boolean initDone;

    public Follow getFollow() {
        return follow;
    }

    public boolean isInitDone() {
        return initDone;
    }

    public void setInitDone(boolean initDone) {
        this.initDone = initDone;
    }

    public void setFollow(Follow follow) {
        this.follow = follow;
        // Storing any follow record latches followed to true; only setFollowed can clear it again.
        if (!followed) {
            followed = true;
        }
    }

    private boolean background;

    public boolean isBackground() {
        return background;
    }

    public void setBackground(boolean background) {
        this.background = background;
    }

    private SplashAd splashAd;
    private boolean visible;

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public SplashAd getSplashAd() {
        return splashAd;
    }

    public void setSplashAd(SplashAd splashAd) {
        this.splashAd = splashAd;
    }

    private VIPExpired vipExpired;
    private ActivityTracker activityTracker;

    public VIPExpired getVipExpired() {
        return vipExpired;
    }

    public void setVipExpired(VIPExpired vipExpired) {
        this.vipExpired = vipExpired;
    }

    public Activity getCurrentActivity() {
        return activityTracker == null ? null : activityTracker.getCurrentActivity();
    }

    private boolean followed;

    public boolean isFollowed() {
        return followed;
    }

    public void setFollowed(boolean followed) {
        this.followed = followed;
    }

    public boolean isAdShown() {
        return adShown;
    }

    public void setAdShown(boolean adShown) {
        this.adShown = adShown;
    }
}
