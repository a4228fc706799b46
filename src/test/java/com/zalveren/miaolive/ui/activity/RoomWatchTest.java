/*
 * Watches a live room through RoomActivity under Robolectric, against an in-process StandInServer
 * started for each test. setUp logs in as the account the server holds as idx 10004, then waits
 * until the fan cache reports isFan(10001) before any room opens. Rooms open from a Follow passed
 * under enter_room, and most checks read the overlay of the room's main dialog fragment, where the
 * chat, audience, drawer and gift panel live. Actions by other users, such as likes, kicks, mutes
 * and the anchor leaving the mic, are driven through the server state's methods. What the client
 * sent is read back from the per-user event lists. One test skips the room and feeds a built
 * packet straight to BaseSocket.
 */
package com.zalveren.miaolive.ui.activity;

import static com.zalveren.miaolive.AppTestSupport.logIn;
import static com.zalveren.miaolive.AppTestSupport.resetProcessState;
import static com.zalveren.miaolive.AppTestSupport.settle;
import static com.zalveren.miaolive.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zalveren.miaolive.database.LocalDataStore;
import com.zalveren.miaolive.manager.AppConfigManager;
import com.zalveren.miaolive.manager.FollowCache;
import com.zalveren.miaolive.model.Follow;
import com.zalveren.miaolive.model.RoomUser;
import com.zalveren.miaolive.model.SwitchId;
import com.zalveren.miaolive.model.event.EventRoomMessage;
import com.zalveren.miaolive.net.BaseSocket;
import com.zalveren.miaolive.player.media.LivePlayer;
import com.zalveren.miaolive.player.media.OpenGLLivePlayerView;
import com.zalveren.miaolive.util.StringUtils;
import com.zalveren.miaolivezhibo.R;
import com.zalveren.standin.SocketPackets;
import com.zalveren.standin.StandInServer;

import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Watching a live room as dave, the stand-in server behind it: entering, the audience, chat,
 * likes, gifts, not enough coins, the phone pausing the video, the anchor ending and leaving.
 */
@RunWith(RobolectricTestRunner.class)
public class RoomWatchTest {

    private StandInServer server;
    /**
     * The activity under test, set by open.
     */
    private RoomActivity room;
    /**
     * The main dialog's drawer_layout, set by openRoom. click, chatText and rankRows read it, so
     * they need openRoom to have run first.
     */
    private View overlay;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(0);
        resetProcessState();
        logIn(Robolectric.buildActivity(Activity.class).setup().get(), "dave", "dave123");
        // as the home screen the log-in opens does
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // The fans of 10004 are loaded and awaited, so the cache already answers isFan(10001) when
        // a room opens.
        FollowCache.getInstance().loadFans(10004);
        waitFor(() -> FollowCache.getInstance().isFan(10001));
    }

    @After
    public void tearDown() {
        BaseSocket.getInstance().exitLogin();
        // the saved log-in stays in the app's store, which outlives the test
        LocalDataStore.getInstance(RuntimeEnvironment.getApplication()).deleteLogin(10004);
        server.stop();
    }

    /** Opens a room as the hot list does: its anchor's Follow under "enter_room". */
    private void open(int roomId, String anchorName) {
        // The room id and the user idx are both set to roomId, so the anchor's idx equals the room
        // id; room 10001 has anchor 10001.
        Follow follow = new Follow();
        follow.setRoomId(roomId);
        follow.setServerId(1);
        follow.setUserIdx(roomId);
        follow.setAnchorName(anchorName);
        // The play URL is converted from an rtmp address built from the room id. The player is
        // later expected to report that rtmp address as its current URL.
        follow.setFlv(StringUtils.convertRtmpUrl("rtmp://stream.example/live/" + roomId));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RoomActivity.class);
        intent.putExtra("enter_room", follow);
        room = Robolectric.buildActivity(RoomActivity.class, intent).setup().get();
    }

    /** Opens Alice's live room, once entered with its audience shown. */
    private void openRoom() {
        open(10001, "Alice");
        // The room counts as entered once the chat list exists and the audience adapter holds 3
        // users, the size of the audience in room 10001.
        waitFor(() -> room.getMainDialogFragment().getDialog().findViewById(R.id.lv_chat) != null
                && audience().getAdapter().getItemCount() == 3);
        overlay = room.getMainDialogFragment().getDialog().findViewById(R.id.drawer_layout);
    }

    private RecyclerView audience() {
        return (RecyclerView) room.getMainDialogFragment().getDialog().findViewById(R.id.rv_room_users);
    }

    /**
     * The always-true wait after the click gives pending work its turn before the caller's checks.
     */
    private void click(int id) {
        overlay.findViewById(id).performClick();
        waitFor(() -> true);
    }

    /** The chat list's lines as shown. */
    private String chatText() {
        // Each row is built with getView(i, null, list), so every row is inflated fresh from the
        // adapter, including rows the list has not laid out.
        ListView list = (ListView) overlay.findViewById(R.id.lv_chat);
        ListAdapter adapter = list.getAdapter();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++)
            sb.append(texts(adapter.getView(i, null, list))).append('\n');
        return sb.toString();
    }

    /**
     * Collects the text of every TextView under view, depth first, each followed by a space. Views
     * that hold no text add nothing.
     */
    private static String texts(View view) {
        if (view instanceof TextView)
            return ((TextView) view).getText().toString() + " ";
        StringBuilder sb = new StringBuilder();
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                sb.append(texts(((ViewGroup) view).getChildAt(i)));
        return sb.toString();
    }

    /** Keeps the anchor list the socket hands on when a room is created. */
    public static class AnchorListCatcher {
        /**
         * Filled during onNotifyFirstCreateRoom through EventBus delivery, and read after the
         * catcher is unregistered.
         */
        final List<RoomUser> anchors = new ArrayList<>();

        @Subscribe
        @SuppressWarnings("unchecked")
        public void onEvent(EventRoomMessage message) {
            // Only messages of type 20028 are cast and collected, and all other messages are
            // ignored.
            if (message.getMsgType() == 20028)
                anchors.addAll((List<RoomUser>) message.getMsgContent());
        }
    }

    @Test
    public void createdRoomsAnchorListReadsEveryAnchorAfterTheCount() {
        byte[] alice = SocketPackets.phone(server.getState().user(10001), true, true, 0, "");
        byte[] bob = SocketPackets.phone(server.getState().user(10002), false, true, 0, "");
        // The buffer is little-endian: a 4-byte count of 2, then the two packed users back to
        // back. Its capacity is exactly 4 plus both lengths, so nothing follows the second user.
        ByteBuffer buffer = ByteBuffer.allocate(4 + alice.length + bob.length).order(ByteOrder.LITTLE_ENDIAN);
        buffer.putInt(2).put(alice).put(bob);
        AnchorListCatcher catcher = new AnchorListCatcher();
        EventBus.getDefault().register(catcher);
        // The catcher is registered only around this call, so it sees only what this packet posts.
        BaseSocket.getInstance().onNotifyFirstCreateRoom(buffer.array(), buffer.capacity());
        EventBus.getDefault().unregister(catcher);

        // Both users must come out, in order. The second, idx 10002, is read only if the reader
        // moves past the whole first user.
        assertEquals(Arrays.asList("Alice", "Bob"),
                catcher.anchors.stream().map(RoomUser::getNickname).collect(Collectors.toList()));
        assertEquals(10002, catcher.anchors.get(1).getIdx());
    }

    @Test
    public void enteringShowsTheAnchorAndTheAudience() {
        openRoom();

        // The server lists 10004 in the audience of room 10001. The audience view has laid out 3
        // children, and the overlay shows the anchor's name.
        assertTrue(server.getState().audience(10001).contains(10004));
        assertEquals("Alice", ((TextView) overlay.findViewById(R.id.tv_anchor_name)).getText().toString());
        assertEquals(3, audience().getChildCount());
        // the video plays the anchor's stream
        OpenGLLivePlayerView player = room.findViewById(R.id.sv_video);
        assertEquals("rtmp://stream.example/live/10001", player.getCurrentUrl());
    }

    @Test
    public void chatLineSentComesBack() {
        openRoom();
        // tv_chat opens the input. The sent line must come back into the chat list with the
        // sender's nickname and reach idx 10005 as an onChat event.
        click(R.id.tv_chat);
        ((EditText) overlay.findViewById(R.id.et_chat)).setText("hello room");
        click(R.id.btn_send);

        waitFor(() -> chatText().contains("hello room"));
        assertTrue(chatText().contains("Dave"));
        assertTrue(server.getState().events(10005).toString().contains("onChat"));
    }

    @Test
    public void barrageFliesOverTheRoomForItsPrice() {
        // The config is loaded and awaited first, so the barrage price in force while sending is
        // 10.
        AppConfigManager.getInstance().loadConfig();
        waitFor(() -> "10".equals(AppConfigManager.getInstance().getSwitchValue(SwitchId.BARRAGE_PRICE)));
        openRoom();
        click(R.id.tv_chat);
        ((CheckBox) overlay.findViewById(R.id.cb_barrage)).setChecked(true);
        ((EditText) overlay.findViewById(R.id.et_chat)).setText("over the top");
        click(R.id.btn_send);

        // the barrage flies across and is gone again once the looper runs its animation
        waitFor(() -> texts(overlay.findViewById(R.id.barrage_view)).contains("over the top"));
        assertTrue(chatText().contains("over the top"));
        // the configured price comes off the sender's coins
        assertEquals(490, server.getState().user(10004).cash);
        click(R.id.tv_gift);
        waitFor(() -> "490".equals(((TextView) overlay.findViewById(R.id.bill_count)).getText().toString()));
    }

    @Test
    public void drawerListsTheMicsAndTheRank() {
        openRoom();
        // tv_anchor_cash opens the drawer, which holds the mic list and the rank.
        click(R.id.tv_anchor_cash);
        RecyclerView mics = (RecyclerView) overlay.findViewById(R.id.rv_mic);
        RecyclerView rank = (RecyclerView) overlay.findViewById(R.id.rv_rank);
        // The mic list has one row, for the anchor, and the rank has entries before any text is
        // read.
        waitFor(() -> mics.getChildCount() == 1 && rank.getAdapter().getItemCount() > 0);
        assertTrue(texts(mics).contains("Alice"));
    }

    /** The rank drawer's rows: nickname and contribution. */
    private String rankRows() {
        RecyclerView rank = (RecyclerView) overlay.findViewById(R.id.rv_rank);
        StringBuilder sb = new StringBuilder();
        // Reads the laid-out children rather than the adapter, so only rows on screen count.
        for (int i = 0; i < rank.getChildCount(); i++)
            sb.append(((TextView) rank.getChildAt(i).findViewById(R.id.user_nick)).getText()).append(' ')
                    .append(((TextView) rank.getChildAt(i).findViewById(R.id.tv_contribution)).getText()).append('\n');
        return sb.toString();
    }

    @Test
    public void giftMovesItsGiverUpTheRank() {
        openRoom();
        click(R.id.tv_anchor_cash);
        // Before the gift, the rank shows 100 above 95.
        waitFor(() -> rankRows().equals("Erin 贡献 100\nDave 贡献 95\n"));
        click(R.id.tv_gift);
        // The second cell of the first tab costs 10, as the bill falling from 500 to 490 shows. 95
        // plus 10 gives 105, which moves the giver above 100.
        giftGrid(0).getChildAt(1).performClick();
        click(R.id.gift_send);
        waitFor(() -> "490".equals(((TextView) overlay.findViewById(R.id.bill_count)).getText().toString()));

        click(R.id.tv_anchor_cash);
        waitFor(() -> rankRows().equals("Dave 贡献 105\nErin 贡献 100\n"));
    }

    @Test
    public void likesShowHearts() {
        openRoom();
        ViewGroup hearts = (ViewGroup) overlay.findViewById(R.id.favor_layout);
        // A one-element array lets the anonymous listener count the hearts added.
        int[] shown = new int[1];
        hearts.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                shown[0]++;
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
            }
        });
        // Each heart is a child added to favor_layout. One tap adds one heart and sends onLike to
        // the anchor, 10001.
        click(R.id.tv_like);
        assertEquals(1, shown[0]);
        assertTrue(server.getState().events(10001).toString().contains("onLike"));

        // Erin likes the anchor twice at once: two hearts
        server.getState().roomLike(10005, 10001, 0, 2);
        // 3 is the one local heart plus the 2 from the server's like.
        waitFor(() -> shown[0] == 3);
    }

    /** The gift grid of a tab of the open gift panel, once its cells are laid out. */
    private RecyclerView giftGrid(int tab) {
        ViewPager tabs = (ViewPager) overlay.findViewById(R.id.gift_viewpager);
        // setCurrentItem does not say which child page belongs to the tab. The page laid out at
        // tab times the pager width is taken once it has a width, and it counts only once its grid
        // has cells.
        tabs.setCurrentItem(tab);
        RecyclerView[] grid = new RecyclerView[1];
        waitFor(() -> {
            for (int i = 0; i < tabs.getChildCount(); i++) {
                // Each child of the tab pager is itself a ViewPager whose first child is the grid.
                ViewPager pages = (ViewPager) tabs.getChildAt(i);
                if (pages.getLeft() == tab * tabs.getWidth() && pages.getWidth() > 0)
                    grid[0] = (RecyclerView) pages.getChildAt(0);
            }
            return grid[0] != null && grid[0].getChildCount() > 0;
        });
        return grid[0];
    }

    @Test
    public void giftTakesTheCoinsAndShows() {
        openRoom();
        click(R.id.tv_gift);
        View panel = overlay.findViewById(R.id.gift_panel);
        assertEquals(View.VISIBLE, panel.getVisibility());
        TextView bill = (TextView) panel.findViewById(R.id.bill_count);
        // The bill starts at the account's 500 coins.
        assertEquals("500", bill.getText().toString());

        giftGrid(0).getChildAt(1).performClick();
        click(R.id.gift_send);

        waitFor(() -> "490".equals(bill.getText().toString()));
        assertEquals(490, server.getState().user(10004).cash);
        ViewGroup shown = (ViewGroup) overlay.findViewById(R.id.ll_gift_show);
        waitFor(() -> shown.getChildCount() == 1);
        // The gift show line reads the nickname, the gift name and the count, and the gift also
        // appears in the chat.
        assertEquals("Dave Kiss x1", ((TextView) shown.getChildAt(0)).getText().toString());
        assertTrue(chatText(), chatText().contains("Kiss"));
    }

    @Test
    public void giftOverTheBalanceLeadsToRecharge() {
        openRoom();
        click(R.id.tv_gift);
        // The first cell of the second tab is sent twice, which leads to a confirm dialog. Its
        // positive button starts the recharge screen, and the server's cash then reads 0.
        giftGrid(1).getChildAt(0).performClick();
        click(R.id.gift_send);
        click(R.id.gift_send);

        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);
        assertEquals(0, server.getState().user(10004).cash);
        assertEquals(RechargeActivityNew.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void phoneCallPausesTheVideo() {
        openRoom();
        OpenGLLivePlayerView player = room.findViewById(R.id.sv_video);
        // The player plays after entering. A ringing call must pause it, and a return to idle must
        // resume it.
        assertEquals(LivePlayer.LIVEPLAYER_STATUS_PLAY, player.status());

        shadowOf((TelephonyManager) room.getSystemService(Context.TELEPHONY_SERVICE))
                .setCallState(TelephonyManager.CALL_STATE_RINGING);
        // Each call state is set on the shadow TelephonyManager before the broadcast that reports
        // the change.
        room.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        waitFor(() -> player.status() != LivePlayer.LIVEPLAYER_STATUS_PLAY);

        shadowOf((TelephonyManager) room.getSystemService(Context.TELEPHONY_SERVICE))
                .setCallState(TelephonyManager.CALL_STATE_IDLE);
        room.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        waitFor(() -> player.status() == LivePlayer.LIVEPLAYER_STATUS_PLAY);
    }

    @Test
    public void backLeavesTheRoom() {
        openRoom();
        // Back goes to the main dialog, which sits above the activity. Leaving must finish the
        // room, drop 10004 from the audience and send idx 10005 onNotifyUserLeaveRoom.
        room.getMainDialogFragment().getDialog().onBackPressed();
        waitFor(() -> true);

        assertTrue(room.isFinishing());
        assertFalse(server.getState().audience(10001).contains(10004));
        assertTrue(server.getState().events(10005).toString().contains("onNotifyUserLeaveRoom(10004)"));
    }

    @Test
    public void anchorKickingTheViewerClosesTheRoom() {
        openRoom();
        // The arguments are the actor, the room and the target: the anchor 10001 kicks 10004 out
        // of room 10001. The room closes with a toast naming the kicker, and the room stays live.
        server.getState().roomKick(10001, 10001, 10004);
        waitFor(() -> room.isFinishing());

        assertEquals(room.getString(R.string.out_home, "Alice(idx:10001)"), ShadowToast.getTextOfLatestToast());
        assertFalse(server.getState().audience(10001).contains(10004));
        assertTrue(server.getState().room(10001).live);
    }

    @Test
    public void refusedKicksAndMutesNameTheirReasons() {
        openRoom();
        // Dave, no manager, tries to mute Erin: the room tells him why not
        server.getState().roomBlockChat(10004, 10001, 10005);
        waitFor(() -> true);
        assertEquals("only the anchor or a manager may do this", ShadowToast.getTextOfLatestToast());
        // Erin, a manager, aims at the anchor and then at another manager
        server.getState().roomKick(10005, 10001, 10001);
        server.getState().roomBlockChat(10005, 10001, 10001);
        // 10004 becomes a manager before the last kick, so the third refusal is the
        // manager-against-manager case.
        server.getState().room(10001).managers.add(10004);
        server.getState().roomKick(10005, 10001, 10004);
        waitFor(() -> true);

        // Each refusal reaches 10005 as onNotifyErrorMsg, whose second argument holds URL-encoded
        // bytes that are decoded here. The audience stays at 3 and nobody ends up kicked or muted.
        assertEquals(Arrays.asList("the anchor can't be kicked or muted", "the anchor can't be kicked or muted",
                "a manager can't kick or mute another manager"), server.getState().events(10005).stream()
                .filter(e -> e.callback.equals("onNotifyErrorMsg"))
                .map(e -> URLDecoder.decode(new String((byte[]) e.args[1]), StandardCharsets.UTF_8)).collect(Collectors.toList()));
        assertFalse(room.isFinishing());
        assertEquals(3, audience().getAdapter().getItemCount());
        assertFalse(server.getState().events(10001).toString().contains("onNotifyKickOutUser"));
        assertFalse(server.getState().room(10001).muted.contains(10001));
        assertFalse(server.getState().room(10001).muted.contains(10005));
    }

    @Test
    public void anchorEndingShowsTheSummary() {
        openRoom();
        // The anchor's downMic on itself ends the show. The end screen replaces the main dialog
        // fragment, which becomes null.
        server.getState().downMic(10001, 10001, 10001);
        waitFor(() -> room.findViewById(R.id.bt_end_room) != null);

        // the viewers who came during the show: Erin and Dave
        assertEquals("2", ((TextView) room.findViewById(R.id.tv_viewer)).getText().toString());
        assertEquals(View.GONE, room.findViewById(R.id.endroom_me).getVisibility());
        assertNull(room.getMainDialogFragment());
        room.findViewById(R.id.bt_end_room).performClick();
        waitFor(() -> true);
        assertTrue(room.isFinishing());
        assertFalse(server.getState().audience(10001).contains(10004));
    }

    @Test
    public void roomNotLiveShowsTheEndScreen() {
        // Room 10003 is not live, so entering goes straight to the end screen, with an empty
        // viewer count and a visible follow button.
        open(10003, "Carol");
        waitFor(() -> room.findViewById(R.id.bt_end_room) != null);

        assertEquals("", ((TextView) room.findViewById(R.id.tv_viewer)).getText().toString());
        assertEquals(View.VISIBLE, room.findViewById(R.id.bt_follow).getVisibility());

        // following and leaving at once: the follow still lands after the end screen is gone
        room.findViewById(R.id.bt_follow).performClick();
        room.findViewById(R.id.bt_end_room).performClick();
        // The follow is awaited on the server after the end button was already clicked, so the
        // follow must still land while the screen finishes.
        waitFor(() -> server.getState().isFollowing(10004, 10003));
        settle(200);
        assertTrue(room.isFinishing());
    }
}
