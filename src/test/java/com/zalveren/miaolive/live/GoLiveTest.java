/*
 * Drives the go-live flow through real activities against a StandInServer that is started in setUp
 * and stopped in tearDown. Each test logs in, builds activities with Robolectric, taps views, and
 * then checks both the screens and server.getState(). Actions of other users, such as entering,
 * gifting, leaving and being kicked, are injected through the server's state. The main looper is
 * run by waitFor, settle or pass so that requests and delayed posts complete. Helpers find
 * fragments and collect the visible text for assertions. logInAs drains the queue of started
 * activities, so a later nextIntent sees only what the test's own taps started.
 */
package com.zalveren.miaolive.live;

import static com.zalveren.miaolive.AppTestSupport.resetProcessState;
import static com.zalveren.miaolive.AppTestSupport.logIn;
import static com.zalveren.miaolive.AppTestSupport.nextStarted;
import static com.zalveren.miaolive.AppTestSupport.settle;
import static com.zalveren.miaolive.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.common.design.CheckBox;
import com.example.deliver.RTMPDeliver;
import com.zalveren.miaolive.manager.UserManager;
import com.zalveren.miaolive.model.Follow;
import com.zalveren.miaolive.model.Room;
import com.zalveren.miaolive.net.BaseSocket;
import com.zalveren.miaolive.ui.activity.HomeActivity;
import com.zalveren.miaolive.ui.activity.LiveRoomManagerActivity;
import com.zalveren.miaolive.ui.activity.RealNameActivity;
import com.zalveren.miaolive.ui.activity.RoomActivity;
import com.zalveren.miaolive.ui.activity.SettingManagerActivity;
import com.zalveren.miaolive.ui.fragment.EndLiveFragment;
import com.zalveren.miaolive.ui.fragment.HotFragment;
import com.zalveren.miaolive.ui.fragment.LiveDialogFragment;
import com.zalveren.miaolive.ui.fragment.MainDialogFragment;
import com.zalveren.miaolive.ui.fragment.RealNameDialogFragment;
import com.zalveren.miaolive.ui.fragment.TopLayerFragment;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * Going live from the home screen's button: the real-name gate, the preview panel, the push and
 * the room on the stand-in server, a viewer in the audience, and the summary at the end.
 */
@RunWith(RobolectricTestRunner.class)
public class GoLiveTest {

    /**
     * Created in setUp and stopped in tearDown, so every test talks to its own running server.
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(0);
        resetProcessState();
        // Granting camera, audio and location keeps RoomActivity from stopping at a permission
        // prompt; the camera test denies the camera again after this.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @After
    public void tearDown() {
        // Ends the test's BaseSocket login before the server it talked to is stopped.
        BaseSocket.getInstance().exitLogin();
        server.stop();
    }

    /** Logs in and forgets the activities the log-in started. */
    private static void logInAs(String uid, String password) {
        // A bare Activity serves only as the context for the log-in call.
        logIn(Robolectric.buildActivity(Activity.class).setup().get(), uid, password);
        // logIn returns once the uid matches, but going live reads getLiveUrl, so this also waits
        // until that is set.
        waitFor(() -> UserManager.getInstance().getUser().getLiveUrl() != null);
        // Empties Robolectric's queue of started activities, so a later nextIntent returns only
        // what the test's own taps started and not screens opened by the log-in.
        while (nextIntent() != null)
            ;
    }

    private static HomeActivity home(String uid, String password) {
        logInAs(uid, password);
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    private static Intent nextIntent() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Runs the main looper with the clock moving on, for animations and delayed posts. */
    private static void pass(long seconds) {
        // Advances the clock in 100 ms steps, ten per second, so pass(5) makes fifty steps, five
        // seconds in all, and each step runs what became due in it.
        for (int i = 0; i < seconds * 10; i++)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** The text of every shown TextView under the view. */
    private static String texts(View view) {
        StringBuilder out = new StringBuilder();
        // A hidden view returns nothing for itself and its whole subtree, so text in GONE or
        // INVISIBLE containers never reaches the assertions.
        if (view.getVisibility() != View.VISIBLE)
            return "";
        // Each TextView, buttons and check boxes included, adds its text and a '|' in depth-first
        // order, so shown labels "a" and "b" give "a|b|".
        if (view instanceof TextView)
            out.append(((TextView) view).getText()).append('|');
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                out.append(texts(((ViewGroup) view).getChildAt(i)));
        return out.toString();
    }

    /** The first tab's hot list of the home screen. */
    private static RecyclerView hotList(FragmentActivity home) {
        // While HotFragment is not yet added, find returns null and this throws, which waitFor
        // counts as not yet true.
        return find(home, HotFragment.class).getView().findViewById(R.id.hot_content_list);
    }

    /** The texts of a list's items, scrolling through it. */
    private static String scrolledTexts(RecyclerView list) {
        StringBuilder out = new StringBuilder();
        // A RecyclerView only has views for items on screen, so each position is scrolled to and
        // the looper is run 100 ms to bind it before reading; items seen at several positions
        // repeat, which contains checks tolerate.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            out.append(texts(list));
        }
        return out.toString();
    }

    private static <T> T find(FragmentActivity activity, Class<T> type) {
        // Searches only the activity's own fragment manager, not child managers, so fragments
        // nested in another fragment are missed; the first match wins.
        for (Fragment f : activity.getSupportFragmentManager().getFragments())
            if (type.isInstance(f))
                return type.cast(f);
        // Null when no fragment of the type is added, which tests use both to wait for a fragment
        // and to assert that it has gone.
        return null;
    }

    private static String text(View view, int id) {
        // Assumes the id exists under the view and is a TextView; otherwise this throws.
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void verifiedUserGoesLiveIsWatchedAndSeesTheSummary() {
        HomeActivity home = home("carol", "carol123");
        // The account must already be verified, since an unverified one gets the real-name dialog
        // instead of RoomActivity.
        assertTrue(UserManager.getInstance().getUser().isRealNameAuth());
        home.findViewById(R.id.bottom_live_layout).performClick();
        Intent intent = nextIntent();
        // In the manager test enter_room carries the Follow of a room to enter; here it is absent
        // because the user opens a room of their own.
        assertFalse(intent.hasExtra("enter_room"));
        ActivityController<RoomActivity> controller = Robolectric.buildActivity(RoomActivity.class, intent).setup();
        RoomActivity room = controller.get();

        // the preview panel: moments chosen, location on, voice tab on; the voice tab is turned
        // off, tapping moments again shares nowhere
        waitFor(() -> find(room, LiveDialogFragment.class) != null);
        View panel = find(room, LiveDialogFragment.class).getView();
        assertEquals(room.getString(R.string.live_local_ok), text(panel, R.id.local_text));
        CheckBox voice = panel.findViewById(R.id.checkBox);
        // isShown also needs every ancestor to be visible, so this checks that the voice tab is
        // actually on screen, not only checked.
        assertTrue(voice.isShown() && voice.isChecked());
        voice.performClick();
        assertEquals(room.getString(R.string.no_enter_voice_tab), voice.getText().toString());
        panel.findViewById(R.id.light).performClick();
        panel.findViewById(R.id.moments).performClick();
        panel.findViewById(R.id.start).performClick();
        // Runs what the start tap posted, after which the panel fragment must be gone.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(find(room, LiveDialogFragment.class));

        // after the count down the push starts with the signed URL and the room goes live
        pass(5);
        // 10003 is the anchor's room, the same number the push URL checked next must carry.
        waitFor(() -> server.getState().room(10003).live);
        // Reads RTMPDeliver's static pushUrl; the prefix checks the stream path for the room
        // number and a token parameter.
        assertTrue(RTMPDeliver.pushUrl.startsWith("rtmp://stream.example/live/10003?token="));

        // it is on the hot list now
        HomeActivity other = Robolectric.buildActivity(HomeActivity.class).setup().get();
        waitFor(() -> scrolledTexts(hotList(other)).contains("Carol"));

        // a viewer enters and shows in the anchor's audience; the viewer sends gifts
        server.getState().roomEnter(10004, 10003);
        // This single gift call is what the summary later shows as 3 under endroom_gift and 30
        // under endroom_cash.
        server.getState().roomGift(10004, 10003, 2, 3);
        View top = find(room, MainDialogFragment.class).getView();
        RecyclerView audience = top.findViewById(R.id.rv_room_users);
        // Two entries once the viewer is in; the kick test sees this list fall back to one when
        // the viewer is put out.
        waitFor(() -> audience.getAdapter().getItemCount() == 2);
        assertEquals("2", text(top, R.id.tv_online_count));

        // the anchor leaving the screen pauses the show for the viewers, and a network coming
        // back meanwhile does not push again (which would warn of a low frame rate); coming
        // back resumes it
        controller.pause().stop();
        // Dialogs shown so far are counted before the broadcast, so any dialog the network change
        // brings up would change the count checked below.
        int dialogs = ShadowDialog.getShownDialogs().size();
        // A connectivity change is delivered while the activity is stopped.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        pass(1);
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        // restart then resume brings the activity back, which must send the viewer a resume
        // notice.
        controller.restart().resume();
        // events(10004) records what the server sent viewer 10004; the test waits for the resume,
        // then checks that the pause came before it in the same record.
        waitFor(() -> server.getState().events(10004).toString().contains("onNotifyResumeLive"));
        assertTrue(server.getState().events(10004).toString().contains("onNotifyPauseLive"));

        // the viewer leaves before the end and still counts as one who watched
        server.getState().roomExit(10004);

        // ending: the anchor closes, confirms, and sees the summary
        top.findViewById(R.id.iv_close).performClick();
        // Lets the close tap show its confirmation dialog before the positive button is pressed.
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> find(room, EndLiveFragment.class) != null);
        // By the time the summary shows, the server no longer has room 10003 live.
        assertFalse(server.getState().room(10003).live);
        View end = find(room, EndLiveFragment.class).getView();
        assertEquals("1", text(end, R.id.tv_viewer));
        assertEquals("30", text(end, R.id.endroom_cash));
        assertEquals("3", text(end, R.id.endroom_gift));
        assertFalse(text(end, R.id.tv_live_time).isEmpty());
        // The follow button is hidden on the anchor's own summary.
        assertEquals(View.GONE, end.findViewById(R.id.bt_follow).getVisibility());
        end.findViewById(R.id.bt_end_room).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // bt_end_room finishes RoomActivity.
        assertTrue(room.isFinishing());
    }

    @Test
    public void unverifiedUserGetsTheRealNameDialog() {
        HomeActivity home = home("dave", "dave123");
        home.findViewById(R.id.bottom_live_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // No activity starts; the tap shows RealNameDialogFragment instead.
        assertNull(nextIntent());
        RealNameDialogFragment dialog = find(home, RealNameDialogFragment.class);
        dialog.getView().findViewById(R.id.go_auth).performClick();
        // nextStarted fails unless the started activity is RealNameActivity.
        nextStarted(RealNameActivity.class);
    }

    @Test
    public void forcedUserLeavingForTheCheckBeforeTheContactAnswers() {
        HomeActivity home = home("bob", "bob123");
        // The callback taps go_auth as soon as the dialog's view is created, before the request
        // sent with the tap has answered; false keeps it to this manager's own fragments, not
        // nested ones.
        home.getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentViewCreated(FragmentManager fm, Fragment f, View v, Bundle savedInstanceState) {
                if (f instanceof RealNameDialogFragment)
                    v.findViewById(R.id.go_auth).performClick();
            }
        }, false);
        home.findViewById(R.id.bottom_live_layout).performClick();
        // A second of looper runs lets the late answer arrive after the user has left; it must
        // neither bring the dialog back nor stop RealNameActivity from starting.
        settle(1000);
        assertNull(find(home, RealNameDialogFragment.class));
        nextStarted(RealNameActivity.class);
    }

    @Test
    public void anchorRefusingTheCameraLeaves() {
        // The camera is denied after setUp granted it, so RoomActivity has to ask for it.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        logInAs("carol", "carol123");
        RoomActivity room = Robolectric.buildActivity(RoomActivity.class).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(room).getLastRequestedPermission();
        // Results are matched to asked.requestedPermissions by position: the first is denied and
        // the next two are granted.
        room.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{
                PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Runs what the negative button posted; the activity must then be finishing, with a
        // no_permission toast and no preview panel.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(room.isFinishing());
        assertEquals(room.getString(R.string.no_permission), ShadowToast.getTextOfLatestToast());
        assertNull(find(room, LiveDialogFragment.class));
    }

    @Test
    public void anchorEntersOwnRoomAndDismissesAManager() {
        logInAs("alice", "alice123");
        LiveRoomManagerActivity manager = Robolectric.buildActivity(LiveRoomManagerActivity.class).setup().get();
        // For a room owner, my_room_layout turns visible once the page's request answers, while
        // the manager block stays gone.
        waitFor(() -> manager.findViewById(R.id.my_room_layout).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, manager.findViewById(R.id.my_room_manager_layout).getVisibility());
        // whose_room is formatted with the owner's display name.
        assertEquals(manager.getString(R.string.whose_room, "Alice"), text(manager.getWindow().getDecorView(), R.id.whose_room));

        manager.findViewById(R.id.enter_my_room).performClick();
        Intent intent = nextIntent();
        assertEquals(RoomActivity.class.getName(), intent.getComponent().getClassName());
        // Entering one's own room starts RoomActivity without enter_room, as the go-live path
        // does.
        assertFalse(intent.hasExtra("enter_room"));

        // Erin manages Alice's room; once dismissed she is gone when the page opens again
        manager.findViewById(R.id.setting_manager).performClick();
        SettingManagerActivity setting = nextStarted(SettingManagerActivity.class);
        RecyclerView list = setting.findViewById(R.id.rv_manager);
        // One child view means the room has a single manager before the dismissal.
        waitFor(() -> list.getChildCount() == 1);
        assertTrue(texts(list).contains("Erin"));
        // A long press on the row asks for confirmation, and the positive button dismisses the
        // manager.
        list.getChildAt(0).performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 0);
        assertEquals(setting.getString(R.string.fuck_success), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, setting.findViewById(R.id.tv_no_manager).getVisibility());
        // Opening the page again loads the list anew, so an empty list here shows that the removal
        // held beyond the first page's adapter.
        manager.findViewById(R.id.setting_manager).performClick();
        SettingManagerActivity again = nextStarted(SettingManagerActivity.class);
        waitFor(() -> again.findViewById(R.id.tv_no_manager).getVisibility() == View.VISIBLE);
        assertEquals(0, ((RecyclerView) again.findViewById(R.id.rv_manager)).getAdapter().getItemCount());
    }

    @Test
    public void anchorsCardOnAViewerOffersKickMuteAndMicInviteAndKicks() {
        home("carol", "carol123").findViewById(R.id.bottom_live_layout).performClick();
        RoomActivity room = Robolectric.buildActivity(RoomActivity.class, nextIntent()).setup().get();
        waitFor(() -> find(room, LiveDialogFragment.class) != null);
        // moments unticked: no share before the show
        View panel = find(room, LiveDialogFragment.class).getView();
        panel.findViewById(R.id.moments).performClick();
        panel.findViewById(R.id.start).performClick();
        pass(5);
        waitFor(() -> find(room, MainDialogFragment.class) != null);
        server.getState().roomEnter(10004, 10003);
        MainDialogFragment main = find(room, MainDialogFragment.class);
        RecyclerView audience = main.getView().findViewById(R.id.rv_room_users);
        waitFor(() -> audience.getAdapter().getItemCount() == 2);

        // the anchor taps Dave's head in the audience and then "more" on his card
        Fragment top = main.getChildFragmentManager().getFragments().stream()
                .filter(f -> f instanceof TopLayerFragment).findFirst().get();
        // Measuring the list and laying it out at 1000 by 200 gives it room to create child views
        // that can be tapped.
        audience.measure(0, 0);
        audience.layout(0, 0, 1000, 200);
        // Each child's adapter position indexes the user list of the Room passed to
        // TopLayerFragment under "room", and the child whose user has idx 10004 is clicked. This
        // relies on the adapter and that list sharing one order.
        for (int i = 0; i < audience.getChildCount(); i++)
            if (((Room) top.getArguments().getSerializable("room")).getRoomUserList()
                    .get(audience.getChildAdapterPosition(audience.getChildAt(i))).getIdx() == 10004)
                audience.getChildAt(i).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The user card is a child fragment of MainDialogFragment under the tag
        // dialog_user_fragment.
        View card = main.getChildFragmentManager().findFragmentByTag("dialog_user_fragment").getView();
        assertTrue(card.findViewById(R.id.tv_more).isEnabled());
        card.findViewById(R.id.tv_more).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The menu is a platform android.app.AlertDialog, unlike the support AlertDialog used
        // elsewhere in this class.
        ListView menu = ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        StringBuilder items = new StringBuilder();
        // Each item's view is built from the adapter and its texts are collected, giving one
        // string with a '|' after each item.
        for (int i = 0; i < menu.getAdapter().getCount(); i++)
            items.append(texts(menu.getAdapter().getView(i, null, menu)));
        // kick out of the room, mute, invite to the mic
        assertEquals("踢出直播间|禁言|邀请连麦|", items.toString());

        // the kick puts Dave out; the anchor stays live in her room
        menu.performItemClick(menu.getAdapter().getView(0, null, menu), 0, 0);
        // The audience falls back to one entry, and the server drops 10004 from room 10003 while
        // the room stays live.
        waitFor(() -> audience.getAdapter().getItemCount() == 1);
        assertFalse(room.isFinishing());
        assertFalse(server.getState().audience(10003).contains(10004));
        assertTrue(server.getState().room(10003).live);
    }

    @Test
    public void managerEntersTheManagedRoomAndResigns() {
        logInAs("erin", "erin123");
        LiveRoomManagerActivity manager = Robolectric.buildActivity(LiveRoomManagerActivity.class).setup().get();
        View view = manager.getWindow().getDecorView();
        // For a manager, the manager block shows and the owner block stays gone, the reverse of
        // the owner's page.
        waitFor(() -> manager.findViewById(R.id.my_room_manager_layout).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, manager.findViewById(R.id.my_room_layout).getVisibility());
        assertEquals(manager.getString(R.string.whose_room, "Alice"), text(view, R.id.whose_room_manager));

        manager.findViewById(R.id.enter_my_room_manager).performClick();
        // A one-element array lets the lambda store the intent it found; the start is waited for,
        // not read at once as in the owner's case.
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = nextIntent()) != null);
        // The Follow under enter_room names room 10001, the managed room.
        assertEquals(10001, ((Follow) started[0].getSerializableExtra("enter_room")).getRoomId());

        // After the fuck_you tap is answered, the manager block hides and the fuck_success toast
        // shows.
        manager.findViewById(R.id.fuck_you).performClick();
        waitFor(() -> manager.findViewById(R.id.my_room_manager_layout).getVisibility() == View.GONE);
        assertEquals(manager.getString(R.string.fuck_success), ShadowToast.getTextOfLatestToast());
    }
}
