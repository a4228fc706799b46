/*
 * Drives HomeActivity under Robolectric against a StandInServer started for each test, after
 * logging an account in through LoginManager2 and catching the HomeActivity intent the log-in
 * starts. The helpers build on each other: logIn returns an unstarted controller, home sets it up
 * and waits for the pager's adapter, and selectTab, currentTab, shownList and names read the tabs,
 * the pager and the shown page's RecyclerView the way a user would. Tests change StandInState
 * before or during the screen's life, then assert on views, started intents, toasts and the
 * server's state. The tests that turn on the preview preference or the AppHolder followed flag set
 * them back before they end.
 */
package com.zalveren.miaolive.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalveren.miaolive.AppHolder;
import com.zalveren.miaolive.AppTestSupport;
import com.zalveren.miaolive.database.LocalDataStore;
import com.zalveren.miaolive.manager.AppConfigManager;
import com.zalveren.miaolive.manager.LoginManager2;
import com.zalveren.miaolive.manager.UserManager;
import com.zalveren.miaolive.model.Follow;
import com.zalveren.miaolive.model.SwitchId;
import com.zalveren.miaolive.model.User;
import com.zalveren.miaolive.player.media.OpenGLLivePlayerView;
import com.zalveren.miaolive.ui.activity.HomeActivity;
import com.zalveren.miaolive.ui.activity.RoomActivity;
import com.zalveren.miaolive.util.PreferenceUtil;
import com.zalveren.miaolivezhibo.R;
import com.zalveren.standin.StandInServer;
import com.zalveren.standin.StandInState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The home screen after log-in against the stand-in server: the hot, latest, followed and
 * same-city tabs, paging, opening a room, the guides and notices, and the floating preview.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    /**
     * Started in setUp and stopped in tearDown, so what a test changes through getState() is made
     * on that test's own server.
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(0);
        // The same-city tab reads the device's last known location, which needs fine location;
        // granting it in every test keeps the result from depending on which test runs.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        AppTestSupport.resetProcessState();
    }

    @After
    public void tearDown() {
        server.stop();
        // The saved log-in outlives the test in the app's store: leave none behind.
        User user = UserManager.getInstance().getUser();
        // The user is null when a test never completes a log-in, and then there is no saved log-in
        // to delete.
        if (user != null)
            LocalDataStore.getInstance(RuntimeEnvironment.getApplication()).deleteLogin(user.getIdx());
    }

    /**
     * Logs in with the uid and a password of uid + "123" ("carol" gives "carol123"), waits until
     * UserManager holds that uid, and checks that the log-in started HomeActivity. The returned
     * controller is built from that intent but not yet created, so each caller picks its own
     * lifecycle: setup() for a full start, or single steps to test the screen before it is visible
     * or while it is torn down. The new-user test passes true for newUser to get the guides.
     */
    private ActivityController<HomeActivity> logIn(String uid, boolean newUser) {
        // A plain started Activity serves only as the context that LoginManager2 is obtained with.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        LoginManager2.getInstance(from).login2(uid, uid + "123", 0, newUser);
        // Waiting on the uid, not just on any user, keeps a user already held from an earlier
        // log-in from ending the wait too soon.
        AppTestSupport.waitFor(() -> UserManager.getInstance().getUser() != null && uid.equals(UserManager.getInstance().getUser().getUid()));
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(HomeActivity.class, intent);
    }

    /**
     * Full setup of the logged-in home screen; returning only once the pager has an adapter lets
     * currentTab and shownList call getAdapter() without a null check.
     */
    private HomeActivity home(String uid) {
        HomeActivity home = logIn(uid, false).setup().get();
        // the tabs come with the server's answer
        ViewPager pager = home.findViewById(R.id.viewPager);
        AppTestSupport.waitFor(() -> pager.getAdapter() != null);
        return home;
    }

    /**
     * Selects the tab whose text equals name; with no match nothing is selected and the test fails
     * later on its own assertions. settle(100) gives the pager time to switch pages before the
     * caller reads them.
     */
    private static void selectTab(HomeActivity home, String name) {
        TabLayout tabs = home.findViewById(R.id.tabLayout);
        AppTestSupport.waitFor(() -> tabs.getTabCount() > 0);
        for (int i = 0; i < tabs.getTabCount(); i++)
            if (name.contentEquals(tabs.getTabAt(i).getText()))
                tabs.getTabAt(i).select();
        AppTestSupport.settle(100);
    }

    /**
     * Reads the pager's page title, not the TabLayout, so it reports the page the pager shows even
     * when the app chose it without a tap.
     */
    private static String currentTab(HomeActivity home) {
        ViewPager pager = home.findViewById(R.id.viewPager);
        return String.valueOf(pager.getAdapter().getPageTitle(pager.getCurrentItem()));
    }

    /** The list of the shown tab once it has more than the given number of entries. */
    private static RecyclerView shownList(HomeActivity home, int id, int moreThan) {
        ViewPager pager = home.findViewById(R.id.viewPager);
        AppTestSupport.waitFor(() -> pager.getAdapter() != null);
        // Asks the adapter for the fragment at the current position and looks the list up by id in
        // that fragment's view; the id differs per page (hot_content_list serves the hot, dance
        // and same-city pages here). The moreThan bound waits out the asynchronous load until
        // enough rows have arrived.
        Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
        RecyclerView list = page.getView().findViewById(id);
        AppTestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > moreThan);
        return list;
    }

    /** The name (room) or title (ad) of each entry, as the user sees it scrolling through. */
    private static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        // Each position is scrolled to and the main looper idled so that its holder is bound and
        // laid out; an off-screen row has no holder and findViewHolderForAdapterPosition would
        // return null. Rows with neither user_name nor ad_big_title, such as the banner at
        // position 0, are skipped, so the hot tab's four rows give three names.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            View item = list.findViewHolderForAdapterPosition(i).itemView;
            TextView name = item.findViewById(R.id.user_name);
            TextView title = item.findViewById(R.id.ad_big_title);
            if (name != null || title != null)
                names.add(String.valueOf(name != null ? name.getText() : "ad: " + title.getText()));
        }
        // Scrolling back leaves position 0 bound, which callers rely on when they read the banner
        // or position 1 right after.
        list.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        return names;
    }

    private static <T extends DialogFragment> T shownDialog(HomeActivity home, Class<T> type) {
        // Relies on the dialog being added with its simple class name as tag; the assertion also
        // fails if it was added but is no longer showing.
        AppTestSupport.waitFor(() -> home.getSupportFragmentManager().findFragmentByTag(type.getSimpleName()) != null);
        T dialog = type.cast(home.getSupportFragmentManager().findFragmentByTag(type.getSimpleName()));
        assertTrue(dialog.getDialog().isShowing());
        return dialog;
    }

    @Test
    public void hotTabShowsLiveRoomsBannerAndInListAd() {
        // The hot tab is the opening tab, and the expected order puts the in-list ad between
        // Alice's and Bob's rooms.
        HomeActivity home = home("carol");
        assertEquals("熱門", currentTab(home));
        RecyclerView list = shownList(home, R.id.hot_content_list, 2);
        assertEquals(Arrays.asList("Alice", "ad: Alice live", "Bob"), names(list));
        View banner = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.convenientBanner);
        assertEquals(View.VISIBLE, banner.getVisibility());
        // The city list was saved for the city search.
        AppTestSupport.waitFor(() -> LocalDataStore.getInstance(home).searchCities("kaoh", null) != null);
    }

    /** The shown tab's banner: how many page dots, and the title of the page a tap on it opens. */
    private static String banner(HomeActivity home) {
        // The banner's first child is its page view and its second a group of page dots, so the
        // dot count is that group's child count. A DOWN then UP at (10, 10) on the page view acts
        // as a tap, and the next started intent carries the tapped page's title in web_title; the
        // hot tab yields "2 Weekly stars". Callers clear earlier started intents first.
        RecyclerView list = shownList(home, R.id.hot_content_list, 1);
        ViewGroup banner = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.convenientBanner);
        View pages = banner.getChildAt(0);
        pages.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pages.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return ((ViewGroup) banner.getChildAt(1)).getChildCount() + " " + opened.getStringExtra("web_title");
    }

    @Test
    public void eachTabShowsItsOwnBannerAds() {
        HomeActivity home = home("carol");
        // Clearing the queue makes banner() read the intent its own tap starts, not one started
        // earlier.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        assertEquals("2 Weekly stars", banner(home));
        // After the switch, shownList finds the dance page's list, whose banner has a single page.
        selectTab(home, "舞蹈");
        assertEquals("1 Dance contest", banner(home));
    }

    @Test
    public void nextPageLoadsOnScrollUntilTheEnd() {
        StandInState state = server.getState();
        // Twelve more live rooms on tab 1, the hot tab, with phones "0922000001" to "0922000012"
        // from the %03d padding; with the two rooms already live that makes 14.
        for (int i = 1; i <= 12; i++) {
            StandInState.User u = state.register("0922000" + String.format("%03d", i), "pw123456", "Anchor" + i, 0);
            u.room = new StandInState.Room();
            u.room.roomId = u.idx;
            u.room.serverId = 1;
            u.room.live = true;
            u.room.tabs.add(1);
            u.room.anchorIdx = u.idx;
        }
        HomeActivity home = home("carol");
        RecyclerView list = shownList(home, R.id.hot_content_list, 2);
        // First page: one banner row, ten rooms and one ad row, 12 items. Scrolling to the end
        // loads the next page, adding the other four rooms for 1 + 14 + 1 = 16, with Anchor12
        // last. A second scroll past the end shows the end-of-list toast instead of growing the
        // list.
        assertEquals(1 + 10 + 1, list.getAdapter().getItemCount());
        list.scrollBy(0, 100000);
        AppTestSupport.waitFor(() -> list.getAdapter().getItemCount() == 1 + 14 + 1);
        List<String> names = names(list);
        assertEquals("Anchor12", names.get(names.size() - 1));
        list.scrollBy(0, 100000);
        AppTestSupport.settle(200);
        assertEquals("已经到底了", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void latestTabShowsNewestRoomsFirst() {
        HomeActivity home = home("carol");
        selectTab(home, "最新");
        RecyclerView list = shownList(home, R.id.latestRecyclerView, 1);
        List<String> names = new ArrayList<>();
        // Reads the laid-out children in order instead of calling names(), since every row here is
        // a room with a user_name; the newer room, Bob's, comes first.
        for (int i = 0; i < list.getChildCount(); i++)
            names.add(String.valueOf(((TextView) list.getChildAt(i).findViewById(R.id.user_name)).getText()));
        assertEquals(Arrays.asList("Bob", "Alice"), names);
    }

    @Test
    public void followTabOpensWithTheFollowedAnchorsOnline() {
        HomeActivity home = home("dave");
        // With followed anchors online the home screen switches to the follow tab by itself, which
        // may happen after the tabs arrive, hence the wait on currentTab.
        AppTestSupport.waitFor(() -> "關注".equals(currentTab(home)));
        RecyclerView list = shownList(home, R.id.follow_content_list, 1);
        assertEquals(Arrays.asList("Alice", "Bob"), names(list));
    }

    @Test
    public void followTabChosenBeforeThePagerIsLaidOutStillShowsTheFollowedAnchors() {
        // The window is not shown yet, so the online answer selects the follow tab before the
        // pager has made its page.
        AppConfigManager.getInstance().loadConfig();
        // The preview switch and preference are on before log-in so the floating preview runs; the
        // preference is set back to false at the end.
        AppTestSupport.waitFor(() -> AppConfigManager.getInstance().isSwitchOn(SwitchId.PREVIEW_VIP));
        PreferenceUtil.putBoolean(RuntimeEnvironment.getApplication(), "PrefsFile_preview", true);
        // 10005 (erin) also follows 10002 (Bob), so erin's follow tab lists both Alice and Bob.
        server.getState().setFollowing(10005, 10002, true);
        ActivityController<HomeActivity> controller = logIn("erin", false).create().start().postCreate(null).resume();
        HomeActivity home = controller.get();
        AppTestSupport.waitFor(() -> "關注".equals(currentTab(home)));
        // visible() attaches the window only after the follow tab was chosen; shownList then needs
        // the follow page's view to exist.
        controller.visible();
        RecyclerView list = shownList(home, R.id.follow_content_list, 1);
        assertEquals(Arrays.asList("Alice", "Bob"), names(list));
        // The preview follows the room that the scrolled list settles on.
        list.smoothScrollToPosition(1);
        // The smooth scroll animates, so two seconds of looper time let it finish and the preview
        // move to the room at position 1, whose stream URL ends in 10002.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        OpenGLLivePlayerView player = home.findViewById(R.id.preview);
        assertEquals("rtmp://stream.example/live/10002", player.getCurrentUrl());
        PreferenceUtil.putBoolean(RuntimeEnvironment.getApplication(), "PrefsFile_preview", false);
    }

    @Test
    public void followTabIsEmptyWithoutFollowedAnchorsOnlineAndLeadsToHot() {
        HomeActivity home = home("carol");
        selectTab(home, "關注");
        View empty = home.findViewById(R.id.no_data);
        AppTestSupport.waitFor(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, home.findViewById(R.id.follow_content_list).getVisibility());
        // The empty page's button leads back to the hot tab; settle gives the pager time to switch
        // before currentTab is read.
        home.findViewById(R.id.toHot).performClick();
        AppTestSupport.settle(100);
        assertEquals("熱門", currentTab(home));
    }

    @Test
    public void homeClosedBeforeItsTabsComeStaysQuiet() {
        // No assertion: the test passes if setting up, pausing, stopping and destroying the screen
        // with no network, then running a second of posted work, throws nothing.
        ActivityController<HomeActivity> home = logIn("dave", false);
        // the phone goes offline; the home screen is left before its default tabs are due
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        home.setup().pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void tapOnARoomStartsRoomActivityWithThatRoom() {
        HomeActivity home = home("carol");
        RecyclerView list = shownList(home, R.id.hot_content_list, 2);
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // Position 1 is Alice's row, below the banner; the tap goes on its live_logo. The room
        // reaches RoomActivity as a Follow in the enter_room extra, whose room id, user idx and
        // stream URL all come from Alice's account 10001.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.live_logo).performClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(RoomActivity.class.getName(), intent.getComponent().getClassName());
        Follow room = (Follow) intent.getSerializableExtra("enter_room");
        assertEquals(10001, room.getRoomId());
        assertEquals(10001, room.getUserIdx());
        assertEquals("rtmp://stream.example/live/10001", room.getFlv());
    }

    @Test
    public void sameCityTabSendsTheLocationAndShowsTheNearestFirst() {
        LocationManager manager = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(22.632);
        here.setLongitude(120.30);
        here.setTime(System.currentTimeMillis());
        // GPS is enabled with a last known fix at 22.632, 120.30 stamped now; this is the position
        // the tab sends, and the server orders the rooms by distance from it.
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        HomeActivity home = home("carol");
        selectTab(home, "同城");
        RecyclerView list = shownList(home, R.id.hot_content_list, 2);
        // Bob is nearest and comes first, the ad keeps its row, and Bob's row at position 1 shows
        // its distance as 222m.
        assertEquals(Arrays.asList("Bob", "ad: Alice live", "Alice"), names(list));
        View bob = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("222m", String.valueOf(((TextView) bob.findViewById(R.id.user_location)).getText()));
    }

    @Test
    public void followedAnchorGoingLiveShowsTheHintThenTheFollowTabBubble() {
        // Alice starts offline so that her going live later is a change erin's shown home screen
        // hears about.
        server.getState().setLive(10001, false);
        HomeActivity home = home("erin");
        shownList(home, R.id.hot_content_list, 1);
        server.getState().setLive(10001, true);
        TextView hint = home.findViewById(R.id.follow_action_live_hint);
        AppTestSupport.waitFor(() -> hint.getVisibility() == View.VISIBLE);
        assertEquals("你关注的Alice正在直播", String.valueOf(hint.getText()));
        // After 2000 ms of looper time the hint is INVISIBLE, not GONE, and the follow tab's
        // bubble counts one newly live anchor.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals(View.INVISIBLE, hint.getVisibility());
        TextView bubble = home.findViewById(R.id.tab_follow_bubble);
        assertEquals(View.VISIBLE, bubble.getVisibility());
        assertEquals("1", String.valueOf(bubble.getText()));
    }

    @Test
    public void floatingPreviewPlaysTheRoomInFocusForAnEligibleUser() {
        AppConfigManager.getInstance().loadConfig();
        AppTestSupport.waitFor(() -> AppConfigManager.getInstance().isSwitchOn(SwitchId.PREVIEW_VIP));
        PreferenceUtil.putBoolean(RuntimeEnvironment.getApplication(), "PrefsFile_preview", true);
        // With Alice offline, the preview plays the room of 10002.
        server.getState().setLive(10001, false);
        HomeActivity home = home("erin");
        shownList(home, R.id.hot_content_list, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(View.VISIBLE, home.findViewById(R.id.rl_preview_container).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.tv_loading).getVisibility());
        OpenGLLivePlayerView player = home.findViewById(R.id.preview);
        assertEquals("rtmp://stream.example/live/10002", player.getCurrentUrl());
        // status() is compared as a raw code: the test waits for 304 while home shows the hot tab
        // and expects 305 once the me tab is opened and the preview container is GONE.
        AppTestSupport.waitFor(() -> player.status() == 304);
        home.findViewById(R.id.bottom_me_layout).performClick();
        assertEquals(View.GONE, home.findViewById(R.id.rl_preview_container).getVisibility());
        assertEquals(305, player.status());
        PreferenceUtil.putBoolean(RuntimeEnvironment.getApplication(), "PrefsFile_preview", false);
    }

    @Test
    public void newUserIsGuidedToAnAnchorThenToBulkFollow() {
        // newUser true makes the anchor guide appear on setup; its card shows Alice, and a tap
        // enters her room 10001.
        ActivityController<HomeActivity> controller = logIn("carol", true).setup();
        HomeActivity home = controller.get();
        GuideAnchorDialogFragment guide = shownDialog(home, GuideAnchorDialogFragment.class);
        View card = guide.getDialog().findViewById(R.id.guide_user_layout);
        assertEquals("Alice", String.valueOf(((TextView) card.findViewById(R.id.user_name)).getText()));
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        card.performClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(10001, ((Follow) intent.getSerializableExtra("enter_room")).getRoomId());

        // In the room, Alice is followed from her card on the overlay's header.
        controller.pause().stop();
        // Home is paused and stopped before the room is built, as when a room covers it;
        // restart().start().resume() later brings it back, which is when the bulk-follow guide
        // shows.
        RoomActivity room = Robolectric.buildActivity(RoomActivity.class, intent).setup().get();
        // The overlay dialog and its anchor info view arrive after setup; the user card is a child
        // fragment of that overlay, tagged dialog_user_fragment, whose nickname fills in after
        // loading.
        AppTestSupport.waitFor(() -> room.getMainDialogFragment().getDialog().findViewById(R.id.ll_anchor_info) != null);
        room.getMainDialogFragment().getDialog().findViewById(R.id.ll_anchor_info).performClick();
        FragmentManager overlay = room.getMainDialogFragment().getChildFragmentManager();
        AppTestSupport.waitFor(() -> overlay.findFragmentByTag("dialog_user_fragment") != null);
        View aliceCard = overlay.findFragmentByTag("dialog_user_fragment").getView();
        AppTestSupport.waitFor(() -> "Alice".equals(String.valueOf(((TextView) aliceCard.findViewById(R.id.user_nick)).getText())));
        aliceCard.findViewById(R.id.ll_follow).performClick();
        // Checked on the server: 10003 (carol) now follows 10001 (Alice).
        AppTestSupport.waitFor(() -> server.getState().isFollowing(10003, 10001));
        room.getMainDialogFragment().getDialog().onBackPressed();

        // Back home after following the anchor: the bulk-follow guide, once.
        controller.restart().start().resume();
        GuideFollowDialogFragment follow = shownDialog(home, GuideFollowDialogFragment.class);
        RecyclerView anchors = follow.getDialog().findViewById(R.id.guide_follow_list);
        // One anchor row; tapping it and then guide_follow submits, and the dialog's removal from
        // the fragment manager marks the end, after which the user is no longer new.
        AppTestSupport.waitFor(() -> anchors.getChildCount() == 1);
        anchors.getChildAt(0).performClick();
        follow.getDialog().findViewById(R.id.guide_follow).performClick();
        AppTestSupport.waitFor(() -> home.getSupportFragmentManager().findFragmentByTag("GuideFollowDialogFragment") == null);
        assertTrue(!UserManager.getInstance().getUser().isNewUser());
        // Resets AppHolder's followed flag so that later tests do not start with the value this
        // flow left.
        AppHolder.getInstance().setFollowed(false);
    }

    @Test
    public void vipNearExpiryGetsTheNoticeOnceAtLogInAndTheMeTabBanner() {
        // Erin's VIP ends in three days
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // erin logs in through AppTestSupport.logIn, not logIn(), and the started home screen is
        // taken with nextStarted.
        AppTestSupport.logIn(from, "erin", "erin123");
        HomeActivity home = AppTestSupport.nextStarted(HomeActivity.class);
        VIPExpiredDialogFragment notice = shownDialog(home, VIPExpiredDialogFragment.class);
        TextView left = notice.getDialog().findViewById(R.id.vip_day_left);
        assertTrue(String.valueOf(left.getText()).contains("3"));
        TextView flag = notice.getDialog().findViewById(R.id.vip_flag);
        assertTrue(String.valueOf(flag.getText()).endsWith(home.getString(R.string.vip_flag_blue)));
        // AppHolder's expiry notice is cleared once the dialog has shown; the me tab's banner
        // still gives the three days left.
        assertEquals(null, AppHolder.getInstance().getVipExpired());
        home.findViewById(R.id.bottom_me_layout).performClick();
        TextView banner = home.findViewById(R.id.user_vip_text);
        AppTestSupport.waitFor(() -> banner.isShown());
        assertEquals(home.getString(R.string.user_vip_expired, 3), String.valueOf(banner.getText()));
    }

    @Test
    public void goingLiveWithoutRealNameAsksForIt() {
        HomeActivity home = home("dave");
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        home.findViewById(R.id.bottom_live_layout).performClick();
        AppTestSupport.settle(100);
        // A RealNameDialogFragment among the fragments and no started intent show that the live
        // button asked for a real name instead of opening anything.
        assertTrue(home.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof RealNameDialogFragment));
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void forcedRealNameReminderOffersNoLaterButTheService() {
        // Bob's check is forced, his postponements used up
        HomeActivity home = home("bob");
        // For bob the reminder is forced, so the later button is GONE; the service text fills in
        // asynchronously, hence the wait for it to contain the service id.
        home.findViewById(R.id.bottom_live_layout).performClick();
        AppTestSupport.settle(100);
        View dialog = home.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof RealNameDialogFragment).findFirst().get().getView();
        assertEquals(View.GONE, dialog.findViewById(R.id.btn_remind_me_later).getVisibility());
        TextView service = dialog.findViewById(R.id.tv_force_desc);
        AppTestSupport.waitFor(() -> service.getText().toString().contains("miaolive_realname"));
    }
}
