/*
 * Robolectric tests that open RoomActivity against a local socket server started for each test,
 * and check features of the room overlay: the user card, red packets, fireworks, mic invites,
 * private chat, sharing, activity widgets, the keyboard, wormholes, lucky gifts, reports, sealing
 * and task rewards. Every test first calls enter, which logs in, opens the room and waits until
 * the server has delivered the room's initial data. The test then drives the views or pushes
 * events through the server's state, and waits on either the UI or the events the server recorded
 * for a user. Teardown then destroys the activity and clears the log-in row and recent chats from
 * the shared store. It also logs out of the BaseSocket instance, because both the store and the
 * socket outlive the test. Small helpers find fragments in nested managers, tap audience heads and
 * flatten list rows to text.
 */
package com.zalveren.miaolive.ui.fragment;

import static com.zalveren.miaolive.AppTestSupport.resetProcessState;
import static com.zalveren.miaolive.AppTestSupport.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;

import com.zalveren.miaolive.model.Follow;
import com.zalveren.miaolive.net.BaseSocket;
import com.zalveren.miaolive.ui.activity.RoomActivity;
import com.zalveren.standin.StandInServer;
import com.zalveren.miaolivezhibo.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RoomPartsTest {
    /**
     * Started fresh in setUp and stopped in tearDown. Tests push events through its state and read
     * back what each user's client was sent or did.
     */
    private StandInServer server;
    /**
     * Stays null until enter builds the room. A test that fails before that leaves it unset, hence
     * the null check in tearDown.
     */
    private org.robolectric.android.controller.ActivityController<RoomActivity> controller;

    @Before
    public void setUp() throws Exception {
        resetProcessState();
        server = StandInServer.start(0);
    }

    @After
    public void tearDown() {
        // Takes the room through pause, stop and destroy in lifecycle order, and only when enter
        // built one.
        if (controller != null)
            controller.pause().stop().destroy();
        // the stores outlive a test: drop the log-in row and recent chats this one left
        com.zalveren.miaolive.database.LocalDataStore store = com.zalveren.miaolive.database.LocalDataStore.getInstance(RuntimeEnvironment.getApplication());
        // Every test logs in through enter as the user whose server-side idx is 10004, as the
        // assertions on user 10004 show. That is the row removed here.
        store.deleteLogin(10004);
        store.setRecentUsers(null);
        // Logs out of the socket singleton before the server goes away, so the next test's log-in
        // starts without a session.
        BaseSocket.getInstance().exitLogin();
        server.stop();
    }

    /**
     * Returns the room once it is usable: its main dialog fragment exists and the server has sent
     * this user onInitPhoneList. The anchor number serves as the room id and the anchor's user
     * idx, with server id 1. The controller is kept for tearDown.
     */
    private RoomActivity enter(String uid, String password, int anchor) {
        // A bare activity is enough as the context for logging in.
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        logIn(home, uid, password);
        // as the home screen does after log-in
        com.zalveren.miaolive.manager.FollowCache.getInstance().loadFans(com.zalveren.miaolive.manager.UserManager.getInstance().getUser().getIdx());
        settle(300);
        Follow follow = new Follow();
        follow.setRoomId(anchor);
        follow.setUserIdx(anchor);
        follow.setServerId(1);
        follow.setAnchorName("x");
        // The stream address is built from the anchor, so each room gets its own.
        follow.setFlv("rtmp://stream.example/live/" + anchor);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RoomActivity.class);
        intent.putExtra("enter_room", follow);
        controller = Robolectric.buildActivity(RoomActivity.class, intent).setup();
        RoomActivity room = controller.get();
        settle(300);
        int idx = com.zalveren.miaolive.manager.UserManager.getInstance().getUser().getIdx();
        // the viewer's entry is the basic room's; until it joins, enter as it will
        if (!server.getState().audience(anchor).contains(idx))
            BaseSocket.getInstance().enterRoom(anchor, 1);
        // Both conditions must hold. The fragment alone is not enough, because the overlay's
        // audience and room data arrive with the server's init events for this user.
        waitFor(() -> room.getMainDialogFragment() != null && !server.getState().events(idx).isEmpty()
                && server.getState().events(idx).toString().contains("onInitPhoneList"));
        settle(300);
        return room;
    }

    /**
     * Searches only the direct children of the main dialog fragment's child manager. If none is
     * found it fails with a plain AssertionError rather than a null pointer later.
     */
    private static TopLayerFragment topLayer(RoomActivity room) {
        for (android.support.v4.app.Fragment f : room.getMainDialogFragment().getChildFragmentManager().getFragments())
            if (f instanceof TopLayerFragment)
                return (TopLayerFragment) f;
        throw new AssertionError("no top layer");
    }

    /** The shown fragment of the type, in the activity or any fragment's child manager. */
    private static <T extends android.support.v4.app.Fragment> T dialog(android.support.v4.app.FragmentActivity a, Class<T> type) {
        return find(a.getSupportFragmentManager(), type);
    }

    /**
     * A depth-first search in which a manager's own fragments are tested before any of their
     * children. Fragments that are not added are not descended into. It returns null when nothing
     * matches, so callers assert or wait on the result.
     */
    private static <T extends android.support.v4.app.Fragment> T find(android.support.v4.app.FragmentManager fm, Class<T> type) {
        for (android.support.v4.app.Fragment f : fm.getFragments()) {
            if (type.isInstance(f))
                return type.cast(f);
            T inner = f.isAdded() ? find(f.getChildFragmentManager(), type) : null;
            if (inner != null)
                return inner;
        }
        return null;
    }

    /** Taps the audience head of the given user in the room's overlay. */
    private static void tapAudience(RoomActivity room, int idx) {
        // A RecyclerView that nothing lays out has no child rows. Measuring and laying it out at
        // 1000 by 200 makes it bind the rows that fit, and only those rows are searched.
        android.support.v7.widget.RecyclerView list = topLayer(room).getView().findViewById(R.id.rv_room_users);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 200);
        for (int i = 0; i < list.getChildCount(); i++) {
            android.view.View child = list.getChildAt(i);
            int pos = list.getChildAdapterPosition(child);
            // Maps each row back to its adapter position and reads that entry in the room model
            // passed to the top layer as "room". This assumes the adapter shows the room user list
            // in the same order.
            if (((com.zalveren.miaolive.model.Room) topLayer(room).getArguments().getSerializable("room")).getRoomUserList().get(pos).getIdx() == idx) {
                child.performClick();
                return;
            }
        }
        throw new AssertionError("not in the audience: " + idx);
    }

    @Test
    public void userCardFollows() {
        RoomActivity room = enter("dave", "dave123", 10001);
        // Opens the card of user 10005, who is in room 10001's audience.
        tapAudience(room, 10005);
        settle(100);
        UserDialogFragment card = dialog(room, UserDialogFragment.class);
        assertNotNull(card);
        android.widget.TextView nick = card.getView().findViewById(R.id.user_nick);
        // The card's user info arrives after it opens, so the test waits for the nick before
        // acting on the card.
        waitFor(() -> "Erin".equals(nick.getText().toString()));
        card.getView().findViewById(R.id.ll_follow).performClick();
        android.widget.TextView follow = card.getView().findViewById(R.id.tv_follow);
        // The server records user 10004 following 10005 first, and the button label follows. The
        // fan count of 1 is that new follower. The follow button is then disabled, so a second
        // follow cannot be sent.
        waitFor(() -> server.getState().isFollowing(10004, 10005));
        waitFor(() -> room.getString(R.string.followed).equals(follow.getText().toString()));
        assertEquals("1", text(card.getView(), R.id.user_fansNum));
        assertFalse(card.getView().findViewById(R.id.ll_follow).isEnabled());
    }

    /** Lets the looper's clock run on, for animations and delayed posts. */
    private static void runFor(long millis) {
        // Advances the main looper's clock by the given time and runs every task that falls due in
        // that span.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
    }

    @Test
    public void redPacketIsGrabbedWithAmountAndRank() {
        RoomActivity room = enter("dave", "dave123", 10001);
        // Makes the server send a red packet of 100 from user 10005 in room 10001 to its members.
        server.getState().sendRedPacket(10005, 10001, 100);
        // the rain opens the packet at once and shows the amount; its end lists who got what
        waitFor(() -> dialog(room, RedPacketRankDialogFragment.class) != null);
        RedPacketRankDialogFragment rank = dialog(room, RedPacketRankDialogFragment.class);
        android.widget.TextView coins = rank.getView().findViewById(R.id.coin_num);
        // Only the start of the amount is checked. The 20 grabbed here is the same 20 seen in the
        // cash check below: 500 at the start plus 20 gives 520.
        assertTrue(coins.getText().toString(), coins.getText().toString().startsWith("20"));
        android.widget.ListView list = rank.getView().findViewById(R.id.packet_rank);
        // One rank row, for this client's own grab.
        assertEquals(1, list.getAdapter().getCount());
        android.view.View row = list.getAdapter().getView(0, null, list);
        assertEquals("Dave", ((android.widget.TextView) row.findViewById(R.id.user_name)).getText().toString());
        assertEquals(520, server.getState().user(10004).cash);
    }

    private static android.view.View view(android.view.View root, int id) {
        return root.findViewById(id);
    }

    private static String text(android.view.View root, int id) {
        return ((android.widget.TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void launchedRedPacketKeepsTheMinimum() {
        // Loaded before entering, so the launch dialog already has the minimum of 100 that its tip
        // shows.
        com.zalveren.miaolive.manager.AppConfigManager.getInstance().loadConfig();
        RoomActivity room = enter("dave", "dave123", 10001);
        view(topLayer(room).getView(), R.id.tv_red_packet).performClick();
        settle(100);
        LaunchPacketDialogFragment launch = dialog(room, LaunchPacketDialogFragment.class);
        assertEquals("红包最少100喵币", text(launch.getView(), R.id.red_packet_tip));
        ((android.widget.EditText) view(launch.getView(), R.id.packet)).setText("50");
        view(launch.getView(), R.id.launch_packet).performClick();
        // An amount of 50 is below the minimum of 100. It is refused locally with a toast and
        // nothing is charged, so cash stays at 500.
        assertEquals("红包金额不能少于100喵币", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertEquals(500, server.getState().user(10004).cash);
        ((android.widget.EditText) view(launch.getView(), R.id.packet)).setText("100");
        view(launch.getView(), R.id.launch_packet).performClick();
        // the room is told: every member's rain opens, the sender's too
        waitFor(() -> server.getState().events(10005).toString().contains("onNotifySendRedPackage(10004, "));
        waitFor(() -> dialog(room, RedPacketRankDialogFragment.class) != null);
        // Worked through: 500 minus the 100 sent is 400, plus the 20 that the sender's own rain
        // grabs (as in the previous test) gives 420.
        assertEquals(420, server.getState().user(10004).cash);
    }

    @Test
    public void fireworkReachesEveryClientInTheRoom() {
        RoomActivity room = enter("dave", "dave123", 10001);
        // User 10005 sets off a firework in room 10001.
        server.getState().firework(10005, 10001);
        android.view.View overlay = topLayer(room).getView();
        waitFor(() -> view(overlay, R.id.rl_firework_gift).getVisibility() == android.view.View.VISIBLE);
        assertEquals("Erin", text(overlay, R.id.from_name));
        assertEquals(android.view.View.VISIBLE, room.findViewById(R.id.iv_firework_effect).getVisibility());
        // The anchor and the sender were both notified, not only this client.
        for (int idx : new int[]{10001, 10005})
            assertTrue(server.getState().events(idx).toString().contains("onNotifyRecvFirework"));
        // the frames, decoded in the background, run out: the effect and the sender card go
        waitFor(() -> {
            // Each poll moves the looper clock on by 100 ms, so the frame animation can play to
            // its end and hide the effect.
            runFor(100);
            return room.findViewById(R.id.iv_firework_effect).getVisibility() == android.view.View.GONE;
        });
        assertEquals(android.view.View.GONE, view(overlay, R.id.rl_firework_gift).getVisibility());
    }

    @Test
    public void acceptedMicInviteGoesOnTheMicList() {
        RoomActivity room = enter("dave", "dave123", 10001);
        // Read before the invite. The last wait checks this same object for the new mic entry.
        com.zalveren.miaolive.model.Room model = (com.zalveren.miaolive.model.Room) topLayer(room).getArguments().getSerializable("room");
        server.getState().inviteUp(10001, 10001, 10004, 1);
        // The invite shows as an AlertDialog, and its positive button accepts it.
        waitFor(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog);
        android.support.v7.app.AlertDialog invite = (android.support.v7.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        invite.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // The server puts user 10004 on room 10001's mic list, and then the client's room model
        // gains that anchor.
        waitFor(() -> server.getState().room(10001).mics.containsKey(10004));
        waitFor(() -> model.getAnchorWithId(10004) != null);
    }

    @Test
    public void privateMessageReachesTheOtherUser() {
        RoomActivity room = enter("dave", "dave123", 10001);
        tapAudience(room, 10005);
        settle(100);
        UserDialogFragment card = dialog(room, UserDialogFragment.class);
        // Choosing private chat points the overlay's input at that user, which shows as the "@"
        // hint.
        card.getView().findViewById(R.id.tv_private_chat).performClick();
        android.view.View overlay = topLayer(room).getView();
        assertEquals("@Erin", ((android.widget.EditText) view(overlay, R.id.et_chat)).getHint().toString());
        ((android.widget.EditText) view(overlay, R.id.et_chat)).setText("psst");
        view(overlay, R.id.btn_send).performClick();
        // The server must record an onChat to user 10005 whose fourth argument bytes are the sent
        // text and whose third argument is non-zero.
        waitFor(() -> server.getState().events(10005).stream().anyMatch(e -> e.callback.equals("onChat")
                && new String((byte[]) e.args[3]).equals("psst") && (int) e.args[2] != 0));

        // A private line from user 10005 to 10004. The client shows it as a toast in the form
        // "nick: text".
        server.getState().chat(10001, 10005, 10004, 7, "hi dave".getBytes());
        waitFor(() -> "Erin: hi dave".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        // the recent chat rows were written: read back from the store they list Erin first
        com.zalveren.miaolive.database.LocalDataStore store = com.zalveren.miaolive.database.LocalDataStore.getInstance(room);
        store.setRecentUsers(null);
        assertEquals("Erin", store.getRecentUsers().get(0).getNickname());
        assertEquals("hi dave", store.getRecentUsers().get(0).getRecentContent());
        // One unread, for the single incoming line.
        assertEquals(1, store.getRecentUsers().get(0).getUnreadCount());
    }

    @Test
    public void copyLinkPutsTheRoomUrlOnTheClipboard() {
        RoomActivity room = enter("dave", "dave123", 10001);
        view(topLayer(room).getView(), R.id.tv_share).performClick();
        // The latest popup window the application has shown must be the share popup.
        android.widget.PopupWindow popup = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup instanceof com.zalveren.miaolive.ui.view.SharePopup);
        settle(500);
        popup.getContentView().findViewById(R.id.btn_copylink).performClick();
        android.content.ClipboardManager clipboard = (android.content.ClipboardManager) room.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
        String copied = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        // Checks the room, anchor, sharer and server ids and the share type in the copied text.
        // Whatever follows sharetime= is not checked.
        assertTrue(copied, copied.contains(" https://share.example/share/play?Idx=10001&UserIdx=10001&shareuseridx=10004&serverid=1&sharetype=copy&sharetime="));
    }

    /** The texts of a list's rows as shown. */
    private static String rows(android.widget.ListView list) {
        // Builds one line per adapter item using fresh views (convertView null). It therefore
        // reflects the adapter's data and not which rows are on screen.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            sb.append(texts(list.getAdapter().getView(i, null, list))).append('\n');
        return sb.toString();
    }

    /**
     * Concatenates visible TextViews depth-first, each followed by a space, while hidden ones add
     * nothing. For example, a row whose only visible text is "hi dave" gives "hi dave ", which
     * rows ends with a newline.
     */
    private static String texts(android.view.View view) {
        if (view instanceof android.widget.TextView)
            return view.getVisibility() == android.view.View.VISIBLE ? ((android.widget.TextView) view).getText() + " " : "";
        StringBuilder sb = new StringBuilder();
        if (view instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++)
                sb.append(texts(((android.view.ViewGroup) view).getChildAt(i)));
        return sb.toString();
    }

    @Test
    public void privateConversationShowsHistoryAndNewLines() {
        RoomActivity room = enter("dave", "dave123", 10001);
        server.getState().chat(10001, 10005, 10004, 7, "hi dave".getBytes());
        // Waiting for the toast makes sure the incoming line was stored before the conversation is
        // opened.
        waitFor(() -> "Erin: hi dave".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        tapAudience(room, 10005);
        settle(100);
        dialog(room, UserDialogFragment.class).getView().findViewById(R.id.tv_private_chat).performClick();
        android.view.View overlay = topLayer(room).getView();
        assertEquals(android.view.View.VISIBLE, view(overlay, R.id.ll_private_chat).getVisibility());
        android.widget.ListView lines = (android.widget.ListView) view(overlay, R.id.lv_private_chat);
        // the stored lines (this store outlives a test, so earlier ones may come first)
        assertTrue(rows(lines), rows(lines).endsWith("hi dave \n"));
        ((android.widget.EditText) view(overlay, R.id.et_chat)).setText("psst");
        view(overlay, R.id.btn_send).performClick();
        waitFor(() -> rows(lines).endsWith("hi dave \npsst \n"));
        // The line count after sending is kept, to show that picking the same user again neither
        // reloads nor duplicates lines.
        int count = lines.getAdapter().getCount();
        // the recent chat users to pick from: Erin, picked again, keeps her conversation
        android.widget.ListView users = (android.widget.ListView) view(overlay, R.id.lv_chat_users);
        assertTrue(rows(users), rows(users).startsWith("Erin \n"));
        // Picks the first recent user, who is user 10005.
        users.performItemClick(null, 0, 0);
        assertEquals("@Erin", ((android.widget.EditText) view(overlay, R.id.et_chat)).getHint().toString());
        assertEquals(count, lines.getAdapter().getCount());
    }

    @Test
    public void roomActivitiesShowAsWebWidgetsAndOpenTheirPage() {
        RoomActivity room = enter("dave", "dave123", 10001);
        // A single activity entry with a link, HTML for its small picture and a position of 80,
        // 80.
        server.getState().roomActive(10001, "[{\"link\":\"https://web.example/act\",\"smallpic\":\"<b>Act</b>\",\"x\":80,\"y\":80}]");
        android.support.v7.widget.RecyclerView actives = topLayer(room).getView().findViewById(R.id.rv_room_active);
        waitFor(() -> actives.getChildCount() == 1);
        assertEquals(android.view.View.VISIBLE, actives.getChildAt(0).findViewById(R.id.wb_activity).getVisibility());
        // The click goes to the view laid over the web widget, and it must start an activity whose
        // web_url extra is the entry's link.
        actives.getChildAt(0).findViewById(R.id.web_view_click).performClick();
        android.content.Intent web = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("https://web.example/act", web.getStringExtra("web_url"));
    }

    @Test
    public void closedKeyboardBringsTheBottomBarBack() {
        RoomActivity room = enter("dave", "dave123", 10001);
        android.view.View overlay = topLayer(room).getView();
        // Opening chat input hides the bottom buttons.
        view(overlay, R.id.tv_chat).performClick();
        assertEquals(android.view.View.GONE, view(overlay, R.id.ll_bottom_buttons).getVisibility());
        // the keyboard takes the lower part of the visible frame, then goes (as on back)
        android.view.Display display = org.robolectric.shadows.ShadowDisplay.getDefaultDisplay();
        int height = display.getHeight();
        // Shrinking the display by 400 pixels and dispatching a global layout by hand makes it
        // look as if a keyboard has opened. Nothing dispatches the layout on its own here.
        org.robolectric.Shadows.shadowOf(display).setHeight(height - 400);
        overlay.getViewTreeObserver().dispatchOnGlobalLayout();
        assertEquals(android.view.View.VISIBLE, view(overlay, R.id.ll_input).getVisibility());
        // Restoring the full height reads as the keyboard closing. The input is hidden and the
        // bottom bar is shown again.
        org.robolectric.Shadows.shadowOf(display).setHeight(height);
        overlay.getViewTreeObserver().dispatchOnGlobalLayout();
        assertEquals(android.view.View.GONE, view(overlay, R.id.ll_input).getVisibility());
        assertEquals(android.view.View.VISIBLE, view(overlay, R.id.ll_bottom_buttons).getVisibility());
    }

    @Test
    public void wormholeTakesTheViewerToTheFireworkRoom() {
        RoomActivity room = enter("dave", "dave123", 10001);
        // A wormhole that points to room 10002. The viewer is in room 10001.
        server.getState().wormhole(10003, 10002);
        android.view.View banner = view(topLayer(room).getView(), R.id.rl_firework_transfer);
        waitFor(() -> banner.getVisibility() == android.view.View.VISIBLE);
        banner.performClick();
        android.support.v7.app.AlertDialog go = (android.support.v7.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        go.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // the room is entered again half a second after leaving the old one
        runFor(600);
        waitFor(() -> server.getState().audience(10002).contains(10004));
        assertFalse(server.getState().audience(10001).contains(10004));
        // the header names the new room's anchor
        assertEquals("Bob", text(topLayer(room).getView(), R.id.tv_anchor_name));
        // The anchor's head image request must be built from user 10002's small picture.
        assertTrue(String.valueOf(((com.facebook.drawee.view.SimpleDraweeView) view(topLayer(room).getView(), R.id.sd_anchor_head))
                .getController()).contains(server.getState().user(10002).smallPic));
    }

    @Test
    public void luckyWinShowsOnItsGift() {
        RoomActivity room = enter("dave", "dave123", 10001);
        // A gift from user 10005 in room 10001 adds one row to the gift display.
        server.getState().roomGift(10005, 10001, 2, 1);
        android.view.ViewGroup shown = topLayer(room).getView().findViewById(R.id.ll_gift_show);
        waitFor(() -> shown.getChildCount() == 1);
        server.getState().luckyWin(10001, 10005, 10001, 2, 50);
        // The lucky win updates the same row (child 0) with the win suffix and +50, instead of
        // adding a new row.
        waitFor(() -> ((android.widget.TextView) shown.getChildAt(0)).getText().toString().equals("Erin Kiss x1 幸运中奖 +50"));
    }

    /** Opens Erin's card from the audience, once her info is shown. */
    private UserDialogFragment erinsCard(RoomActivity room) {
        tapAudience(room, 10005);
        settle(100);
        UserDialogFragment card = dialog(room, UserDialogFragment.class);
        waitFor(() -> "Erin".equals(text(card.getView(), R.id.user_nick)));
        return card;
    }

    @Test
    public void reportFromTheUserCard() {
        RoomActivity room = enter("dave", "dave123", 10001);
        view(erinsCard(room).getView(), R.id.bt_police).performClick();
        com.zalveren.miaolive.ui.activity.ReportActivity report = nextStarted(com.zalveren.miaolive.ui.activity.ReportActivity.class);
        android.widget.Button confirm = report.findViewById(R.id.report_button);
        // Confirm stays disabled until a reason is chosen.
        assertFalse(confirm.isEnabled());
        android.widget.ListView reasons = report.findViewById(R.id.reason_list);
        assertEquals(5, reasons.getAdapter().getCount());
        reasons.performItemClick(reasons.getAdapter().getView(3, null, reasons), 3, 3);
        // A fresh view of row 3 shows it checked, so the selection is kept by the adapter and not
        // only by the clicked view.
        assertTrue(((android.widget.RadioButton) reasons.getAdapter().getView(3, null, reasons).findViewById(R.id.reason_select)).isChecked());
        confirm.performClick();
        assertEquals(room.getString(R.string.report_success), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // A successful report shows the success toast and finishes the report screen.
        assertTrue(report.isFinishing());
    }

    @Test
    public void sealedUserPrivateLinesAreDropped() {
        RoomActivity room = enter("dave", "dave123", 10001);
        UserDialogFragment card = erinsCard(room);
        view(card.getView(), R.id.bt_seal).performClick();
        settle(100);
        // The seal fragment's dialog is an AlertDialog, and its positive button carries out the
        // seal.
        android.support.v7.app.AlertDialog seal = (android.support.v7.app.AlertDialog) dialog(room, SealDialogFragment.class).getDialog();
        seal.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        settle(100);
        try {
            assertEquals(room.getString(R.string.seal_success), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
            // Once sealed, the card's button switches to the dispelling text.
            assertEquals(room.getString(R.string.dispelling), text(card.getView(), R.id.bt_seal));
            server.getState().chat(10001, 10005, 10004, 7, "spam".getBytes());
            server.getState().chat(10001, 10001, 10004, 7, "hello".getBytes());
            // The later line from user 10001 serves as a marker. Once its toast shows, the earlier
            // line from the sealed user has had its turn and must not have raised a toast.
            waitFor(() -> "Alice: hello".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
            assertFalse(org.robolectric.shadows.ShadowToast.showedToast("Erin: spam"));
        } finally {
            // Removes the sealed user from UserCache in finally, so the seal is undone even when
            // an assertion fails.
            com.zalveren.miaolive.manager.UserCache.getInstance().removeUser(10005);
        }
    }

    @Test
    public void taskRewardIsClaimedFromTheRoom() {
        RoomActivity room = enter("dave", "dave123", 10001);
        // the tasks as the task screen loads them; the gift sent does the gift task
        BaseSocket.getInstance().getTaskInfo();
        server.getState().roomGift(10004, 10001, 2, 1);
        settle(300);
        view(topLayer(room).getView(), R.id.tv_task).performClick();
        android.widget.PopupWindow strip = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(strip instanceof com.zalveren.miaolive.ui.view.TaskPopup);
        android.support.v7.widget.RecyclerView tasks = strip.getContentView().findViewById(R.id.recycleView);
        // As with the audience list, layout is needed before the popup's rows exist.
        tasks.measure(0, 0);
        tasks.layout(0, 0, 1000, 200);
        // Row 1 is the gift task.
        assertEquals("Send a gift", text(tasks.getChildAt(1), R.id.tv_desc));
        tasks.getChildAt(1).performClick();
        settle(100);
        android.app.Dialog claim = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        claim.findViewById(R.id.tv_state).performClick();
        // After the claim the state label switches to already-got. The cash rises from 500 to 510
        // for the reward.
        waitFor(() -> room.getString(R.string.already_get).equals(((android.widget.TextView) claim.findViewById(R.id.tv_state)).getText().toString()));
        assertEquals(510, server.getState().user(10004).cash);
    }
}
