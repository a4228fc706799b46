package com.zalveren.miaolive;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.zalveren.miaolive.manager.LoginManager2;
import com.zalveren.miaolive.manager.UserManager;
import com.zalveren.miaolive.util.ClickThrottle;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * What the tests share: running the main looper while the app's requests answer, following the
 * activities the app starts, and logging in through LoginManager2 as the log-in screens do.
 */
public final class AppTestSupport {

    private AppTestSupport() {
    }

    /**
     * Starts a test as a new process would: the app's statics outlive a test in one JVM. Without
     * this, activities of earlier tests still receive events from the default EventBus, and
     * ClickThrottle, whose time outlives Robolectric's clock, drops the first taps. Call it
     * before each test that starts screens.
     */
    public static void resetProcessState() {
        ReflectionHelpers.setStaticField(ClickThrottle.class, "lastClickTime", 0L);
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        ReflectionHelpers.setStaticField(LoginManager2.class, "instance", null);
    }

    /**
     * Runs the main looper until the condition holds, for at most ten seconds. A condition that
     * throws (a view or adapter not there yet) counts as not holding until the time is up.
     */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                if (condition.getAsBoolean())
                    return;
            } catch (RuntimeException e) {
                if (System.currentTimeMillis() > end)
                    throw e;
            }
            if (System.currentTimeMillis() > end)
                fail("timed out waiting");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs the main looper for a while, so requests in flight answer. */
    public static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the launcher's splash ads and lets their five-second countdown run out. */
    public static void passSplash(FragmentActivity splash) {
        waitFor(() -> splash.getSupportFragmentManager().findFragmentByTag("splash_dialog") != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    }

    /** The next activity the app started, created and resumed; fails when it is of another class. */
    public static <T extends Activity> T nextStarted(Class<T> type) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no activity was started", intent);
        if (!type.getName().equals(intent.getComponent().getClassName()))
            fail("started " + intent.getComponent().getClassName() + ", not " + type.getName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Logs in with account and password (type 0) from the given screen, as the log-in screen does. */
    public static void logIn(Activity from, String uid, String password) {
        LoginManager2.getInstance(from).login2(uid, password, 0, false);
        waitFor(() -> UserManager.getInstance().getUser() != null && uid.equals(UserManager.getInstance().getUser().getUid()));
    }
}
