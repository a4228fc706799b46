/*
 * Shows a web page inside a WebView and picks its address, share link and title from the
 * "web_type" intent extra. initView first calls resolveUrlAndTitle, which fills url, shareUrl and
 * title, and for some types also gameId or targetUserIdx. initView then configures the WebView,
 * appends a random query parameter and loads the page. Page scripts call back into the activity
 * through the JsInjection object registered as "android", to open rooms, user cards or games, to
 * share, or to close the activity. The share menu item and the page's share() call both read the
 * shareUrl and title fields set earlier, and the page's own title can later replace that title.
 */
package com.zalveren.miaolive.ui.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.Toast;

import com.zalveren.miaolive.AppHolder;
import com.zalveren.miaolive.manager.ActivityStack;
import com.zalveren.miaolive.manager.GameLauncher;
import com.zalveren.miaolive.manager.UserManager;
import com.zalveren.miaolive.crypto.SignUtil;
import com.zalveren.miaolive.util.AppUtils;
import com.zalveren.miaolive.util.NetworkUtils;
import com.zalveren.miaolive.model.Follow;
import com.zalveren.miaolive.model.Response;
import com.zalveren.miaolive.model.User;
import com.zalveren.miaolive.model.event.EventChangeRoom;
import com.zalveren.miaolive.net.ApiService;
import com.zalveren.miaolive.net.BaseSocket;
import com.zalveren.miaolive.net.JsonResponseParser;
import com.zalveren.miaolive.net.ParsedCallback;
import com.zalveren.miaolive.ui.fragment.UserDialogFragment;
import com.zalveren.miaolive.ui.view.SharePopup;
import com.zalveren.miaolivezhibo.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered with ActivityStack in onCreate and removed in onDestroy, so those two calls must stay
 * paired.
 */
public class WebActivity extends BaseActivity {

    /**
     * Address loaded into the WebView, set by resolveUrlAndTitle and extended with a Random
     * parameter in initView.
     */
    private String url;
    private WebView webView;
    private ImageView loadingView;
    private AnimationDrawable loadingAnimation;

    /**
     * Selects the page; read in resolveUrlAndTitle and again in initView, and compared in
     * onBackPressed.
     */
    private String webType;
    /**
     * Set only for "web_ad", where an absent extra gives -1; onBackPressed uses it to decide
     * whether to notify the page.
     */
    private int gameId;

    /**
     * Link handed to SharePopup; most branches add a "type" parameter carrying the build code, and
     * it stays null when a branch receives no share extra.
     */
    private String shareUrl;
    /**
     * Toolbar and share title; any non-empty title the page reports overwrites it.
     */
    private String title;
    /**
     * User whose weekly rank is shown for "web_iron_fans": the anchor for show_type 2 and the
     * current user for 1; any other show_type leaves it unchanged (0 on a fresh instance).
     */
    private int targetUserIdx;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStack.push(this);
    }

    /**
     * Returns an empty base title; the visible title is set later from onReceivedTitle.
     */
    @Override
    public String getPageTitle() {
        return "";
    }

    @Override
    public void initView() {
        // Must run first, because the rest of initView reads url and webType, which this call
        // fills; its return value is ignored.
        resolveUrlAndTitle();

        setContentView(R.layout.activity_web);
        // Without a network the layout is set but the WebView is never looked up, so webView stays
        // null; onBackPressed and onDestroy check for that.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            Toast.makeText(this, R.string.network_error, Toast.LENGTH_SHORT).show();
            return;
        }
        webView = (WebView) findViewById(R.id.web);
        loadingView = (ImageView) findViewById(R.id.iv_waiting);
        // The cast requires the iv_waiting image to hold an AnimationDrawable; the page callbacks
        // start and stop it.
        loadingAnimation = (AnimationDrawable) loadingView.getDrawable();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Remote WebView debugging is enabled only when the app is built as debuggable.
            if (0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE)) {
                WebView.setWebContentsDebuggingEnabled(true);
            }
        }
        if (Build.VERSION.SDK_INT >= 21) {
            // From API 21, compatibility mode lets HTTPS pages load some HTTP content.
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webView.getSettings().setJavaScriptEnabled(true);
        //允许开启多个WebView窗口
        webView.getSettings().setSupportMultipleWindows(true);
        webView.requestFocusFromTouch();
        // Exposes the JsInjection methods to page script as window.android; only methods marked
        // @JavascriptInterface are reachable.
        webView.addJavascriptInterface(new JsInjection(), "android");

        Random random = new Random();
        // A value from 0 to 9 added as a "Random" parameter: ".../about/privacy" becomes
        // ".../about/privacy?Random=7", and a url already holding "?a=1" gets "&Random=7".
        int n = random.nextInt(10);

        if (url.contains("?")) {
            url += "&Random=" + n;
        } else {
            url += "?Random=" + n;
        }

        webView.loadUrl(url);

        // Keeps the resolved title when the page reports an empty one and takes the page title
        // otherwise; in both cases the toolbar is refreshed.
        WebChromeClient wvcc = new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, final String inTitle) {
                //设置标题
                if (!TextUtils.isEmpty(inTitle)) {
                    title = inTitle;
                }
                setToolbarTitle(title);
            }
        };
        webView.setWebChromeClient(wvcc);
        WebSettings settings = webView.getSettings();
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setSupportZoom(true);
        // No caching, so each load is fetched from the network.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        webType = getIntent().getStringExtra("web_type");

        // The WebViewClient, with its loading spinner, external-scheme handling and SSL handling,
        // is installed only when a type is present.
        if (webType != null) {
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                    boolean returnValue;
                    // http and https addresses get the default handling; any other scheme, such as
                    // tel: or mailto:, goes to the system as ACTION_VIEW and the WebView does not
                    // load it. If no app handles the scheme, the exception is logged and the link
                    // is dropped.
                    if (request.getUrl().toString().startsWith("http")) {
                        returnValue = super.shouldOverrideUrlLoading(view, request);
                    } else {
                        Intent intent = new Intent(Intent.ACTION_VIEW, request.getUrl());
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                        returnValue = true;
                    }
                    return returnValue;
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    // The spinner shows on each page start and is hidden again in onPageFinished.
                    loadingView.setVisibility(View.VISIBLE);
                    if (loadingAnimation != null) {
                        loadingAnimation.start();
                    }
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    loadingView.setVisibility(View.GONE);
                    if (loadingAnimation != null) {
                        loadingAnimation.stop();
                    }
                }

                @Override
                public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                    // Any certificate error cancels the load instead of proceeding.
                    handler.cancel();
                }
            });
        }

        // Ranking pages run without the action bar.
        if (webType.equals("web_rank") || webType.equals("web_week_star_rank")) {
            getSupportActionBar().hide();
        }
    }

    /**
     * Chooses url, shareUrl and title from webType through a chain of equals checks, and the first
     * match returns. Most branches build shareUrl as the page address plus "type" set to
     * AppUtils.getBuildCode(). webType must be non-null here because equals is called on it.
     */
    private String resolveUrlAndTitle() {

        Intent intent = getIntent();
        webType = intent.getStringExtra("web_type");
        // "web_level" and "web_level_ask" differ only in the inroom=1 versus layer=1 parameter.
        if (webType.equals("web_level")) {
            User user = UserManager.getInstance().getUser();
            url = "http://pages.example/Privilege?useridx=" + user.getIdx() + "&inroom=1";
            shareUrl = "http://pages.example/Privilege?useridx=" + user.getIdx() + "&inroom=1&type=" + AppUtils.getBuildCode();
            title = getString(R.string.user_level);
            return title;
        }

        if (webType.equals("web_level_ask")) {
            User user = UserManager.getInstance().getUser();
            url = "http://pages.example/Privilege?useridx=" + user.getIdx() + "&layer=1";
            shareUrl = "http://pages.example/Privilege?useridx=" + user.getIdx() + "&layer=1&type=" + AppUtils.getBuildCode();
            title = getString(R.string.user_level);
            return title;
        }

        if (webType.equals("web_wqj")) {
            url = "http://games.example/index.php?versions=1.0.1&mac=embedded&client_ID=50&qid=101&sqid=1002";
            shareUrl = "http://games.example/index.php?versions=1.0.1&mac=embedded&client_ID=50&qid=101&sqid=1002&type=" + AppUtils.getBuildCode();
            title = getString(R.string.wqj);
            return title;
        }

        if (webType.equals("web_user_agreement")) {
            url = "https://pages.example/about/UserAgreeMent";
            shareUrl = "https://pages.example/about/UserAgreeMent?type=" + AppUtils.getBuildCode();
            title = getString(R.string.user_agreement);
            return title;
        }

        if (webType.equals("web_anchor_specification")) {
            url = "https://pages.example/about/AnchorAgreeMent";
            shareUrl = "https://pages.example/about/AnchorAgreeMent?type=" + AppUtils.getBuildCode();
            title = getString(R.string.anchor_specification);
            return title;
        }

        if (webType.equals("web_privacy_protect")) {
            url = "https://pages.example/about/privacy";
            shareUrl = "https://pages.example/about/privacy?type=" + AppUtils.getBuildCode();
            title = getString(R.string.privacy_protect);
            return title;
        }

        // For these signed pages, chkcode is SignUtil.sign of the fixed string followed by the
        // user's uid. The load address also carries the socket token, which the share addresses
        // leave out.
        if (webType.equals("web_contribution") || webType.equals("web_earn") || webType.equals("web_grade")) {
            User user = UserManager.getInstance().getUser();
            String random = "YOUR_CHECK_SALT";
            String chkCode = SignUtil.sign(random + user.getUid());
            String nonChk = "?useridx=" + user.getIdx() + "&chkcode=" + chkCode + "&token=" + BaseSocket.getInstance().getToken();
            // Every inner branch overwrites this reset title.
            title = "";
            if (webType.equals("web_contribution")) {
                url = "https://pages.example/Pay/Devote" + nonChk;
                shareUrl = "https://pages.example/Pay/Devote?useridx=" + user.getIdx() + "&chkcode=" + chkCode + "&type=" + AppUtils.getBuildCode();
                title = getString(R.string.contribution);
            } else if (webType.equals("web_earn")) {
                url = "https://pages.example/Pay/ExChange" + nonChk;
                shareUrl = "https://pages.example/Pay/ExChange?useridx=" + user.getIdx() + "&chkcode=" + chkCode + "&type=" + AppUtils.getBuildCode();
                title = getString(R.string.earn);
            } else if (webType.equals("web_grade")) {
                url = "https://pages.example/Rank/MyLevel" + nonChk;
                shareUrl = "https://pages.example/Rank/MyLevel?useridx=" + user.getIdx() + "&chkcode=" + chkCode + "&type=" + AppUtils.getBuildCode();
                title = getString(R.string.user_grade);
            }
            return title;
        }

        // Ad and game pages take their addresses and title straight from extras. The requested
        // orientation is applied here, before initView calls setContentView.
        if (webType.equals("web_ad")) {
            gameId = intent.getIntExtra("web_game_id", -1);
            url = intent.getStringExtra("web_url");
            shareUrl = intent.getStringExtra("web_url_share");
            if (shareUrl != null) {
                if (shareUrl.contains("?")) {
                    // Rereads the extra, which is the same string, so ".../promo?id=5" becomes
                    // ".../promo?id=5&type=" followed by the build code.
                    shareUrl = intent.getStringExtra("web_url_share") + "&type=" + AppUtils.getBuildCode();
                } else {
                    shareUrl = intent.getStringExtra("web_url_share") + "?type=" + AppUtils.getBuildCode();
                }
            }
            title = intent.getStringExtra("web_title");
            setRequestedOrientation(intent.getIntExtra("web_orientation", ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED));
            return title;
        }

        // URL-encodes the photo so it fits in a query value; if encoding fails, the raw string is
        // used.
        if (webType.equals("web_rank")) {
            User user = UserManager.getInstance().getUser();
            int userIdx = user.getIdx();
            String photo = user.getPhoto();
            try {
                photo = URLEncoder.encode(photo, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            url = "http://pages.example/Rank/totalRank?ranktype=1&useridx=" + userIdx + "&photo=" + photo;
            shareUrl = "http://pages.example/Rank/totalRank?ranktype=1&useridx=" + userIdx + "&photo=" + photo + "&type=" + AppUtils.getBuildCode();
            title = getString(R.string.rank);
            return title;
        }

        if (webType.equals("web_week_star_rank")) {
            User user = UserManager.getInstance().getUser();
            int userIdx = user.getIdx();
            String photo = user.getPhoto();
            try {
                photo = URLEncoder.encode(photo, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            url = "http://pages.example/Rank/giftStarRank?showtype=card&useridx=" + userIdx + "&photo=" + photo;
            shareUrl = "http://pages.example/Rank/giftStarRank?showtype=card&useridx=" + userIdx + "&photo=" + photo + "&type=" + AppUtils.getBuildCode();
            title = getString(R.string.rank);
            return title;
        }

        // Room id and idx arrive as String extras; a missing one turns into the text "null" in the
        // address.
        if (webType.equals("room_rank")) {
            Bundle bundle = intent.getExtras();
            String roomId = bundle.getString("web_room_id");
            String curUserIdx = bundle.getString("web_idx");
            url = "http://pages.example/Rank/RoomRank?roomid=" + roomId + "&useridx=" + curUserIdx;
            shareUrl = "http://pages.example/Rank/RoomRank?roomid=" + roomId + "&useridx=" + curUserIdx + "&type=" + AppUtils.getBuildCode();
            title = getString(R.string.room_rank);
            return title;
        }

        if (webType.equals("web_iron_fans")) {
            Bundle bundle = intent.getExtras();
            int showType = bundle.getInt("show_type");
            int curUserIdx = UserManager.getInstance().getUser().getIdx();
            if (showType == 2) {
                targetUserIdx = bundle.getInt("anchor_idx");
            } else if (showType == 1) {
                targetUserIdx = curUserIdx;
            }
            String photo = UserManager.getInstance().getUser().getPhoto();
            try {
                photo = URLEncoder.encode(photo, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            url = "http://pages.example/Rank/UserWeekRank?UserIdx=" + targetUserIdx + "&showtype=" + showType + "&curuseridx=" + curUserIdx + "&photo=" + photo;
            shareUrl = "http://pages.example/Rank/UserWeekRank?UserIdx=" + targetUserIdx + "&showtype=" + showType + "&curuseridx=" + curUserIdx + "&photo=" + photo + "&type=" + AppUtils.getBuildCode();
            title = getString(R.string.iron_fans);
            return title;
        }

        // With web_url_flag true, the user, room and server ids are appended starting with "?",
        // and roomId fills both anchorid and roomid; otherwise the url is used as given. This
        // branch returns a string resource without setting the title field.
        if (webType.equals("web_active")) {
            Bundle bundle = intent.getExtras();
            String oriUrl = bundle.getString("web_url");
            String oriShareUrl = intent.getStringExtra("web_url_share");
            String roomId = bundle.getString("web_room_id");
            String curUserIdx = bundle.getString("web_idx");
            String curServerId = bundle.getString("web_server_id");
            String name = bundle.getString("web_anchor");
            Boolean flag = bundle.getBoolean("web_url_flag");
            if (flag) {
                url = oriUrl + "?useridx=" + curUserIdx + "&anchorid=" + roomId + "&roomid=" + roomId + "&serverid=" + curServerId;
                if (oriShareUrl != null) {
                    if (oriShareUrl.contains("?")) {
                        shareUrl = oriShareUrl + "&useridx=" + curUserIdx + "&anchorid=" + roomId + "&roomid=" + roomId + "&serverid=" + curServerId + "&type=" + AppUtils.getBuildCode();
                    } else {
                        shareUrl = oriShareUrl + "?useridx=" + curUserIdx + "&anchorid=" + roomId + "&roomid=" + roomId + "&serverid=" + curServerId + "&type=" + AppUtils.getBuildCode();
                    }
                }
            } else {
                url = oriUrl;
                if (oriShareUrl != null) {
                    if (oriShareUrl.contains("?")) {
                        shareUrl = oriShareUrl + "&type=" + AppUtils.getBuildCode();
                    } else {
                        shareUrl = oriShareUrl + "?type=" + AppUtils.getBuildCode();
                    }
                }
            }
            return getString(R.string.web_activity);
        }

        // Like "web_active" without the flag: it returns the recharge string and leaves the title
        // field untouched.
        if (webType.equals("web_link")) {
            Bundle bundle = intent.getExtras();
            String link = bundle.getString("web_url");
            String shareLink = bundle.getString("web_url_share");
            url = link;
            if (shareLink != null) {
                if (shareLink.contains("?")) {
                    shareUrl = shareLink + "&type=" + AppUtils.getBuildCode();
                } else {
                    shareUrl = shareLink + "?type=" + AppUtils.getBuildCode();
                }
            }
            return getString(R.string.recharge);
        }

        // Fallback for unrecognized types: all three fields become empty strings.
        url = "";
        shareUrl = "";
        title = "";
        return title;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.share, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
            case R.id.menu_share:
                User curUser = UserManager.getInstance().getUser();
                int userIdx = curUser == null ? 0 : curUser.getIdx();
                if (TextUtils.isEmpty(title)) {
                    title = getString(R.string.app_name);
                }
                SharePopup sharePopup = new SharePopup(this, getWindow().getDecorView(), userIdx, 2, shareUrl, title);
                sharePopup.show();
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Asks /room/GetPayAdviceRoom for suggested rooms and enters one. Code 100 parses data as a
     * JSON array of rooms. Code 106 loads the privilege page with layer=0 in this WebView. Any
     * other code does nothing.
     */
    private void requestAgentRoom() {

        ApiService.getInstance().postForm((Map) null, "/room/GetPayAdviceRoom", new ParsedCallback<Response>(new JsonResponseParser()) {
            @Override
            public void onSuccess(Response data) {
                int respCode = data.getCode();
                if (respCode == 100) {
                    JSONArray array;
                    try {
                        array = new JSONArray(data.getData());
                        int length = array.length();
                        JSONObject jsonObject;
                        if (length > 1) {
                            // Math.random() is in [0,1), so with 3 entries the index is 0, 1 or 2.
                            int ran = (int) (Math.random() * length);
                            jsonObject = array.getJSONObject(ran);
                        } else {
                            // An empty array throws JSONException here, which is caught and
                            // logged.
                            jsonObject = array.getJSONObject(0);
                        }

                        int roomId = 0;
                        int serverId = 0;
                        int anchorIdx = 0;
                        Follow follow = new Follow();
                        if (!jsonObject.isNull("roomid")) {
                            roomId = jsonObject.getInt("roomid");
                            follow.setRoomId(roomId);
                        }
                        if (!jsonObject.isNull("serverid")) {
                            serverId = jsonObject.getInt("serverid");
                            follow.setServerId(serverId);
                        }

                        if (!jsonObject.isNull("useridx")) {
                            anchorIdx = jsonObject.getInt("useridx");
                            follow.setUserIdx(anchorIdx);
                        }

                        // A missing or zero room, server or user id stops here without entering a
                        // room.
                        if (roomId == 0 || serverId == 0 || anchorIdx == 0) {
                            return;
                        }

                        // If the user is already in this same room, a toast is shown. If the user
                        // is in another room, EventChangeRoom is posted and this page closes. With
                        // no current room, RoomActivity is started.
                        Follow currentFollow = AppHolder.getInstance().getFollow();
                        if (currentFollow != null && currentFollow.getRoomId() == roomId) {
                            Toast.makeText(WebActivity.this, R.string.already_in_current_room, Toast.LENGTH_SHORT).show();
                        } else if (currentFollow != null) {
                            EventChangeRoom eventChangeRoom = new EventChangeRoom(follow);
                            EventBus.getDefault().post(eventChangeRoom);
                            finish();
                        } else {
                            Intent intent = new Intent();
                            intent.setClass(WebActivity.this, RoomActivity.class);
                            intent.putExtra("enter_room", follow);
                            startActivity(intent);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else if (respCode == 106) {
                    String url = "https://pages.example/Privilege?useridx=" + UserManager.getInstance().getUser().getIdx() + "&layer=0";
                    webView.loadUrl(url);
                }
            }
        });
    }

    /**
     * Methods that page script calls as window.android.*; WebView invokes them on its own
     * background thread, not on the main thread.
     */
    @SuppressWarnings("unused")
    public class JsInjection {
        @JavascriptInterface
        public void enterRoom(int roomid, int serverid, int useridx) {
            Follow follow = new Follow();
            follow.setFlv("");
            follow.setRoomId(roomid);
            follow.setServerId(serverid);
            follow.setUserIdx(useridx);

            final Intent intent = new Intent(WebActivity.this, RoomActivity.class);
            intent.putExtra("enter_room", follow);
            startActivity(intent);
        }

        @JavascriptInterface
        public void showUserCard(int idx) {
            UserDialogFragment userDialog = new UserDialogFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable("dialog_user", null);
            bundle.putInt("dialog_idx", idx);
            bundle.putBoolean("dialog_is_room", AppHolder.getInstance().isBackground());
            userDialog.setArguments(bundle);
            userDialog.show(getSupportFragmentManager(), "dialog_user_fragment");
        }

        @JavascriptInterface
        public void showGame(int gameId) {
            GameLauncher.launchGame(WebActivity.this, gameId);
        }

        /**
         * closeGame, PrizeSuccess, PrizeFailed and goBackAPP each only finish the activity.
         */
        @JavascriptInterface
        public void closeGame() {
            finish();
        }

        @JavascriptInterface
        public void PrizeSuccess() {
            finish();
        }

        @JavascriptInterface
        public void PrizeFailed() {
            finish();
        }

        @JavascriptInterface
        public void enterAgentRoom() {
            requestAgentRoom();
        }

        @JavascriptInterface
        public void goBackAPP() {
            finish();
        }

        @JavascriptInterface
        public void share() {
            User curUser = UserManager.getInstance().getUser();
            int userIdx = curUser == null ? 0 : curUser.getIdx();
            SharePopup sharePopup = new SharePopup(WebActivity.this, getWindow().getDecorView(), userIdx, 2, shareUrl, title);
            sharePopup.show();
        }
    }

    @Override
    public void onBackPressed() {
        if ("web_ad".equals(webType) && gameId != -1) {
            if (webView != null) {
                webView.loadUrl("javascript:onCloseJsAndroid()");
            }
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            webView.destroy();
        }
        ActivityStack.pop(this);
    }
}
