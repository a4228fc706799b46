package com.zalveren.miaolive.ui.fragment;

import static com.zalveren.miaolive.AppTestSupport.logIn;
import static com.zalveren.miaolive.AppTestSupport.nextStarted;
import static com.zalveren.miaolive.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zalveren.miaolive.manager.UserManager;
import com.zalveren.miaolive.net.BaseSocket;
import com.zalveren.miaolive.ui.activity.EditProfileActivity;
import com.zalveren.miaolive.ui.activity.HomeActivity;
import com.zalveren.miaolivezhibo.R;
import com.zalveren.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * The "me" tab of HomeActivity against the stand-in server: each entry as a user reaches it.
 */
@RunWith(RobolectricTestRunner.class)
public class MeTabTest {

    private StandInServer server;
    private ActivityController<HomeActivity> homeController;
    private HomeActivity home;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(0);
    }

    @After
    public void tearDown() {
        BaseSocket.getInstance().exitLogin();
        server.stop();
    }

    /** Logs in and opens the "me" tab of the home screen. */
    private View openMe(String uid, String password) {
        logIn(Robolectric.buildActivity(android.app.Activity.class).setup().get(), uid, password);
        homeController = Robolectric.buildActivity(HomeActivity.class).setup();
        home = homeController.get();
        home.findViewById(R.id.bottom_me_layout).performClick();
        waitFor(() -> home.findViewById(R.id.user_nick) != null && home.findViewById(R.id.user_nick).isShown());
        return home.findViewById(R.id.user_nick).getRootView();
    }

    @Test
    public void editNickname() {
        View me = openMe("dave", "dave123");
        assertEquals("Dave", ((TextView) me.findViewById(R.id.user_nick)).getText().toString());
        me.findViewById(R.id.edit_profile).performClick();
        EditProfileActivity edit = nextStarted(EditProfileActivity.class);
        edit.findViewById(R.id.nickname_layout).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        EditText editor = edit.findViewById(R.id.nick_editor);
        editor.setText("New Dave");
        assertEquals("NewDave", editor.getText().toString());
        homeController.pause();
        shadowOf(edit).clickMenuItem(R.id.save);
        waitFor(() -> "NewDave".equals(UserManager.getInstance().getUser().getNickname()));
        assertEquals("NewDave", ((TextView) edit.findViewById(R.id.nickname)).getText().toString());
        homeController.resume();
        assertEquals("NewDave", ((TextView) me.findViewById(R.id.user_nick)).getText().toString());
    }
}
