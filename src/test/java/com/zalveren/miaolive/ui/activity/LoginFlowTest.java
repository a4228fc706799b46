/*
 * Drives the start, log-in and log-out paths through real activities under Robolectric, against an
 * in-process StandInServer started fresh for each test. The saved-login store and the current user
 * are singletons that outlive a test, so setUp empties the store and logs out any leftover user
 * before each test runs. Tests either build a screen directly or follow the started-activity queue
 * with nextStarted, then enter text and click through the real views. Each test then checks the
 * current user, the saved log-in, the toasts shown and what the server recorded. tearDown closes
 * the socket login while the server is still up, and only then stops the server.
 */
package com.zalveren.miaolive.ui.activity;

import static com.zalveren.miaolive.AppTestSupport.resetProcessState;
import static com.zalveren.miaolive.AppTestSupport.logIn;
import static com.zalveren.miaolive.AppTestSupport.nextStarted;
import static com.zalveren.miaolive.AppTestSupport.passSplash;
import static com.zalveren.miaolive.AppTestSupport.settle;
import static com.zalveren.miaolive.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.api.Status;
import com.zalveren.miaolive.AppHolder;
import com.zalveren.miaolive.database.LocalDataStore;
import com.zalveren.miaolive.manager.LoginManager2;
import com.zalveren.miaolive.manager.UserManager;
import com.zalveren.miaolive.model.User;
import com.zalveren.miaolive.net.BaseSocket;
import com.zalveren.miaolive.ui.fragment.ByLetterDialogFragment;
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
import org.robolectric.shadows.ShadowToast;

/**
 * The start and logging in and out as a user does: the launcher, the log-in screens against the
 * stand-in server, the saved log-in, log-out from the settings, a frozen account and the
 * third-party buttons, whose stand-ins never sign in.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginFlowTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(0);
        resetProcessState();
        LocalDataStore store = LocalDataStore.getInstance(AppHolder.getInstance());
        // Deletes the newest saved log-in and asks again until getLastLogin returns null. This way
        // the splash screen's saved-login path cannot pick up an account that an earlier test left
        // behind.
        for (User u = store.getLastLogin(); u != null; u = store.getLastLogin())
            store.deleteLogin(u.getIdx());
        // A user still set from an earlier test would let the getUser checks pass before any
        // log-in, so that user is logged out first.
        if (UserManager.getInstance().getUser() != null)
            LoginManager2.getInstance(null).logout(false);
    }

    @After
    public void tearDown() {
        // exitLogin runs first, while the server is still listening, and the server is stopped
        // after it.
        BaseSocket.getInstance().exitLogin();
        server.stop();
    }

    /**
     * Builds the account screen and runs it through its full setup with the login_type extra. The
     * tests use 0 for account and password, and 5 for the number log-in, which hides the register
     * button.
     */
    private static Login9158Activity accountScreen(int loginType) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Login9158Activity.class);
        return Robolectric.buildActivity(Login9158Activity.class, intent.putExtra("login_type", loginType)).setup().get();
    }

    /**
     * Fills both fields before clicking. The login button stays disabled until both fields hold
     * text, as loginButtonWaitsForBothFields checks.
     */
    private static void submit(Login9158Activity screen, String account, String password) {
        ((TextView) screen.findViewById(R.id.username)).setText(account);
        ((TextView) screen.findViewById(R.id.password)).setText(password);
        screen.findViewById(R.id.login).performClick();
    }

    @Test
    public void launcherWithoutSavedLoginOpensTheLoginScreen() {
        // setUp has emptied the store, so the splash has no saved log-in to try. Passing it must
        // finish the splash and open the log-in chooser.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        passSplash(splash);
        LoginActivityNew login = nextStarted(LoginActivityNew.class);
        assertTrue(splash.isFinishing());
        assertEquals(View.VISIBLE, login.findViewById(R.id.bt_login_qq).getVisibility());

        // From the chooser, the account entry opens Login9158Activity. Its title and its visible
        // register button show that it is in the default account mode.
        login.findViewById(R.id.login_9158).performClick();
        Login9158Activity account = nextStarted(Login9158Activity.class);
        assertEquals(account.getString(R.string.login_9158), account.getSupportActionBar().getTitle());
        assertEquals(View.VISIBLE, account.findViewById(R.id.register).getVisibility());
    }

    @Test
    public void loginButtonWaitsForBothFields() {
        Login9158Activity screen = accountScreen(0);
        View login = screen.findViewById(R.id.login);
        // The button starts off. Filling only the account leaves it off, and it turns on only once
        // the password is filled as well.
        assertFalse(login.isEnabled());
        ((TextView) screen.findViewById(R.id.username)).setText("alice");
        assertFalse(login.isEnabled());
        ((TextView) screen.findViewById(R.id.password)).setText("alice123");
        assertTrue(login.isEnabled());
    }

    @Test
    public void accountAndPasswordLogInToHome() {
        Login9158Activity screen = accountScreen(0);
        submit(screen, "alice", "alice123");
        // The log-in answer arrives asynchronously from the server, so the test waits for the user
        // to be set before it looks for the home screen.
        waitFor(() -> UserManager.getInstance().getUser() != null);

        HomeActivity home = nextStarted(HomeActivity.class);
        assertFalse(home.isFinishing());
        assertTrue(screen.isFinishing());
        assertEquals("Alice", UserManager.getInstance().getUser().getNickname());
        // A successful log-in is saved under the account's uid. The splash's saved-login path
        // later reads this entry back.
        assertEquals("alice", LocalDataStore.getInstance(screen).getLastLogin().getUid());
        // the push token the XG receiver got reaches the room server
        waitFor(() -> server.getState().pushToken(10001) != null);
    }

    @Test
    public void dragonNumberLogsInThroughTheServer() {
        // Login type 5 hides the register button. The same type is stored with the saved log-in,
        // and the test reads it back through getLoginType.
        Login9158Activity screen = accountScreen(5);
        assertEquals(View.GONE, screen.findViewById(R.id.register).getVisibility());
        submit(screen, "bob", "bob123");
        waitFor(() -> UserManager.getInstance().getUser() != null);
        // 10002 is the idx the server holds for the account used here.
        assertEquals(10002, UserManager.getInstance().getUser().getIdx());
        assertEquals(5, LocalDataStore.getInstance(screen).getLastLogin().getLoginType());
        nextStarted(HomeActivity.class);
    }

    @Test
    public void wrongPasswordShowsTheFailureAndStays() {
        Login9158Activity screen = accountScreen(0);
        submit(screen, "alice", "nope");
        // The refusal arrives as a toast carrying the server's text. The screen stays open, no
        // activity is started and no user is set.
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("wrong account or password", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertNull(UserManager.getInstance().getUser());

        // a phone number typed as the account is no account either
        String refused = ShadowToast.getTextOfLatestToast();
        // The toast is reset so that the next wait passes only on a new toast, not on the one
        // already showing.
        ShadowToast.reset();
        submit(screen, "13800138000", "alice123");
        waitFor(() -> ShadowToast.getLatestToast() != null);
        // The text is compared with the first refusal rather than with a literal. Both refusals
        // must therefore read the same.
        assertEquals(refused, ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void frozenAccountShowsTheAppealNotice() {
        // The account is frozen on the server before submitting, so the log-in answer takes the
        // frozen path instead of setting a user.
        server.getState().user(10003).frozen = true;
        Login9158Activity screen = accountScreen(0);
        submit(screen, "carol", "carol123");
        // The notice is a dialog fragment found by its tag. Its content is filled in later, so the
        // test waits for the text separately.
        waitFor(() -> screen.getSupportFragmentManager().findFragmentByTag("dialog_by_letter_fragment") != null);
        DialogFragment notice = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("dialog_by_letter_fragment");
        TextView content = notice.getDialog().findViewById(R.id.bl_content);
        // The content must carry the service contact and the account's idx, 10003. Meanwhile no
        // user is set and the screen stays open.
        waitFor(() -> content.getText().toString().contains("miaolive_service"));
        assertTrue(content.getText().toString().contains("10003"));
        assertNull(UserManager.getInstance().getUser());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void savedLoginLogsInAgainFromTheLauncher() {
        // A bare Activity is enough as the context for logIn. The log-in made here creates the
        // saved entry that the splash will find later.
        Activity first = Robolectric.buildActivity(Activity.class).setup().get();
        logIn(first, "dave", "dave123");
        // Activities started by the first log-in are cleared, so nextStarted below sees only what
        // the splash starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // The splash must log in again from the saved entry, so logout(false) here is expected to
        // leave that entry in the store.
        LoginManager2.getInstance(first).logout(false);

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        passSplash(splash);
        waitFor(() -> UserManager.getInstance().getUser() != null);
        assertEquals("dave", UserManager.getInstance().getUser().getUid());
        nextStarted(HomeActivity.class);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void savedLoginWithAChangedPasswordIsDroppedAndOpensTheLoginScreen() {
        Activity first = Robolectric.buildActivity(Activity.class).setup().get();
        logIn(first, "dave", "dave123");
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // Only the socket login is closed here, with no logout. The password is then changed on
        // the server, so the saved credentials no longer match.
        BaseSocket.getInstance().exitLogin();
        server.getState().user(10004).password = "changed";

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        passSplash(splash);
        // The splash finishing marks the end of the failed retry. By then the refusal toast has
        // shown, the saved entry is gone and the chooser has been started.
        waitFor(splash::isFinishing);
        assertEquals("wrong account or password", ShadowToast.getTextOfLatestToast());
        assertNull(LocalDataStore.getInstance(splash).getLastLogin());
        nextStarted(LoginActivityNew.class);
    }

    @Test
    public void frozenSavedAccountShowsTheNoticeAndOpensTheLoginScreen() {
        Activity first = Robolectric.buildActivity(Activity.class).setup().get();
        logIn(first, "bob", "bob123");
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        LoginManager2.getInstance(first).logout(false);
        // The account is frozen after the log-in, so the saved entry exists but the splash's retry
        // runs into the frozen path.
        server.getState().user(10002).frozen = true;

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        passSplash(splash);
        waitFor(() -> splash.getSupportFragmentManager().findFragmentByTag("dialog_by_letter_fragment") != null);
        DialogFragment notice = (DialogFragment) splash.getSupportFragmentManager().findFragmentByTag("dialog_by_letter_fragment");
        TextView content = notice.getDialog().findViewById(R.id.bl_content);
        waitFor(() -> content.getText().toString().contains("10002"));
        // The saved log-in is already dropped while the notice shows, before the user acknowledges
        // it.
        assertNull(LocalDataStore.getInstance(splash).getLastLogin());

        // Acknowledging the notice is what starts the chooser and finishes the splash. Until then
        // the splash stays.
        notice.getDialog().findViewById(R.id.bl_know).performClick();
        settle(0);
        nextStarted(LoginActivityNew.class);
        assertTrue(splash.isFinishing());
        assertNull(UserManager.getInstance().getUser());
    }

    @Test
    public void frozenNoticeTornDownBeforeItsContactAnswerStartsNothing() {
        Activity first = Robolectric.buildActivity(Activity.class).setup().get();
        logIn(first, "bob", "bob123");
        LoginManager2.getInstance(first).logout(false);
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        server.getState().user(10002).frozen = true;

        // the system tears the splash down as soon as the notice shows, before its contact answer
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        // When the notice's view is created, this callback posts the teardown to the main looper.
        // The splash is therefore destroyed right after the notice appears, before any later
        // answer about the contact arrives.
        splash.get().getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentViewCreated(FragmentManager fm, Fragment f, View v, Bundle savedInstanceState) {
                if (f instanceof ByLetterDialogFragment)
                    new Handler(Looper.getMainLooper()).post(() -> splash.pause().stop().destroy());
            }
        }, false);
        passSplash(splash.get());
        // After the splash is destroyed, settle(1000) runs before the check. No late answer may
        // start an activity from the destroyed screen.
        waitFor(() -> splash.get().isDestroyed());
        settle(1000);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void logoutFromTheSettingsReturnsToTheLoginScreen() {
        Activity first = Robolectric.buildActivity(Activity.class).setup().get();
        logIn(first, "erin", "erin123");
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();

        // Logout first asks for confirmation through a dialog fragment tagged
        // LogoutDialogFragment. Only its positive button goes on to log out.
        settings.findViewById(R.id.logout).performClick();
        settle(0);
        DialogFragment confirm = (DialogFragment) settings.getSupportFragmentManager().findFragmentByTag("LogoutDialogFragment");
        ((AlertDialog) confirm.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle(0);

        // A confirmed logout clears the user and deletes the saved log-in, which logout(false) in
        // the other tests keeps. It also leaves idx 10005 disconnected on the server.
        nextStarted(LoginActivityNew.class);
        assertTrue(settings.isFinishing());
        assertNull(UserManager.getInstance().getUser());
        assertNull(LocalDataStore.getInstance(settings).getLastLogin());
        assertFalse(server.getState().isConnected(10005));
    }

    @Test
    public void thirdPartyButtonsEndInTheirFailure() {
        LoginActivityNew login = Robolectric.buildActivity(LoginActivityNew.class).setup().get();
        // A failed sign-in ends in onFailure's long toast; QQ's carries QqLogin's "code:message".
        login.findViewById(R.id.bt_login_qq).performClick();
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
        // The pattern is an optional minus, digits, a colon and at least one more character, which
        // is the code:message shape of QQ's failure text.
        assertTrue(ShadowToast.getTextOfLatestToast().matches("-?\\d+:.+"));
        login.findViewById(R.id.bt_login_wechat).performClick();
        assertEquals(login.getString(R.string.register_weixin_fail), ShadowToast.getTextOfLatestToast());
        login.findViewById(R.id.bt_login_twitter).performClick();
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
        // Twitter's long toast must be a failure text other than the cancel message.
        assertFalse(login.getString(R.string.auth_canceled).equals(ShadowToast.getTextOfLatestToast()));

        // Facebook and Google open their sign-in screens; the user comes back without signing in
        login.findViewById(R.id.bt_login_facebook).performClick();
        // Facebook starts its sign-in for a result. Answering that start with RESULT_CANCELED and
        // no data must show the cancel message.
        Intent facebook = shadowOf(login).getNextStartedActivityForResult().intent;
        shadowOf(login).receiveResult(facebook, Activity.RESULT_CANCELED, null);
        assertEquals(login.getString(R.string.auth_canceled), ShadowToast.getTextOfLatestToast());
        // Google's sign-in screen gives back its cancelled status, or no data when left at once
        login.findViewById(R.id.bt_login_google).performClick();
        Intent google = shadowOf(login).getNextStartedActivityForResult().intent;
        // The toast is reset before each Google result, so each assertion sees only the toast that
        // result produced.
        ShadowToast.reset();
        shadowOf(login).receiveResult(google, Activity.RESULT_CANCELED,
                new Intent().putExtra("googleSignInStatus", new Status(GoogleSignInStatusCodes.SIGN_IN_CANCELLED)));
        assertEquals(login.getString(R.string.auth_canceled), ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        shadowOf(login).receiveResult(google, Activity.RESULT_CANCELED, null);
        assertEquals(login.getString(R.string.auth_canceled), ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());

        // The older LoginActivity has its own weibo button, whose failure toast begins with "Auth
        // exception". After all these buttons, no user is set.
        LoginActivity older = Robolectric.buildActivity(LoginActivity.class).setup().get();
        older.findViewById(R.id.bt_login_weibo).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Auth exception"));
        assertNull(UserManager.getInstance().getUser());
    }
}
