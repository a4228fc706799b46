/*
 * Logs accounts in against a fresh StandInServer, opens the me tab of HomeActivity and follows its
 * entries into the activities they start, checking screens, toasts, UserManager's user and the
 * server's StandInState. openMe builds the home screen and keeps its controller and activity in
 * fields, so tests can pause and resume home around edits made in other activities and then check
 * what the me tab shows. Each started activity is taken with nextStarted. Web pages are not
 * rendered: page and shownTitle fetch them from the server and hand the title to the page's
 * WebChromeClient. Gallery gives the image picker a media store with one picture.
 */
package com.zalveren.miaolive.ui.fragment;

import static com.zalveren.miaolive.AppTestSupport.resetProcessState;
import static com.zalveren.miaolive.AppTestSupport.logIn;
import static com.zalveren.miaolive.AppTestSupport.nextStarted;
import static com.zalveren.miaolive.AppTestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.provider.MediaStore;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.webkit.WebView;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.GridView;
import android.widget.EditText;
import android.widget.TextView;

import com.zalveren.miaolive.database.LocalDataStore;
import com.zalveren.miaolive.manager.AppConfigManager;
import com.zalveren.miaolive.manager.LoginManager2;
import com.zalveren.miaolive.manager.TaskManager;
import com.zalveren.miaolive.manager.UserManager;
import com.zalveren.miaolive.model.Follow;
import com.zalveren.miaolive.model.ImageItem;
import com.zalveren.miaolive.model.SwitchId;
import com.zalveren.miaolive.net.BaseSocket;
import com.zalveren.miaolive.net.ServerHost;
import com.zalveren.miaolive.ui.activity.AboutActivity;
import com.zalveren.miaolive.ui.activity.EditProfileActivity;
import com.zalveren.miaolive.ui.activity.FontAdjustActivity;
import com.zalveren.miaolive.ui.activity.HomeActivity;
import com.zalveren.miaolive.ui.activity.ImageCropActivity;
import com.zalveren.miaolive.ui.activity.ImageGridActivity;
import com.zalveren.miaolive.ui.activity.IronFansActivity;
import com.zalveren.miaolive.ui.activity.LoginActivityNew;
import com.zalveren.miaolive.ui.activity.MeFansActivity;
import com.zalveren.miaolive.ui.activity.MeFollowActivity;
import com.zalveren.miaolive.ui.activity.MyTaskActivity;
import com.zalveren.miaolive.ui.activity.RechargeActivityNew;
import com.zalveren.miaolive.ui.activity.RoomActivity;
import com.zalveren.miaolive.ui.activity.SettingActivity;
import com.zalveren.miaolive.ui.activity.WebActivity;
import com.zalveren.miaolive.ui.view.FontAdjustView;
import com.zalveren.miaolive.util.FileUtils;
import com.zalveren.miaolive.util.GsonUtils;
import com.zalveren.miaolive.util.PreferenceUtil;
import com.zalveren.miaolivezhibo.R;
import com.zalveren.standin.StandInServer;
import com.zalveren.standin.StandInState;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.DecimalFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.stream.Stream;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * The "me" tab of HomeActivity against the stand-in server: each entry as a user reaches it.
 */
@RunWith(RobolectricTestRunner.class)
public class MeTabTest {

    private StandInServer server;
    /**
     * Set by openMe; tests that edit in another activity pause home while it is covered and resume
     * it to read the me tab afterwards.
     */
    private ActivityController<HomeActivity> homeController;
    private HomeActivity home;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(0);
        resetProcessState();
    }

    @After
    public void tearDown() {
        // The socket log-in is ended first; 10001, 10003 and 10004 are alice, carol and dave, the
        // accounts these tests log in, and the server is stopped last.
        BaseSocket.getInstance().exitLogin();
        // The saved log-ins outlive the test in LocalDataStore's database.
        for (int idx : new int[]{10001, 10003, 10004})
            LocalDataStore.getInstance(RuntimeEnvironment.getApplication()).deleteLogin(idx);
        server.stop();
    }

    /** The device's media store: one picture. */
    public static class Gallery extends ContentProvider {
        /**
         * Path of the one picture, set by changeAvatar before the provider is registered; static
         * because Robolectric.buildContentProvider creates the instance, so the test holds no
         * reference to set it on.
         */
        static String picture;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // MatrixCursor.addRow needs one value per projection column, so this serves queries
            // asking for two columns, the picture's path and then "Camera". Every query gets that
            // single row whatever its uri, selection or order.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{picture, "Camera"});
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** The list's row showing the nickname, after the list has been laid out again. */
    private static View row(RecyclerView list, String nick) {
        // Scrolls to the top and runs 50 ms of looper time so the list re-binds after a change,
        // then checks only the laid-out children; a row off screen is not found and raises
        // AssertionError like a nickname shown nowhere. Callers that poll row() get a fresh view
        // each time.
        list.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.user_nick);
            if (name != null && nick.contentEquals(name.getText()))
                return list.getChildAt(i);
        }
        throw new AssertionError("no row for " + nick);
    }

    /** Logs in (unless uid is null: logged in already) and opens the "me" tab of the home screen. */
    private View openMe(String uid, String password) {
        // With a null uid the user already logged in is kept, as signInAndClaimTaskReward does
        // after its own token log-in.
        if (uid != null)
            logIn(Robolectric.buildActivity(android.app.Activity.class).setup().get(), uid, password);
        homeController = Robolectric.buildActivity(HomeActivity.class).setup();
        home = homeController.get();
        home.findViewById(R.id.bottom_me_layout).performClick();
        // The me tab is ready once user_nick exists and is shown; the root of the whole view tree
        // is returned so tests can find any me-tab view by id.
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
        // The editor drops the space as it is typed: "New Dave" reads back as "NewDave".
        assertEquals("NewDave", editor.getText().toString());
        // Home is paused while the edit screen saves and resumed afterwards, so the last assertion
        // reads the nickname the me tab shows on return.
        homeController.pause();
        shadowOf(edit).clickMenuItem(R.id.save);
        waitFor(() -> "NewDave".equals(UserManager.getInstance().getUser().getNickname()));
        assertEquals("NewDave", ((TextView) edit.findViewById(R.id.nickname)).getText().toString());
        homeController.resume();
        assertEquals("NewDave", ((TextView) me.findViewById(R.id.user_nick)).getText().toString());
    }

    @Test
    @SuppressWarnings("unchecked")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void changeAvatar() throws Exception {
        // The native graphics runtime looks up its JNI classes on first use, which can abort the
        // process when that first use is an image decode on a background thread; a pixel copy
        // into a buffer makes the first use happen here, on the test's thread.
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(ByteBuffer.allocate(4));
        View me = openMe("carol", "carol123");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // One picture in the device's gallery.
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "beach.png");
        // A 400 by 300 blue PNG in the cache directory is the gallery's one picture.
        Bitmap pixels = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        pixels.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            pixels.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Gallery.picture = picture.getPath();
        // Registered under MediaStore.AUTHORITY, so the picker's media queries reach Gallery.
        Robolectric.buildContentProvider(Gallery.class).create(MediaStore.AUTHORITY);

        me.findViewById(R.id.edit_profile).performClick();
        EditProfileActivity edit = nextStarted(EditProfileActivity.class);
        edit.findViewById(R.id.user_head_layout).performClick();
        ImageGridActivity grid = nextStarted(ImageGridActivity.class);
        GridView cells = grid.findViewById(R.id.image_grid);
        waitFor(() -> cells.getAdapter().getCount() == 2);
        // Cell 0 is the camera; the picture follows.
        cells.getAdapter().getView(1, null, cells).findViewById(R.id.default_image).performClick();
        // Finishing the crop gives result code 1004 with the cropped item; results are delivered
        // by hand with receiveResult, the crop's into the grid and then the grid's
        // extra_result_items into the edit screen.
        ImageCropActivity crop = nextStarted(ImageCropActivity.class);
        crop.findViewById(R.id.finish).performClick();
        assertEquals(1004, shadowOf(crop).getResultCode());
        shadowOf(grid).receiveResult(crop.getIntent(), shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        ImageItem cropped = ((ArrayList<ImageItem>) shadowOf(grid).getResultIntent().getSerializableExtra("extra_result_items")).get(0);
        // The saved crop is 800 px wide, twice the 400 px source.
        assertEquals(800, BitmapFactory.decodeFile(cropped.path).getWidth());
        shadowOf(edit).receiveResult(grid.getIntent(), shadowOf(grid).getResultCode(), shadowOf(grid).getResultIntent());

        // The upload is done once the photo URL carries "?v="; it must equal the smallPic the
        // server holds for 10003 (carol).
        waitFor(() -> UserManager.getInstance().getUser().getPhoto().contains("?v="));
        assertEquals(server.getState().user(10003).smallPic, UserManager.getInstance().getUser().getPhoto());
        assertEquals(edit.getString(R.string.upload_success), ShadowToast.getTextOfLatestToast());
        // the server serves the cropped picture at the URL it answered
        java.net.URL answered = new java.net.URL(server.getState().user(10003).smallPic);
        // The answered URL's path is joined to getBaseUrl() so the fetch reaches this run's
        // server; the bytes served must equal the cropped file's.
        try (java.io.InputStream in = new java.net.URL(server.getBaseUrl() + answered.getFile()).openStream()) {
            assertArrayEquals(Files.readAllBytes(Path.of(cropped.path)), in.readAllBytes());
        }
    }

    @Test
    public void fansPageAndFollowBack() {
        StandInState state = server.getState();
        // Eleven new fans of 10001 (alice); she has two before, so getFansNum gives 13 and the
        // list grows to 1 header + 13 fans = 14 rows.
        for (int i = 0; i < 11; i++)
            state.setFollowing(state.register("09220000" + i, "pw", "Fan" + i, 1).idx, 10001, true);
        View me = openMe("alice", "alice123");
        me.findViewById(R.id.user_fans).performClick();
        MeFansActivity fans = nextStarted(MeFansActivity.class);
        RecyclerView list = fans.findViewById(R.id.content_list);
        // The guard header and the first page of ten fans; scrolling to the end loads the rest.
        waitFor(() -> list.getAdapter().getItemCount() == 11);
        list.scrollBy(0, 100000);
        waitFor(() -> list.getAdapter().getItemCount() == 14);
        assertEquals(13, UserManager.getInstance().getUser().getFansNum());

        // Dave follows Alice but not back, so his row starts with the add icon; after the tap the
        // server records 10001 following 10004 and the re-bound row shows the mutual icon, which
        // row() re-reads on each poll.
        ImageView follow = row(list, "Dave").findViewById(R.id.follow_action);
        assertEquals(R.drawable.icon_action_add, shadowOf(follow.getDrawable()).getCreatedFromResId());
        follow.performClick();
        assertEquals(fans.getString(R.string.followed), ShadowToast.getTextOfLatestToast());
        waitFor(() -> state.isFollowing(10001, 10004));
        waitFor(() -> shadowOf(((ImageView) row(list, "Dave").findViewById(R.id.follow_action)).getDrawable())
                .getCreatedFromResId() == R.drawable.icon_action_each);
    }

    @Test
    @Config(qualifiers = "h800dp") // a phone tall enough for the task cards' lists
    public void signInAndClaimTaskReward() {
        // Tasks come with the log-in types of the log-in screens (5: account log-in over HTTP, then
        // the socket with the token it gave).
        android.app.Activity start = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        LoginManager2.getInstance(start).login2("10004", server.getState().issueLoginToken(10004), 5, false);
        // Tasks are waited for before the server progresses the gift task; openMe(null, null) then
        // reuses this log-in.
        waitFor(() -> TaskManager.getInstance().hasTask());
        server.getState().progressTask(10004, "gift");
        View me = openMe(null, null);
        me.findViewById(R.id.rl_my_task).performClick();
        MyTaskActivity tasks = nextStarted(MyTaskActivity.class);
        TextView days = tasks.findViewById(R.id.tv_content);
        TextView sign = tasks.findViewById(R.id.tv_state);
        // Before signing in: day count 0, the top reward is SIGN_REWARD, and the button reads sign
        // in.
        assertEquals(tasks.getString(R.string.sign_day, 0), days.getText().toString());
        assertEquals(tasks.getString(R.string.max_coin, StandInState.SIGN_REWARD), text(tasks, R.id.tv_max_coin));
        assertEquals(tasks.getString(R.string.sign_in), sign.getText().toString());

        sign.performClick();
        // A disabled button marks the finished sign-in; the day count becomes 1 and the tip shows
        // the reward.
        waitFor(() -> !sign.isEnabled());
        assertEquals(tasks.getString(R.string.signed), sign.getText().toString());
        assertEquals(tasks.getString(R.string.sign_day, 1), days.getText().toString());
        assertEquals(tasks.getString(R.string.add_coin_tip, StandInState.SIGN_REWARD), text(tasks, R.id.tv_coin_tip));

        // "Send a gift" is done: claim it.
        TextView claim = withText(tasks.getWindow().getDecorView(), tasks.getString(R.string.get));
        claim.performClick();
        waitFor(() -> withText(tasks.getWindow().getDecorView(), tasks.getString(R.string.already_get)) != null);
        // Server cash: dave's starting 500, plus the sign-in reward, plus 20 from claiming the
        // gift task.
        assertEquals(500 + StandInState.SIGN_REWARD + 20, server.getState().user(10004).cash);
    }

    @Test
    public void rechargeEndsUnpaid() {
        View me = openMe("dave", "dave123");
        me.findViewById(R.id.user_cash_layout).performClick();
        RechargeActivityNew recharge = nextStarted(RechargeActivityNew.class);
        assertEquals(recharge.getString(R.string.coin_num, "500"), text(recharge, R.id.balance));
        RecyclerView list = recharge.findViewById(R.id.recharge_list);
        // Three products; the parent of the "￥ 30" label is the clickable row. The payment ends
        // unpaid, and cash stays 500 on the server, on the user and on screen.
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        TextView price = withText(list, "￥ 30");
        ((View) price.getParent()).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("unpaid: the payment service is not available", ShadowToast.getTextOfLatestToast());
        assertEquals(500, server.getState().user(10004).cash);
        assertEquals(500, UserManager.getInstance().getUser().getCash());
        assertEquals(recharge.getString(R.string.coin_num, "500"), text(recharge, R.id.balance));
    }

    @Test
    public void fontSizeFromSettingsIsTheChats() {
        View me = openMe("dave", "dave123");
        me.findViewById(R.id.setting_layout).performClick();
        SettingActivity settings = nextStarted(SettingActivity.class);
        settings.findViewById(R.id.font_size_layout).performClick();
        FontAdjustActivity font = nextStarted(FontAdjustActivity.class);
        FontAdjustView slider = font.findViewById(R.id.font_adjust);
        // A tap just before the last tick of the track (295dp, centred) picks the largest size.
        float x = slider.getWidth() / 2f + slider.dpToPx(font, 295) / 2f - 3;
        // A worked case: a 1080 px wide view at density 3 gives x = 540 + 885 / 2 - 3 = 979.5 and
        // y = 420 * 0.6 = 252, 3 px inside the right end of the centred 295dp track. The saved
        // font_size is in px, 25dp being 75 at that density.
        float y = slider.dpToPx(font, 140) * 0.6f;
        slider.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
        // Half a second of looper time lets the slider settle and write font_size.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        int largest = slider.dpToPx(font, 25);
        assertEquals(largest, PreferenceUtil.getInt(font, "font_size", -1));

        // In a live room, the chat lines are drawn at that size.
        Follow alice = GsonUtils.fromJson2("{\"useridx\": 10001, \"roomid\": 10001, \"serverid\": 1, \"myname\": \"Alice\","
                + " \"flv\": \"rtmp://stream.example/live/10001\"}", Follow.class);
        // Alice's room 10001 is entered with a Follow parsed from JSON and started directly; the
        // wait is for the overlay dialog's chat list.
        RoomActivity room = Robolectric.buildActivity(RoomActivity.class,
                new Intent(home, RoomActivity.class).putExtra("enter_room", alice)).setup().get();
        waitFor(() -> room.getMainDialogFragment().getDialog() != null
                && room.getMainDialogFragment().getDialog().findViewById(R.id.lv_chat) != null);
        ListView chat = room.getMainDialogFragment().getDialog().findViewById(R.id.lv_chat);
        // (Entering the room on the socket is the room screens' job: the server puts the viewer in.)
        server.getState().roomEnter(10004, 10001);
        // A chat line from 10005 arrives in room 10001; its name view, the first shown
        // tv_userName, must be drawn at the chosen px size.
        server.getState().roomChat(10005, 10001, "hello");
        waitFor(() -> withText(chat, null) != null);
        assertEquals(largest, withText(chat, null).getTextSize(), 0.01);
    }

    @Test
    public void editSign() {
        View me = openMe("dave", "dave123");
        me.findViewById(R.id.edit_profile).performClick();
        EditProfileActivity edit = nextStarted(EditProfileActivity.class);
        edit.findViewById(R.id.sign_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        EditText editor = edit.findViewById(R.id.sign_editor);
        // The stored sign comes with its space: counted, and refused as it is.
        assertEquals("Just watching", editor.getText().toString());
        // "Just watching" has 13 characters counting its space, so left_num shows 30 - 13 = 17;
        // saving is refused with the blank tip.
        assertEquals("17", text(edit, R.id.left_num));
        shadowOf(edit).clickMenuItem(R.id.save);
        assertEquals(edit.getString(R.string.contains_blank_tip), ShadowToast.getTextOfLatestToast());
        // Typed spaces are dropped and the sign ends at 30 characters.
        editor.setText("Sings every night at nine, come and say hello!");
        // The sentence without spaces, cut after 30 characters at "...comeands", which leaves 0.
        String sign = "Singseverynightatnine,comeands";
        assertEquals(sign, editor.getText().toString());
        assertEquals("0", text(edit, R.id.left_num));
        homeController.pause();
        shadowOf(edit).clickMenuItem(R.id.save);
        waitFor(() -> sign.equals(UserManager.getInstance().getUser().getSign()));
        // The sign is checked on the server's 10004, on the user, on the edit screen and, after
        // resume, in the me tab.
        assertEquals(sign, server.getState().user(10004).sign);
        assertEquals(sign, text(edit, R.id.sign));
        homeController.resume();
        TextView shown = me.findViewById(R.id.user_sign_layout).findViewById(R.id.user_sign);
        assertEquals(sign, shown.getText().toString());
    }

    @Test
    public void signedAnchorShowsTheSignature() {
        View me = openMe("carol", "carol123");
        View sign = me.findViewById(R.id.user_sign_layout);
        // the header reads the answer when the screen shows again
        waitFor(() -> {
            // pause().resume() inside the condition makes each poll show the screen again, so the
            // header reads the answer until the sign is shown.
            homeController.pause().resume();
            return sign.isShown();
        });
        assertEquals("Dance practice", ((TextView) sign.findViewById(R.id.user_sign)).getText().toString());
    }

    @Test
    public void followListUnfollowsAndFollowsAgain() {
        StandInState state = server.getState();
        View me = openMe("dave", "dave123");
        me.findViewById(R.id.user_follow).performClick();
        MeFollowActivity follows = nextStarted(MeFollowActivity.class);
        RecyclerView list = follows.findViewById(R.id.content_list);
        // dave follows two anchors; Bob's row starts with the mutual icon. After the unfollow the
        // server drops 10004 following 10002, the row shows the add icon, and the me tab's follow
        // count, the first child of user_follow, reads 1 on resume; following again brings
        // getFollowNum back to 2.
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        ImageView bob = row(list, "Bob").findViewById(R.id.follow_action);
        assertEquals(R.drawable.icon_action_each, shadowOf(bob.getDrawable()).getCreatedFromResId());
        homeController.pause();
        bob.performClick();
        assertEquals(follows.getString(R.string.cancel_follow), ShadowToast.getTextOfLatestToast());
        waitFor(() -> !state.isFollowing(10004, 10002));
        waitFor(() -> shadowOf(((ImageView) row(list, "Bob").findViewById(R.id.follow_action)).getDrawable())
                .getCreatedFromResId() == R.drawable.icon_action_add);
        homeController.resume();
        assertEquals("1", ((TextView) ((ViewGroup) me.findViewById(R.id.user_follow)).getChildAt(0)).getText().toString());

        row(list, "Bob").findViewById(R.id.follow_action).performClick();
        assertEquals(follows.getString(R.string.followed), ShadowToast.getTextOfLatestToast());
        waitFor(() -> state.isFollowing(10004, 10002));
        waitFor(() -> shadowOf(((ImageView) row(list, "Bob").findViewById(R.id.follow_action)).getDrawable())
                .getCreatedFromResId() == R.drawable.icon_action_each);
        assertEquals(2, UserManager.getInstance().getUser().getFollowNum());
    }

    @Test
    public void guardHeaderAndIronFansShowTheWeeklyRanking() throws Exception {
        View me = openMe("alice", "alice123");
        me.findViewById(R.id.user_fans).performClick();
        MeFansActivity fans = nextStarted(MeFansActivity.class);
        RecyclerView list = fans.findViewById(R.id.content_list);
        // Alice's list: the guard header and her two fans; tapping the header opens the weekly
        // ranking.
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        list.getChildAt(0).performClick();
        assertEquals("Weekly ranking", shownTitle(nextStarted(WebActivity.class)));

        // IronFansActivity is started directly with userIdx, showType and curUserIdx for 10001;
        // the page its WebView last loaded is fetched to check the ranking.
        IronFansActivity iron = Robolectric.buildActivity(IronFansActivity.class, new Intent(home, IronFansActivity.class)
                .putExtra("userIdx", 10001).putExtra("showType", 1).putExtra("curUserIdx", 10001)).setup().get();
        assertEquals(iron.getString(R.string.iron_fans), iron.getSupportActionBar().getTitle().toString());
        String ranking = page(shadowOf((WebView) iron.findViewById(R.id.wv_fans)).getLastLoadedUrl());
        assertTrue(ranking.contains("<title>Weekly ranking</title>"));
        // Alice's givers, most first
        assertTrue(ranking, ranking.contains("<li>Erin 100</li><li>Dave 95</li></ol>"));
    }

    @Test
    public void meEntriesOpenTheirPages() throws Exception {
        // Earnings and contribution are switched on in the server's config.
        AppConfigManager.getInstance().loadConfig();
        // The EARN switch being on shows the config has arrived before the me tab reads it.
        waitFor(() -> AppConfigManager.getInstance().isSwitchOn(SwitchId.EARN));
        View me = openMe("dave", "dave123");
        ViewGroup entries = me.findViewById(R.id.config_content_layout);
        // Earnings, the game centre and contribution, with dividers between.
        assertEquals(5, entries.getChildCount());
        // Entries sit at even indices 0, 2 and 4, with dividers at 1 and 3. The game page's URL
        // carries curuseridx=10004 and logintype=local.
        entries.getChildAt(0).performClick();
        assertEquals("Exchange", shownTitle(nextStarted(WebActivity.class)));
        entries.getChildAt(2).performClick();
        WebActivity game = nextStarted(WebActivity.class);
        assertTrue(shadowOf((WebView) game.findViewById(R.id.web)).getLastLoadedUrl().contains("curuseridx=10004&logintype=local"));
        assertEquals("Game center", shownTitle(game));
        assertTrue(page(shadowOf((WebView) game.findViewById(R.id.web)).getLastLoadedUrl()).contains("Lucky wheel for Dave"));
        entries.getChildAt(4).performClick();
        assertEquals("Contribution", shownTitle(nextStarted(WebActivity.class)));

        me.findViewById(R.id.edit_profile).performClick();
        EditProfileActivity edit = nextStarted(EditProfileActivity.class);
        edit.findViewById(R.id.user_level_layout).performClick();
        assertEquals("VIP privileges", shownTitle(nextStarted(WebActivity.class)));
        edit.findViewById(R.id.user_grade_level_layout).performClick();
        assertEquals("My level", shownTitle(nextStarted(WebActivity.class)));
    }

    @Test
    public void clearCacheAndAboutFromSettings() throws Exception {
        View me = openMe("dave", "dave123");
        me.findViewById(R.id.setting_layout).performClick();
        SettingActivity settings = nextStarted(SettingActivity.class);
        // A 1536-byte file in the disk cache directory. Every regular file under that directory,
        // subdirectories included, is summed before clearing; with only this file the toast reads
        // 1536 / 1024 = 1.5KB through "0.##".
        File cached = new File(FileUtils.getDiskCacheDir(settings, "/"), "gift.zip");
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[1536]);
        }
        // The toast tells the size of all the cache held (the image pipeline's, if any, too).
        long size;
        try (Stream<Path> files = Files.walk(cached.getParentFile().toPath())) {
            size = files.filter(Files::isRegularFile).mapToLong(f -> f.toFile().length()).sum();
        }
        settings.findViewById(R.id.clear_cache_layout).performClick();
        assertEquals(settings.getString(R.string.clear_success, new DecimalFormat("0.##").format(size / 1024.0) + "KB"),
                ShadowToast.getTextOfLatestToast());
        assertFalse(cached.exists());

        settings.findViewById(R.id.about_layout).performClick();
        AboutActivity about = nextStarted(AboutActivity.class);
        // The about screen shows version "V1.0", and its privacy entry opens the privacy policy
        // page.
        assertEquals("V1.0", text(about, R.id.version));
        about.findViewById(R.id.privacy_protect_layout).performClick();
        assertEquals("Privacy policy", shownTitle(nextStarted(WebActivity.class)));
    }

    @Test
    public void liveNotifySwitchGoesToTheServer() {
        View me = openMe("dave", "dave123");
        me.findViewById(R.id.setting_layout).performClick();
        SettingActivity settings = nextStarted(SettingActivity.class);
        SwitchCompat notify = settings.findViewById(R.id.notify_live_switch);
        // The switch starts checked; the tap must turn off notifyLive on the server's 10004 and on
        // UserManager's user before settings reopen.
        assertTrue(notify.isChecked());
        notify.performClick();
        waitFor(() -> !server.getState().user(10004).notifyLive && !UserManager.getInstance().getUser().isNotifyLive());
        // Settings opened again show the server's answer.
        me.findViewById(R.id.setting_layout).performClick();
        assertFalse(((SwitchCompat) nextStarted(SettingActivity.class).findViewById(R.id.notify_live_switch)).isChecked());
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The stand-in's page at a URL the app loads (its named host pointed at the stand-in). */
    private static String page(String url) throws IOException {
        // The call runs synchronously on the test's thread and returns the whole body as a string.
        return new OkHttpClient().newCall(new Request.Builder().url(ServerHost.resolve(url)).build()).execute().body().string();
    }

    /**
     * The title bar of a web page: Robolectric's WebView loads nothing, so the page is fetched
     * from the stand-in and its title handed to the page's client as the WebView would.
     */
    private static String shownTitle(WebActivity web) throws IOException {
        WebView view = web.findViewById(R.id.web);
        String html = page(shadowOf(view).getLastLoadedUrl());
        // "<title>" is 7 characters long, so indexOf + 7 is the title's first character; the page
        // must contain both tags, or indexOf's -1 gives a wrong range.
        shadowOf(view).getWebChromeClient().onReceivedTitle(view, html.substring(html.indexOf("<title>") + 7, html.indexOf("</title>")));
        return web.getSupportActionBar().getTitle().toString();
    }

    /** The first shown text view under root with the text (null: a chat line), after a layout pass. */
    private static TextView withText(View root, String text) {
        // Depth-first in child order, returning the first match; the 50 ms idle runs again at
        // every view visited. Only shown views match, and a null text matches views with id
        // tv_userName.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        if (root instanceof TextView && root.isShown() && (text == null ? root.getId() == R.id.tv_userName
                : text.contentEquals(((TextView) root).getText())))
            return (TextView) root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        return null;
    }
}
