package com.zalveren.miaolive.ui.activity;

import static com.zalveren.miaolive.AppTestSupport.logIn;
import static com.zalveren.miaolive.AppTestSupport.nextStarted;
import static com.zalveren.miaolive.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.net.Uri;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.zalveren.miaolive.model.Follow;
import com.zalveren.miaolive.ui.fragment.UserDialogFragment;
import com.zalveren.miaolive.util.ClickThrottle;
import com.zalveren.miaolivezhibo.R;
import com.zalveren.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/**
 * Search (users by nickname, anchors by city, city suggestions) and the web pages' JS bridge
 * against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchAndWebTest {

    private StandInServer server;
    private Activity host;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(0);
        host = Robolectric.buildActivity(Activity.class).setup().get();
        logIn(host, "dave", "dave123");
        // The clock starts again with each test, but ClickThrottle keeps an earlier test's tap.
        Field last = ClickThrottle.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        last.setLong(null, 0);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The home screen, as the launcher leaves the user after logging in. */
    private HomeActivity openHome() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        return home;
    }

    /** The search screen, from the home screen's search button. */
    private SearchActivity openSearch() {
        openHome().findViewById(R.id.search).performClick();
        return nextStarted(SearchActivity.class);
    }

    /** The WebActivity the rank button of the home screen opens, and its JS bridge object. */
    private WebActivity.JsInjection openRankPage() {
        openHome().findViewById(R.id.rank).performClick();
        WebActivity web = nextStarted(WebActivity.class);
        assertEquals("web_rank", web.getIntent().getStringExtra("web_type"));
        return (WebActivity.JsInjection) shadowOf((WebView) web.findViewById(R.id.web)).getJavascriptInterface("android");
    }

    private static RecyclerView visibleList(Activity activity, int id) {
        RecyclerView list = (RecyclerView) activity.findViewById(id);
        waitFor(() -> list.getVisibility() == View.VISIBLE && list.getAdapter().getItemCount() > 0);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    @Test
    public void searchUserByPartOfNicknameOpensCard() {
        SearchActivity search = openSearch();
        search.getSearchView().setQuery("lic", true);
        RecyclerView list = visibleList(search, R.id.content_list);
        assertEquals(1, list.getAdapter().getItemCount());
        View row = list.getChildAt(0);
        assertEquals("Alice", ((TextView) row.findViewById(R.id.user_nick)).getText().toString());

        row.performClick();
        waitFor(() -> search.getSupportFragmentManager().findFragmentByTag("dialog_user_fragment") != null);
        UserDialogFragment card = (UserDialogFragment) search.getSupportFragmentManager().findFragmentByTag("dialog_user_fragment");
        waitFor(() -> "Alice".contentEquals(((TextView) card.getView().findViewById(R.id.user_nick)).getText()));
    }

    @Test
    public void searchCityOpensRoom() {
        SearchActivity search = openSearch();
        ((TabLayout) search.findViewById(R.id.search_tabs)).getTabAt(1).select();
        search.getSearchView().setQuery("kaoh", true);
        RecyclerView list = visibleList(search, R.id.result_list);
        assertEquals(1, list.getAdapter().getItemCount());

        list.getChildAt(0).performClick();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(RoomActivity.class.getName(), started.getComponent().getClassName());
        Follow follow = (Follow) started.getSerializableExtra("enter_room");
        assertEquals(10002, follow.getRoomId());
        assertEquals(10002, follow.getUserIdx());
    }

    @Test
    public void citySuggestionComesFromProvider() {
        openHome();
        Uri uri = Uri.parse("content://com.zalveren.miaolive1.SearchContentProvider/"
                + SearchManager.SUGGEST_URI_PATH_QUERY + "/tain");
        waitFor(() -> {
            Cursor c = host.getContentResolver().query(uri, null, " ?", new String[]{"tain"}, null);
            return c != null && c.getCount() > 0;
        });
        Cursor cursor = host.getContentResolver().query(uri, null, " ?", new String[]{"tain"}, null);
        assertEquals(1, cursor.getCount());
        assertTrue(cursor.moveToFirst());
        assertEquals("Tainan", cursor.getString(cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1)));
    }

    @Test
    public void webPageEnterRoomOpensRoom() {
        WebActivity.JsInjection android = openRankPage();
        android.enterRoom(10001, 1, 10001);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(RoomActivity.class.getName(), started.getComponent().getClassName());
        Follow follow = (Follow) started.getSerializableExtra("enter_room");
        assertEquals(10001, follow.getRoomId());
        assertEquals(1, follow.getServerId());
        assertEquals(10001, follow.getUserIdx());
    }

    @Test
    public void gameCentreOpensGameUrl() {
        WebActivity.JsInjection android = openRankPage();
        android.showGame(1);
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        WebActivity game = nextStarted(WebActivity.class);
        WebView page = (WebView) game.findViewById(R.id.web);
        String url = shadowOf(page).getLastLoadedUrl();
        assertTrue(url, url.startsWith("http://games.example/index.php?versions=1.0.1&mac=embedded&client_ID=50&qid=101&sqid=1002&key="));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, game.getRequestedOrientation());
        // A page without a title of its own leaves the game's name in the title bar.
        shadowOf(page).getWebChromeClient().onReceivedTitle(page, "");
        assertEquals("Lucky wheel", game.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void pushTokenReachesSocket() {
        String token = host.getSharedPreferences("xg_push_stand_in", 0).getString("token", null);
        assertNotNull(token);
        waitFor(() -> token.equals(server.getState().pushToken(10004)));
    }
}
