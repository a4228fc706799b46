/*
 * Robolectric tests of SplashActivity's ad dialog, fed by the ads the StandInServer returns. setUp
 * deletes every saved log-in, so the splash goes on to LoginActivityNew unless a test logs in
 * first. Each test acts on the "splash_dialog" fragment by tapping an ad, pressing skip, or
 * letting the countdown run out in the background or after destroy. Afterwards it idles the main
 * looper for 5 seconds to show that nothing else starts. tearDown exits the socket log-in, stops
 * the server and removes the current user's saved log-in.
 */
package com.zalveren.miaolive.ui.activity;

import static com.zalveren.miaolive.AppTestSupport.logIn;
import static com.zalveren.miaolive.AppTestSupport.nextStarted;
import static com.zalveren.miaolive.AppTestSupport.resetProcessState;
import static com.zalveren.miaolive.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.zalveren.miaolive.database.LocalDataStore;
import com.zalveren.miaolive.manager.LoginManager2;
import com.zalveren.miaolive.manager.UserManager;
import com.zalveren.miaolive.model.Follow;
import com.zalveren.miaolive.model.User;
import com.zalveren.miaolive.net.BaseSocket;
import com.zalveren.miaolivezhibo.R;
import com.zalveren.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/**
 * The launcher's splash ads (/Living/GetAD from the stand-in server): a tap on an ad goes on with
 * the saved log-in and the home screen opens that ad's room; skip goes on at once.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashAdTest {

    private StandInServer server;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        resetProcessState();
        server = StandInServer.start(0);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocalDataStore store = LocalDataStore.getInstance(app);
        // Each pass deletes the log-in getLastLogin returned, until none is left. This only ends
        // if deleteLogin removes exactly that entry.
        for (User u = store.getLastLogin(); u != null; u = store.getLastLogin())
            store.deleteLogin(u.getIdx());
    }

    @After
    public void tearDown() {
        BaseSocket.getInstance().exitLogin();
        server.stop();
        User user = UserManager.getInstance().getUser();
        // No user is set when a test never got past the log-in screen, as in the skip and
        // countdown tests.
        if (user != null)
            LocalDataStore.getInstance(app).deleteLogin(user.getIdx());
    }

    private static DialogFragment splashDialog(SplashActivity splash) {
        // The dialog fragment is added after setup returns, so it is polled for.
        waitFor(() -> splash.getSupportFragmentManager().findFragmentByTag("splash_dialog") != null);
        return (DialogFragment) splash.getSupportFragmentManager().findFragmentByTag("splash_dialog");
    }

    @Test
    public void tappingAnAdLogsInAndOpensItsRoomFromHome() {
        Activity first = Robolectric.buildActivity(Activity.class).setup().get();
        logIn(first, "dave", "dave123");
        // Logging out with false leaves a saved log-in. The test later waits for a user to appear
        // without entering any credentials.
        LoginManager2.getInstance(first).logout(false);
        shadowOf(app).clearNextStartedActivities();

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ViewGroup banner = splashDialog(splash).getDialog().findViewById(R.id.splash_ad);
        ViewPager pager = (ViewPager) banner.getChildAt(0);
        // The server returns two ads, and the second is Alice's room.
        assertEquals(2, pager.getAdapter().getCount());
        // the user swipes to the second ad, Alice's room, and taps it
        pager.setCurrentItem(1, false);
        // A down and an up at the same point, 10 ms apart, make a tap rather than a swipe. The
        // arguments are downTime, eventTime, action, x, y and metaState.
        pager.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 50, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 50, 50, 0));

        waitFor(() -> UserManager.getInstance().getUser() != null);
        // Home opens first, and the room is started after it, from the home screen.
        nextStarted(HomeActivity.class);
        assertTrue(splash.isFinishing());
        Intent room = shadowOf(app).getNextStartedActivity();
        assertEquals(RoomActivity.class.getName(), room.getComponent().getClassName());
        Follow follow = (Follow) room.getSerializableExtra("enter_room");
        assertEquals(10001, follow.getRoomId());
        assertEquals(10001, follow.getUserIdx());
        // the splash countdown stops with its dialog, and the start does not run a second time
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void skipGoesOnAtOnce() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        splashDialog(splash).getDialog().findViewById(R.id.skip_layout).performClick();
        // With no saved log-in, skip goes straight to the log-in screen.
        assertEquals(LoginActivityNew.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void countdownEndingInTheBackgroundGoesOnAndATornDownSplashStartsNothing() {
        ActivityController<SplashActivity> hidden = Robolectric.buildActivity(SplashActivity.class).setup();
        splashDialog(hidden.get());
        // Paused and stopped but not destroyed: the countdown still runs out and the splash goes
        // on.
        hidden.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(LoginActivityNew.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        ActivityController<SplashActivity> torn = Robolectric.buildActivity(SplashActivity.class).setup();
        splashDialog(torn.get());
        // After destroy, the countdown must start nothing, so no intent follows.
        torn.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
