/*
 * Robolectric tests that drive the search screen, the web pages' JS bridge, the push token and the
 * forced-update dialog against a StandInServer. Every test gets a new server and process state,
 * and dave is logged in through a bare host Activity before the test runs. The helpers open
 * HomeActivity and click one of its buttons, then take the activity that click started with
 * nextStarted. Results arrive asynchronously, so each check first polls with waitFor. tearDown
 * removes the saved log-in and stops the server.
 */
package com.zalveren.miaolive.ui.activity;

import static com.zalveren.miaolive.AppTestSupport.logIn;
import static com.zalveren.miaolive.AppTestSupport.nextStarted;
import static com.zalveren.miaolive.AppTestSupport.resetProcessState;
import static com.zalveren.miaolive.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Intent;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.zalveren.miaolive.database.LocalDataStore;
import com.zalveren.miaolive.model.Follow;
import com.zalveren.miaolive.ui.fragment.SearchCityFragment;
import com.zalveren.miaolive.ui.fragment.UpdateDialogFragment;
import com.zalveren.miaolive.ui.fragment.UserDialogFragment;
import com.zalveren.miaolivezhibo.R;
import com.zalveren.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;

/**
 * Search (users by nickname, anchors by city, city suggestions) and the web pages' JS bridge
 * against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchAndWebTest {

    private StandInServer server;
    /**
     * Bare activity, used only as a Context for logging in, reading shared preferences and
     * reaching LocalDataStore.
     */
    private Activity host;

    @Before
    public void setUp() throws Exception {
        // A new server for each test, started on port 0.
        server = StandInServer.start(0);
        resetProcessState();
        host = Robolectric.buildActivity(Activity.class).setup().get();
        logIn(host, "dave", "dave123");
    }

    @After
    public void tearDown() {
        // The saved log-in outlives the test in LocalDataStore; other tests expect none.
        LocalDataStore.getInstance(host).deleteLogin(10004);
        server.stop();
    }

    /** The home screen, as the launcher leaves the user after logging in. */
    private HomeActivity openHome() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Drops whatever HomeActivity started while being set up, so a later nextStarted sees only
        // what the following click starts.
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
        // The rank button must ask for the "web_rank" page type. Other web types open other pages.
        assertEquals("web_rank", web.getIntent().getStringExtra("web_type"));
        // The bridge is the object registered on the WebView under the JS name "android". Tests
        // call its methods directly, in place of page script.
        return (WebActivity.JsInjection) shadowOf((WebView) web.findViewById(R.id.web)).getJavascriptInterface("android");
    }

    /**
     * Returns the first attached fragment of that class. If none is attached, the AssertionError
     * names the class and fails the test.
     */
    private static Fragment fragment(SearchActivity search, Class<?> type) {
        for (Fragment f : search.getSupportFragmentManager().getFragments())
            if (type.isInstance(f))
                return f;
        throw new AssertionError(type.getName());
    }

    private static RecyclerView visibleList(Activity activity, int id) {
        RecyclerView list = (RecyclerView) activity.findViewById(id);
        // Search results load asynchronously, so this waits until the list is shown and has at
        // least one row.
        waitFor(() -> list.getVisibility() == View.VISIBLE && list.getAdapter().getItemCount() > 0);
        list.measure(0, 0);
        // Robolectric does no layout pass by itself. Measuring and then laying out at 1080x1920
        // makes the RecyclerView create its row views, so getChildAt(0) is not null.
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    @Test
    public void searchUserByPartOfNicknameOpensCard() {
        SearchActivity search = openSearch();
        // Passing true submits the query, which starts the nickname search.
        search.getSearchView().setQuery("lic", true);
        RecyclerView list = visibleList(search, R.id.content_list);
        // Of the server's users, only Alice's nickname contains "lic".
        assertEquals(1, list.getAdapter().getItemCount());
        View row = list.getChildAt(0);
        assertEquals("Alice", ((TextView) row.findViewById(R.id.user_nick)).getText().toString());

        row.performClick();
        // Clicking a row shows the user card under the tag "dialog_user_fragment". The fragment
        // commit happens later, hence the wait.
        waitFor(() -> search.getSupportFragmentManager().findFragmentByTag("dialog_user_fragment") != null);
        UserDialogFragment card = (UserDialogFragment) search.getSupportFragmentManager().findFragmentByTag("dialog_user_fragment");
        // The card fills in the nickname after it is shown, so its text is polled.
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
        // The one anchor live in a city matching "kaoh" has room 10002 and user 10002.
        assertEquals(10002, follow.getRoomId());
        assertEquals(10002, follow.getUserIdx());
    }

    @Test
    public void citySuggestionComesFromProvider() throws Exception {
        SearchActivity search = openSearch();
        SearchView searchView = search.getSearchView();
        // Robolectric's SearchManager knows no searchable activities: read the manifest's as it does.
        Method meta = SearchableInfo.class.getDeclaredMethod("getActivityMetaData", Context.class, ActivityInfo.class, int.class);
        meta.setAccessible(true);
        SearchableInfo searchable = (SearchableInfo) meta.invoke(null, search,
                search.getPackageManager().getActivityInfo(search.getComponentName(), PackageManager.GET_META_DATA), 0);
        searchView.setSearchableInfo(searchable);
        // HomeActivity fills the city table from the server's city list.
        waitFor(() -> LocalDataStore.getInstance(search).searchCities("tain", new String[]{"_id"}) != null);
        // The suggestion query SearchView sends as the user types (its filter needs a shown window).
        Uri uri = Uri.parse("content://" + searchable.getSuggestAuthority() + "/" + SearchManager.SUGGEST_URI_PATH_QUERY);
        // The query is run by hand, with "tain" as the selection argument. changeCursor then puts
        // the result into SearchView's own adapter.
        searchView.getSuggestionsAdapter().changeCursor(search.getContentResolver().query(uri, null,
                searchable.getSuggestSelection(), new String[]{"tain"}, null));
        Cursor suggestions = searchView.getSuggestionsAdapter().getCursor();
        // Only Tainan matches "tain" among the server's cities.
        assertEquals(1, suggestions.getCount());
        suggestions.moveToFirst();
        assertEquals("Tainan", suggestions.getString(suggestions.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1)));

        AutoCompleteTextView input = (AutoCompleteTextView) searchView.findViewById(android.support.v7.appcompat.R.id.search_src_text);
        // Calls the suggestion click listener for position 0, as a tap on the first row would. The
        // views passed are null.
        input.getOnItemClickListener().onItemClick(null, null, 0, 0);
        // Picking a city suggestion switches to the city tab and puts the city into the query.
        assertEquals(1, ((TabLayout) search.findViewById(R.id.search_tabs)).getSelectedTabPosition());
        assertEquals("Tainan", searchView.getQuery().toString());
        // No anchor is live in Tainan: the no-result notice and the recommended anchors show.
        View city = fragment(search, SearchCityFragment.class).getView();
        waitFor(() -> city.findViewById(R.id.ll_no_result).isShown());
        assertTrue(city.findViewById(R.id.ll_recommend).isShown());
    }

    @Test
    public void webPageEnterRoomOpensRoom() {
        WebActivity.JsInjection android = openRankPage();
        // The arguments are room id, server id and user index, in the order the assertions below
        // read them back.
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
        // showGame starts a second WebActivity asynchronously, hence the wait for a started
        // intent.
        android.showGame(1);
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        WebActivity game = nextStarted(WebActivity.class);
        WebView page = (WebView) game.findViewById(R.id.web);
        String url = shadowOf(page).getLastLoadedUrl();
        // Everything up to "key=" is fixed for game 1. The value after it is not compared, and the
        // whole URL is printed if the check fails.
        assertTrue(url, url.startsWith("http://games.example/index.php?versions=1.0.1&mac=embedded&client_ID=50&qid=101&sqid=1002&key="));
        // Game pages are forced to landscape.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, game.getRequestedOrientation());
        // A page without a title of its own leaves the game's name in the title bar.
        shadowOf(page).getWebChromeClient().onReceivedTitle(page, "");
        assertEquals("Lucky wheel", game.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void pushTokenReachesSocket() {
        // The push token is read from the preference file "xg_push_stand_in". It must already be
        // there once setUp has logged in.
        String token = host.getSharedPreferences("xg_push_stand_in", 0).getString("token", null);
        assertNotNull(token);
        // The socket hands the token to the server some time after log-in, so the server's stored
        // token for user 10004 is polled.
        waitFor(() -> token.equals(server.getState().pushToken(10004)));
    }

    @Test
    public void forcedUpdateDownloadsAndKeepsNoticeUp() {
        HomeActivity home = openHome();
        UpdateDialogFragment update = new UpdateDialogFragment();
        Bundle args = new Bundle();
        // A value of 1 marks the update as forced.
        args.putInt("force_update", 1);
        args.putString("update_info", "Version 2 is out");
        args.putString("update_url", "http://files.example/app/miaolive.apk");
        update.setArguments(args);
        update.show(home.getSupportFragmentManager(), "update");
        // show() commits the fragment asynchronously, so the dialog exists only after the wait.
        waitFor(() -> update.getDialog() != null && update.getDialog().isShowing());
        AlertDialog dialog = (AlertDialog) update.getDialog();
        // A forced update offers no "next time".
        assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        // nor does the back key close it
        dialog.onBackPressed();
        waitFor(() -> true);
        assertTrue(dialog.isShowing());

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        DownloadManager downloads = (DownloadManager) home.getSystemService(Context.DOWNLOAD_SERVICE);
        // Exactly one download must be enqueued by the positive button.
        waitFor(() -> shadowOf(downloads).getRequestCount() == 1);
        DownloadManager.Request request = null;
        // Request ids are not exposed, so ids are scanned upward from 0. The count check above
        // guarantees that a request exists, which ends the loop.
        for (long id = 0; request == null; id++)
            request = shadowOf(downloads).getRequest(id);
        assertEquals(Uri.parse("http://files.example/app/miaolive.apk"), shadowOf(request).getUri());
        // Once the download starts, a second dialog tagged "update_tip" is shown, and the home
        // screen stays open under it.
        waitFor(() -> home.getSupportFragmentManager().findFragmentByTag("update_tip") != null);
        assertTrue(((DialogFragment) home.getSupportFragmentManager().findFragmentByTag("update_tip")).getDialog().isShowing());
        assertTrue(!home.isFinishing());
    }
}
