/*
 * Hosts the home screen: a tab pager, a floating live preview player that tracks the visible list
 * card, follow-live hints, location permission handling and new-user guides. onCreate requests the
 * tab list and also schedules a 600 ms fallback to default tabs; onViewCreated builds the adapter,
 * and whichever path runs first while the view exists attaches it and calls loadTabs. Child
 * fragments report scrolling and card selection back here, which moves the preview by its top
 * margin and starts or stops playback. Tab order and position live in the shared tabs list and
 * currentTabPos, which the adapter, page listeners and EventBus handlers all read.
 */
package com.zalveren.miaolive.ui.fragment;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.analytics.core.EventTracker;
import com.facebook.drawee.view.SimpleDraweeView;
import com.zalveren.miaolive.listener.OnPageSelectedListener;
import com.zalveren.miaolive.manager.AppConfigManager;
import com.zalveren.miaolive.manager.UserManager;
import com.zalveren.miaolive.util.StringUtils;
import com.zalveren.miaolive.util.DisplayUtils;
import com.zalveren.miaolive.util.GsonUtils;
import com.zalveren.miaolive.util.NetworkUtils;
import com.zalveren.miaolive.util.PreferenceUtil;
import com.zalveren.miaolive.util.AppUtils;
import com.zalveren.miaolive.util.LocationHelper;
import com.zalveren.miaolive.model.Follow;
import com.zalveren.miaolive.model.FollowedUpPhone;
import com.zalveren.miaolive.model.GuideAnchor;
import com.zalveren.miaolive.model.HomeTab;
import com.zalveren.miaolive.model.Response;
import com.zalveren.miaolive.model.SwitchId;
import com.zalveren.miaolive.model.User;
import com.zalveren.miaolive.model.event.EventResume;
import com.zalveren.miaolive.model.event.EventTab;
import com.zalveren.miaolive.model.event.EventToTop;
import com.zalveren.miaolive.net.ApiService;
import com.zalveren.miaolive.net.JsonResponseParser;
import com.zalveren.miaolive.net.ParsedCallback;
import com.zalveren.miaolive.player.media.OpenGLLivePlayerView;
import com.zalveren.miaolive.third.permission.PermissionHelper;
import com.zalveren.miaolive.ui.activity.RoomActivity;
import com.zalveren.miaolive.ui.activity.SearchActivity;
import com.zalveren.miaolive.ui.activity.WebActivity;
import com.zalveren.miaolive.ui.view.TabMorePopup;
import com.zalveren.miaolivezhibo.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Child fragments receive this instance through setListener, so their scroll and card callbacks
 * arrive in onScrolled, onScrollStateChanged, onAdSelected and onAdCleared below.
 */
public class HomeFragment extends Fragment implements View.OnClickListener, OnPageSelectedListener, OpenGLLivePlayerView.OnOpenGLPlayerListener, PermissionHelper.PermissionCallback, HotFragment.HotFragmentCallback {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private ImageView tabMoreIcon;
    private ImageView arrowIcon;

    private LatestFragment latestFragment;
    private FollowFragment followFragment;
    /**
     * Keyed by tab id, not by page position, and filled lazily by TabPagerAdapter.getItem for
     * every tab id other than 99 and 100.
     */
    private SparseArray<HotFragment> hotFragments = new SparseArray<>();
    private TabPagerAdapter pagerAdapter;
    /**
     * The adapter reads this list directly, so it is changed in place with clear and add rather
     * than replaced; an adapter attached afterwards then sees the new tabs.
     */
    private List<HomeTab> tabs = new ArrayList<>();
    /**
     * Index into tabs for the shown page, written only by the ViewPager's onPageSelected; it stays
     * 0 until the first page change.
     */
    private int currentTabPos;
    /**
     * True on tablets, when no status bar height is reported, or below KitKat; the translucent
     * status flag and the spacer view are then both skipped.
     */
    private boolean noStatusBarPadding;

    /**
     * Persisted under "large_mode"; onScrolled, onAdSelected and pausePreview do nothing unless it
     * is true.
     */
    private boolean largeMode = true;
    /**
     * User preview preference, forced to false in onCreateView when checkPreviewEligible returns
     * false.
     */
    private boolean previewEnabled;
    private TabMorePopup liveMenu;

    /**
     * Gates the title dropdown in onClick; onPageSelected clears it and turns it back on for every
     * tab except id 99.
     */
    private boolean titleMenuEnabled = true;
    private ImageView previewDot;
    private TextView headTipsText;

    /**
     * Result of checkPreviewEligible, handed to TabMorePopup when it is first built.
     */
    private boolean previewAvailable;

    /**
     * Cleared by the 600 ms fallback runnable; a tab response arriving later returns early in its
     * onSuccess.
     */
    private volatile boolean active = true;
    private TextView followHintText;
    private TextView followBubbleText;
    /**
     * Number shown on the follow tab bubble: raised by one each time a visible hint is hidden, and
     * set back to 0 by resetFollowBubble.
     */
    private int followBubbleCount;

    /**
     * One 2000 ms interval, so onTick has nothing to do and onFinish hides the hint two seconds
     * after start().
     */
    private CountDownTimer followHintTimer = new CountDownTimer(2000, 2000) {
        @Override
        public void onTick(long millisUntilFinished) {

        }

        // Going through hideFollowHint means a timed-out hint also bumps the follow bubble count.
        @Override
        public void onFinish() {
            hideFollowHint();
        }
    };

    /**
     * The last card passed to onAdSelected while in large mode, kept even when preview is off so
     * that turning preview on in the menu can play it; onAdCleared resets it to null.
     */
    private Follow currentFollow;
    private OpenGLLivePlayerView previewPlayer;
    private RelativeLayout previewContainer;
    private SimpleDraweeView previewBg;

    /**
     * The EventBus registration here is undone in onDestroy; the location permission uses request
     * code 101, and a grant or denial comes back through onPermissionsGranted or
     * onPermissionsDenied.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        largeMode = PreferenceUtil.getBoolean(getActivity(), "large_mode", true);
        previewEnabled = PreferenceUtil.getBoolean(getActivity(), "PrefsFile_preview", false);
        PermissionHelper.with(this)
                .requestCode(101)
                .permissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION})
                .rationale(getString(R.string.location_permission_explanation))
                .request();

        // A zero or negative status bar height means there is nothing to pad, so the spacer in
        // onCreateView is skipped as well.
        if (DisplayUtils.isTablet() || DisplayUtils.getStatusBarHeight(getActivity()) <= 0) {
            noStatusBarPadding = true;
        }
        // The translucent status flag lets content draw under the status bar; the coloured spacer
        // view added in onCreateView fills that space again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (!noStatusBarPadding) {
                getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
        } else {
            noStatusBarPadding = true;
        }

        //请求刷新主页tab
        Map<String, String> map = new HashMap<>();
        // The server receives the device type and app version with the tab request.
        map.put("devicetype", "android");
        map.put("version", AppUtils.getVersionName(getActivity()));
        ApiService.getInstance().postForm(map, "/Room/GetHotTab", new ParsedCallback<com.zalveren.miaolive.model.Response>(new JsonResponseParser()) {
            @Override
            public void onSuccess(com.zalveren.miaolive.model.Response response) {
                // Once the fallback runnable has run, server tabs are dropped so the pager is not
                // rebuilt under the user.
                if (!active) {
                    return;
                }
                // Only code 100 is handled; any other code leaves whatever tabs are already shown.
                if (response.getCode() == 100) {
                    JSONObject jsonObject;
                    try {
                        jsonObject = new JSONObject(response.getData());
                        // If a JSONException is thrown after this clear, tabs can stay empty until
                        // the fallback runnable refills them.
                        tabs.clear();
                        tabs.addAll(GsonUtils.fromJsonArray(jsonObject.getString("tabList"), HomeTab[].class));
                        if (pagerAdapter != null) {
                            // Setting the adapter after tabs is filled makes setupWithViewPager
                            // rebuild the TabLayout from getPageTitle, so getTabAt(i) below lines
                            // up with tabs.get(i).
                            viewPager.setAdapter(pagerAdapter);
                            for (int i = 0; i < tabs.size(); i++) {
                                HomeTab tab = tabs.get(i);
                                String tabIcon = tab.getTabIcon();
                                // The tab whose name equals this literal gets a custom view, and
                                // its bubble TextView is kept for hideFollowHint and
                                // resetFollowBubble.
                                if (tab.getTabName().equals("關注")) {
                                    TabLayout.Tab tabItem = tabLayout.getTabAt(i);
                                    if (tabItem != null) {
                                        View view = LayoutInflater.from(getActivity()).inflate(R.layout.view_tab, null);
                                        tabItem.setCustomView(view);
                                        followBubbleText = (TextView) view.findViewById(R.id.tab_follow_bubble);
                                    }
                                }
                                // A tab with an icon URL gets a fresh custom view that shows the
                                // image in the arrow slot; a tab matching both checks ends up with
                                // this second view set.
                                if (!TextUtils.isEmpty(tabIcon)) {
                                    TabLayout.Tab tabItem = tabLayout.getTabAt(i);
                                    if (tabItem != null) {
                                        View view = LayoutInflater.from(getActivity()).inflate(R.layout.view_tab, null);
                                        tabItem.setCustomView(view);
                                        SimpleDraweeView iconView = (SimpleDraweeView) view.findViewById(R.id.arrow);
                                        iconView.setVisibility(View.VISIBLE);
                                        iconView.setImageURI(Uri.parse(tabIcon));
                                    }
                                }
                            }
                            // Called only after the adapter is attached, because loadTabs selects
                            // tabs through tabLayout.getTabAt.
                            loadTabs();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        //600ms内没有收到服务器响应,使用默认的热门tab、最新tab和关注tab
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs 600 ms after creation whatever happens, so later server tabs are always
                // ignored. If the server already set an adapter, that result is kept; a fragment
                // without its view, or gone by then, is left alone.
                active = false;
                if (getActivity() == null || viewPager == null || viewPager.getAdapter() != null) {
                    return;
                }
                tabs.clear();
                // Id 1 goes to the default branch of getItem and becomes a HotFragment, 99 becomes
                // the LatestFragment and 100 the FollowFragment.
                tabs.add(new HomeTab(1, getString(R.string.hot)));
                tabs.add(new HomeTab(99, getString(R.string.latest)));
                tabs.add(new HomeTab(100, getString(R.string.follow)));
                viewPager.setAdapter(pagerAdapter);
                loadTabs();
            }
        }, 600);
        // isNewUser only reads the flag, so showGuideIfNew can still consume it later and show the
        // follow dialog.
        if (isNewUser()) {
            showGuideAnchor();
        }
    }

    /**
     * Adds a status-bar-height spacer at the top unless noStatusBarPadding is set, and decides
     * here whether the preview may be used at all.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        view.findViewById(R.id.rank).setOnClickListener(this);
        view.findViewById(R.id.search).setOnClickListener(this);
        view.findViewById(R.id.ll_title).setOnClickListener(this);
        previewDot = (ImageView) view.findViewById(R.id.head_preview_dot);
        headTipsText = (TextView) view.findViewById(R.id.head_tips_tv);
        followHintText = (TextView) view.findViewById(R.id.follow_action_live_hint);
        // This must run after previewDot and headTipsText are found, since checkPreviewEligible
        // may make either one visible.
        previewAvailable = checkPreviewEligible();
        if (!previewAvailable) {
            previewEnabled = false;
        }
        // The data-use warning appears only on a mobile connection that is not Wi-Fi, and only
        // when preview is still enabled after the eligibility check.
        if (!NetworkUtils.isWifi(getContext()) && NetworkUtils.isMobile(getContext())) {
            if (previewEnabled) {
                Toast.makeText(getContext(), R.string.flow_tips2, Toast.LENGTH_SHORT).show();
            }
        }

        if (noStatusBarPadding) {
            return view;
        }
        LinearLayout layout = (LinearLayout) view.findViewById(R.id.home_frame);

        // The spacer spans the full width, is exactly the status bar height and sits at index 0 of
        // home_frame, so the title row starts just below the translucent status bar.
        LinearLayout linearLayout = new LinearLayout(getActivity());
        LinearLayout.LayoutParams lllp =
                new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        DisplayUtils.getStatusBarHeight(getActivity()));
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setLayoutParams(lllp);
        linearLayout.setBackgroundColor(getResources().getColor(R.color.color_primary_dark));
        layout.addView(linearLayout, 0);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        previewContainer = (RelativeLayout) view.findViewById(R.id.rl_preview_container);
        previewBg = (SimpleDraweeView) view.findViewById(R.id.sd_preview_bg);
        previewPlayer = (OpenGLLivePlayerView) view.findViewById(R.id.preview);
        // handleLivePlayerMessage receives this player's messages through the listener set on the
        // next line.
        previewPlayer.setCancelAudio(true);
        previewPlayer.setOnOpenGLPlayerListener(this);
        tabLayout = (TabLayout) view.findViewById(R.id.tabLayout);
        tabMoreIcon = (ImageView) view.findViewById(R.id.tab_more);
        arrowIcon = (ImageView) view.findViewById(R.id.imv_arrow);
        viewPager = (ViewPager) view.findViewById(R.id.viewPager);
        tabMoreIcon.setOnClickListener(this);
        // The adapter is built here but not attached; the server callback or the fallback runnable
        // attaches it. It uses the activity's fragment manager, not the child one.
        pagerAdapter = new TabPagerAdapter(getActivity().getSupportFragmentManager());
        // Linking before any adapter exists means the tabs only appear once an adapter is set.
        tabLayout.setupWithViewPager(viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                // Any drag or settle hides the hint. The preview is hidden only while its slide-in
                // animation is still attached, and the page being left is marked not visible;
                // currentTabPos still points at the old page here.
                if (state != ViewPager.SCROLL_STATE_IDLE) {
                    hideFollowHint();
                    if (previewContainer.getVisibility() == View.VISIBLE) {
                        Animation animation = previewContainer.getAnimation();
                        if (animation != null) {
                            animation.cancel();
                            previewContainer.setVisibility(View.GONE);
                        }
                    }
                    // A tab id with no HotFragment is treated as the follow page only when it is
                    // 100.
                    int tabId = tabs.get(currentTabPos).getTabid();
                    HotFragment hotFragment = hotFragments.get(tabId);
                    if (hotFragment != null) {
                        hotFragment.setUserVisible(false);
                    } else if (tabId == 100 && followFragment != null) {
                        followFragment.setVisibleToUser(false);
                    }
                }
            }

            @Override
            public void onPageSelected(int position) {
                // The arrow starts invisible and is shown again below for every tab except id 99.
                currentTabPos = position;
                titleMenuEnabled = false;
                // Makes the next onScrolled line the preview up with the new page's list.
                topOffsetPending = true;
                arrowIcon.setVisibility(View.INVISIBLE);
                HashMap<String, String> maps = new HashMap<>();
                // A page change always stops the preview and forgets currentFollow.
                onAdCleared();
                int currentTabId = tabs.get(position).getTabid();
                HotFragment hotFragment = hotFragments.get(currentTabId);
                if (hotFragment != null) {
                    hotFragment.setUserVisible(true);
                } else if (currentTabId == 100 && followFragment != null) {
                    followFragment.setVisibleToUser(true);
                }
                // With the head-preview hint on, either the red dot or the tip text is shown.
                // Thresholds that are empty or "0" always give the dot; otherwise, with vip "5"
                // and grade "10", a user at level 6 gets the tip text and a user at level 3 and
                // grade 8 gets the dot.
                boolean isPreview = PreferenceUtil.getBoolean(getActivity(), "PrefsFile_head_preview", true);
                if (isPreview) {
                    User user = UserManager.getInstance().getUser();
                    String vip = AppConfigManager.getInstance().getSwitchValue(SwitchId.PREVIEW_VIP);
                    String level = AppConfigManager.getInstance().getSwitchValue(SwitchId.PREVIEW_GRADE);
                    if (vip.equals("0") || vip.equals("") || level.equals("0") || level.equals("")) {
                        previewDot.setVisibility(View.VISIBLE);
                    } else {
                        if (user.getLevel() >= Integer.valueOf(vip)
                                || user.getGradeLevel() >= Integer.valueOf(level)) {
                            headTipsText.setVisibility(View.VISIBLE);
                        } else {
                            previewDot.setVisibility(View.VISIBLE);
                        }
                    }
                }
                // Tab 99 hides both hints and keeps the title menu disabled; tab 100 also clears
                // the follow bubble and reloads the follow list.
                if (currentTabId == 99) {
                    maps.put("main_switch_tab", "new");
                    if (isPreview) {
                        headTipsText.setVisibility(View.INVISIBLE);
                        previewDot.setVisibility(View.INVISIBLE);
                    }
                } else if (currentTabId == 100) {
                    maps.put("main_switch_tab", "follow");
                    titleMenuEnabled = true;
                    resetFollowBubble();
                    arrowIcon.setVisibility(View.VISIBLE);
                    if (followFragment != null) {
                        followFragment.refresh();
                    }
                } else {
                    maps.put("main_switch_tab", "first");
                    titleMenuEnabled = true;
                    arrowIcon.setVisibility(View.VISIBLE);
                }
                // The tracked value is "new", "follow" or "first", chosen by the tab id above.
                EventTracker.onEvent(getActivity(), "main_switch_tab", maps);
            }
        });
        // Returning false leaves the touch to TabLayout; touching the tab row only dismisses the
        // follow hint.
        tabLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideFollowHint();
                return false;
            }
        });
    }

    /**
     * Asks for the current user's online friends. On code 100 the first tab with id 100 is
     * selected, which runs the page listener; any other code only marks the current page's
     * HotFragment visible.
     */
    private void loadTabs() {
        ApiService.getInstance().getOnlineFriends(String.valueOf(UserManager.getInstance().getUser().getIdx()), new ParsedCallback<com.zalveren.miaolive.model.Response>(new JsonResponseParser()) {
            @Override
            public void onSuccess(com.zalveren.miaolive.model.Response response) {
                if (response.getCode() == 100) {
                    for (int i = 0; i < tabs.size(); i++) {
                        if (tabs.get(i).getTabid() == 100) {
                            TabLayout.Tab tabItem = tabLayout.getTabAt(i);
                            if (tabItem != null) {
                                tabItem.select();
                            }
                            break;
                        }
                    }
                } else {
                    HotFragment fragment = hotFragments.get(tabs.get(currentTabPos).getTabid());
                    if (fragment != null) {
                        fragment.setUserVisible(true);
                    }
                }
            }
        });
    }

    /**
     * Runs on the main thread. It returns early when the follow tab is open, has no index, or has
     * no view in the tab strip; otherwise it shows the hint under that tab and starts the
     * two-second hide timer.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FollowedUpPhone followedUpPhone) {
        int currentTabId = tabs.get(currentTabPos).getTabid();
        if (currentTabId == 100) {
            return;
        }

        // Stays -1 when no tab has id 100; the first match wins.
        int followeTabPos = -1;
        int size = tabs.size();
        for (int i = 0; i < size; i++) {
            if (tabs.get(i).getTabid() == 100) {
                followeTabPos = i;
                break;
            }
        }

        //no followe tab
        if (followeTabPos < 0) {
            return;
        }

        //get the tab strip
        LinearLayout rootView = (LinearLayout) tabLayout.getChildAt(0);
        if (rootView == null) {
            return;
        }

        //the rootview has no followe tab
        if (rootView.getChildCount() <= followeTabPos) {
            return;
        }

        //get the tab view
        View followTabView = rootView.getChildAt(followeTabPos);
        if (followTabView == null) {
            return;
        }

        //cal followe title horizontal
        int followeTabLeftLoc[] = new int[2];
        // Screen coordinates are used for the left edge; the right edge is that x plus the tab's
        // width.
        followTabView.getLocationOnScreen(followeTabLeftLoc);
        int followeTabRightLoc = followTabView.getWidth() + followeTabLeftLoc[0];

        //show followe live hint
        followHintText.setVisibility(View.VISIBLE);
        followHintText.setText(getActivity().getString(R.string.follow_live_hint, followedUpPhone.getNickName()));

        //center the hint under the followe tab
        int marginLeft = (followeTabRightLoc + followeTabLeftLoc[0]) / 2 - followHintText.getWidth() / 2;
        // Example: tab left 300 and width 120 give a right edge of 420 and a centre of 360; a hint
        // 200 px wide then gets a left margin of 260. The top margin is a fixed 90 px.
        FrameLayout.LayoutParams parmas = (FrameLayout.LayoutParams) followHintText.getLayoutParams();
        parmas.setMargins(marginLeft, 90, 0, 0);
        followHintText.setLayoutParams(parmas);

        // When the timer finishes, hideFollowHint hides the hint and raises the bubble count.
        followHintTimer.start();
    }

    /**
     * With no thread mode given, this runs on the posting thread. An id that matches no tab is
     * ignored.
     */
    @Subscribe
    public void onEvent(EventTab eventTab) {
        int tabId = eventTab.getTabId();
        int size = tabs.size();
        for (int i = 0; i < size; i++) {
            if (tabs.get(i).getTabid() == tabId) {
                TabLayout.Tab tabItem = tabLayout.getTabAt(i);
                if (tabItem != null) {
                    tabItem.select();
                }
                break;
            }
        }
    }

    /**
     * The follow tab does not take part. Any other tab without a HotFragment falls back to the
     * LatestFragment, if one exists.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventToTop eventToTop) {
        int tabId = tabs.get(currentTabPos).getTabid();
        if (tabId == 100) {
            return;
        }
        HotFragment hotFragment = hotFragments.get(tabId);
        if (hotFragment != null) {
            hotFragment.scrollToTop();
        } else if (latestFragment != null) {
            latestFragment.scrollToTop();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search:
                EventTracker.onEvent(getActivity(), "main_search_click");
                startActivity(new Intent(getActivity(), SearchActivity.class));
                break;
            case R.id.rank:
                EventTracker.onEvent(getActivity(), "main_ranking_click");
                Intent intent = new Intent(getActivity(), WebActivity.class);
                intent.putExtra("web_type", "web_rank");
                startActivity(intent);
                break;
            // The dialog gets a copy of the tab list and the current position; its choice comes
            // back through onPageSelected(int) because this fragment is set as its listener.
            case R.id.tab_more:
                TabDialogFragment tabDialogFragment = new TabDialogFragment();
                Bundle bundle = new Bundle();
                ArrayList<HomeTab> tabList = new ArrayList<>();
                tabList.addAll(tabs);
                bundle.putParcelableArrayList("tab_more_list", tabList);
                bundle.putInt("tab_more_num", currentTabPos);
                tabDialogFragment.setTabSelectListener(this);
                tabDialogFragment.setArguments(bundle);
                tabDialogFragment.show(getActivity().getSupportFragmentManager(), "TabDialogFragment");
                break;
            // Title taps are ignored while titleMenuEnabled is false, which covers tab 99.
            case R.id.ll_title:
                if (titleMenuEnabled) {
                    showLiveMenu(v);
                }
                break;
        }
    }

    /**
     * Clears both preview hints, then toggles the dropdown: it opens it with the up arrow or
     * dismisses it if already showing. The listener is set again on every call.
     */
    private void showLiveMenu(View v) {
        previewDot.setVisibility(View.INVISIBLE);
        headTipsText.setVisibility(View.GONE);
        // The popup is built once, so the previewEnabled and previewAvailable values it gets are
        // those at its first opening.
        if (liveMenu == null) {
            liveMenu = new TabMorePopup(getContext(), getActivity(), previewEnabled, previewAvailable);
        } else {
            liveMenu.hideTabTips();
        }
        if (!liveMenu.isShowing()) {
            arrowIcon.setImageResource(R.drawable.icon_tab_up);
            liveMenu.showAsDropDown(v);
        } else {
            liveMenu.dismiss();
        }

        liveMenu.setListener(new TabMorePopup.ModeChangeListener() {
            @Override
            public void onModeChanged(boolean check) {
                // A repeated report of the current mode changes nothing and is not saved.
                if (check == largeMode) {
                    return;
                }
                largeMode = check;
                if (largeMode) {
                    topOffsetPending = true;
                    // On the follow tab with exactly one followed item, the preview is placed 168
                    // dp from the top instead of waiting for onScrolled to align it.
                    if ((tabs.get(currentTabPos).getTabid() == 100) && (followFragment.getFollows().size() == 1)) {
                        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) previewContainer.getLayoutParams();
                        lp.topMargin = DisplayUtils.dp2px(getActivity(), 168);
                        previewContainer.setLayoutParams(lp);
                    }
                } else {
                    onAdCleared();
                }
                // The saved value is read back in the next onCreate, and refreshLargeMode passes
                // it on to every child list.
                PreferenceUtil.putBoolean(getActivity(), "large_mode", largeMode);
                refreshLargeMode();
            }

            @Override
            public void onPreviewChanged(boolean check) {
                // Turning preview on replays currentFollow, but only in large mode; onAdSelected
                // returns at once when currentFollow is null.
                previewEnabled = check;
                PreferenceUtil.putBoolean(getActivity(), "PrefsFile_preview", check);
                if (check && largeMode) {
                    onAdSelected(currentFollow);
                } else {
                    onAdCleared();
                }
            }
        });
        // Resets the arrow to point down whenever the popup closes, however it was dismissed.
        liveMenu.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (arrowIcon != null) {
                    arrowIcon.setImageResource(R.drawable.icon_tab_down);
                }
            }
        });
    }

    /**
     * Walks the SparseArray with valueAt and skips fragments already in the current mode; the
     * follow fragment is checked separately.
     */
    public void refreshLargeMode() {
        int mCount = hotFragments.size();
        for (int i = 0; i < mCount; i++) {
            HotFragment fragment = hotFragments.valueAt(i);
            if (fragment == null || largeMode == fragment.isLargeMode()) {
                continue;
            }
            fragment.setLargeMode(largeMode);
        }
        if (followFragment != null) {
            if (largeMode != followFragment.isLargeMode()) {
                followFragment.setLargeMode(largeMode);
            }
        }
    }

    /**
     * Unregisters the EventBus subscription made in onCreate.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * For this request code, the permission is checked again on return: if it is granted, location
     * starts; otherwise a toast reports the failure.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 16061) {
            if (PermissionHelper.hasPermissions(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)) {
                LocationHelper.startLocation(getActivity());
            } else {
                Toast.makeText(getActivity(), R.string.setting_permission_fail, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Hands the raw result to PermissionHelper, which then calls onPermissionsGranted or
     * onPermissionsDenied.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionHelper.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        LocationHelper.startLocation(getActivity());
    }

    /**
     * Offers a dialog that leads to the app settings; the cancel button only shows a toast.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        PermissionHelper.showSettingsDialog(this, getString(R.string.location_permission_explanation)
                , R.string.setting
                , R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Toast.makeText(getActivity(), R.string.no_permission, Toast.LENGTH_SHORT).show();
                    }
                }, perms);
    }

    /**
     * Called by TabDialogFragment; setCurrentItem then runs the ViewPager's own onPageSelected
     * listener.
     */
    @Override
    public void onPageSelected(int position) {
        viewPager.setCurrentItem(position);
    }

    /**
     * The player may call this off the UI thread, so the overlay is hidden through runOnUiThread,
     * and only when what is 4.
     */
    @Override
    public void handleLivePlayerMessage(int what) {
        if (what == 4) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hidePreviewLoading();
                }
            });
        }
    }

    /**
     * When scrolling stops, finds the first child with more than half of its height inside the
     * list; if none qualifies, the last child is used. Example: with a list 1000 high, a child
     * from -300 to 400 shows 400 px and is passed over, while the next, from 400 to 1100, shows
     * 600 px and is chosen.
     */
    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            int childCount = recyclerView.getChildCount();
            View child = null;
            for (int i = 0; i < childCount; i++) {
                child = recyclerView.getChildAt(i);
                // Each child is clipped to the list's bounds before its visible height is
                // measured.
                int top = child.getTop() >= 0 ? child.getTop() : 0;
                int bottom = child.getBottom() <= recyclerView.getHeight()
                        ? child.getBottom() : recyclerView.getHeight();
                if (bottom - top > recyclerView.getHeight() / 2) {
                    break;
                }
            }

            if (child != null) {
                Object tag = child.getTag();
                // A tag of 2 leaves the preview untouched; any non-null tag has to be an Integer
                // for this cast to succeed.
                if (tag != null && (int) tag == 2) {
                    return;
                }

                // Relies on lp.height being a fixed pixel size. Example: topMargin 500 and height
                // 300 give fixedBottom 800; a child bottom of 650 gives a shift of 150, a new
                // topMargin of 350 and a preview bottom of 650. The preview is stopped and hidden
                // until a card is selected again.
                int bottom = child.getBottom();
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) previewContainer.getLayoutParams();
                int top = lp.topMargin;
                int fixedBottom = top + lp.height;
                if (fixedBottom != bottom) {
                    previewPlayer.stop();
                    previewContainer.setVisibility(View.GONE);
                    shiftPreview(fixedBottom - bottom);
                }
            }
        }
    }

    /**
     * Set on every page change and on every switch into large mode, and cleared by the first
     * onScrolled that finds a card to align to.
     */
    boolean topOffsetPending = true;

    /**
     * Does nothing in small mode. While an offset is pending, it aligns the preview once to a
     * card; after that it moves a visible preview along with the list.
     */
    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        if (!largeMode) {
            return;
        }
        if (topOffsetPending) {
            View item = recyclerView.getChildAt(0);
            if (item != null) {
                int bottom = item.getBottom();
                if (bottom > 0) {
                    // The first child is skipped when it is not a CardView or when its bottom is
                    // above the middle of the pager; the second child is used instead.
                    if (!(item instanceof CardView) || item.getBottom() < viewPager.getHeight() / 2) {
                        item = recyclerView.getChildAt(1);
                    }
                    // A list of only its header has no room to line up with yet: wait for one.
                    if (item == null) {
                        return;
                    }
                    // If the container has not been laid out yet (bottom 0), 240 dp is assumed.
                    // Example: with a bottom of 720 and a card bottom of 600, the shift of 120
                    // moves the preview up to end at 600.
                    bottom = previewContainer.getBottom();
                    if (bottom == 0) {
                        bottom = DisplayUtils.dp2px(getActivity(), 240);
                    }
                    if (item.getBottom() > 0) {
                        shiftPreview(bottom - item.getBottom());
                    }
                    // Cleared even when the chosen card's bottom is not positive, in which case no
                    // shift is made.
                    topOffsetPending = false;
                }
            }
        } else {
            if (previewEnabled && (previewContainer.getVisibility() == View.VISIBLE)) {
                int top = previewContainer.getTop();
                int bottom = previewContainer.getBottom();
                // While any part overlaps the list, the preview moves by dy, so scrolling the
                // content up by 30 px moves it up by 30 px.
                if (top <= recyclerView.getHeight() && bottom >= 0) {
                    shiftPreview(dy);
                } else {
                    // Once it is off screen, it is pinned just past the edge it left: its top is
                    // set to the list height if it went below, or its bottom to 0 if it went
                    // above. Then it is stopped and hidden.
                    int shiftY = bottom >= 0 ? top - recyclerView.getHeight() : bottom;
                    shiftPreview(shiftY);
                    previewPlayer.stop();
                    previewContainer.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * A positive shift lowers topMargin and moves the preview up; a zero shift skips the layout
     * request.
     */
    private void shiftPreview(int shiftY) {
        if (shiftY != 0) {
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)
                    previewContainer.getLayoutParams();
            lp.topMargin = lp.topMargin - shiftY;
            previewContainer.setLayoutParams(lp);
        }
    }

    /**
     * Returns on a null card, in small mode or with no player. currentFollow is stored before the
     * preview check so that turning preview on later can replay it.
     */
    @Override
    public void onAdSelected(Follow follow) {
        if (follow == null) {
            return;
        }
        if (!largeMode) {
            return;
        }
        if (previewPlayer == null) {
            return;
        }
        currentFollow = follow;
        if (!previewEnabled) {
            return;
        }

        String flv = follow.getFlv();
        if (TextUtils.isEmpty(flv)) {
            return;
        }
        // If the same converted URL is already loaded and the player status is 303 or 304,
        // playback is left as it is instead of restarting.
        String url = StringUtils.convertRtmpUrl(flv);
        String currentUrl = previewPlayer.getCurrentUrl();
        if (url.equals(currentUrl)) {
            int status = previewPlayer.status();
            if (status == 304 || status == 303) {
                return;
            }
        }
        // The card's big picture covers the player until handleLivePlayerMessage hides the loading
        // overlay.
        showPreviewLoading(follow.getBigPic());
        if (previewContainer.getVisibility() != View.VISIBLE) {
            Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.right_to_left_in);
            previewContainer.setVisibility(View.VISIBLE);
            previewContainer.startAnimation(animation);
        }
        // The slide-in animation runs only when the container was hidden, so switching between
        // cards while it is visible does not replay it.
        previewPlayer.play(url, true);
    }

    /**
     * Called on page change, on switching to small mode and on turning preview off. stop() is
     * skipped when the player status is 305.
     */
    @Override
    public void onAdCleared() {
        if (previewPlayer == null) {
            return;
        }
        if (previewPlayer.status() != 305) {
            previewPlayer.stop();
        }
        currentFollow = null;
        previewContainer.setVisibility(View.GONE);
    }

    /**
     * The background image is set only for a non-empty URL; the waiting ImageView must hold an
     * AnimationDrawable for the cast and start to work.
     */
    public void showPreviewLoading(String url) {
        if (previewContainer == null) {
            return;
        }
        if (previewBg != null && !TextUtils.isEmpty(url)) {
            previewBg.setImageURI(url);
            previewBg.setVisibility(View.VISIBLE);
        }
        previewContainer.findViewById(R.id.tv_loading).setVisibility(View.VISIBLE);
        ImageView iv = (ImageView) previewContainer.findViewById(R.id.iv_waiting);
        iv.setVisibility(View.VISIBLE);
        AnimationDrawable animationDrawable = (AnimationDrawable) iv.getDrawable();
        animationDrawable.start();
    }

    /**
     * Undoes showPreviewLoading: it stops the frame animation and hides the spinner, the
     * background image and the loading text.
     */
    public void hidePreviewLoading() {
        if (previewContainer == null) {
            return;
        }
        ImageView iv = (ImageView) previewContainer.findViewById(R.id.iv_waiting);
        AnimationDrawable animationDrawable = (AnimationDrawable) iv.getDrawable();
        animationDrawable.stop();
        iv.setVisibility(View.GONE);
        previewBg.setVisibility(View.GONE);
        previewContainer.findViewById(R.id.tv_loading).setVisibility(View.GONE);
    }

    /**
     * The preview is paused on onPause but resumed only by an EventResume event, not by onResume.
     */
    @Override
    public void onPause() {
        super.onPause();
        pausePreview();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventResume eventResume) {
        if (eventResume.isResume()) {
            resumePreview();
        }
    }

    /**
     * Stops playback with stop(true) and hides the container only in large mode with preview on;
     * currentFollow is kept so resumePreview can restart it.
     */
    public void pausePreview() {
        if (previewPlayer == null) {
            return;
        }
        if (largeMode && previewEnabled) {
            previewPlayer.stop(true);
            previewContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Returns without doing anything when there are no tabs, no view, no player, small mode,
     * preview off or no stored card. Tab 99 never resumes a preview.
     */
    public void resumePreview() {
        if (tabs.size() == 0) {
            return;
        }
        if (viewPager == null) {
            return;
        }
        if (previewPlayer == null) {
            return;
        }
        if (!largeMode || !previewEnabled) {
            return;
        }
        if (currentFollow == null) {
            return;
        }
        // The loading overlay is shown again after resume, until the player sends message 4.
        if (tabs.get(currentTabPos).getTabid() == 99) {
            return;
        }
        previewPlayer.resume();
        previewContainer.setVisibility(View.VISIBLE);
        showPreviewLoading(currentFollow.getBigPic());
    }

    /**
     * 判断是否有权限查看预览直播
     */
    private boolean checkPreviewEligible() {
        // Eligible only when both thresholds are set (not empty and not "0") and the user meets
        // either one. When the head-preview hint is on, it also shows the dot or the tip text, as
        // onPageSelected does; a threshold that is not numeric makes Integer.valueOf throw.
        User user = UserManager.getInstance().getUser();
        String vip = AppConfigManager.getInstance().getSwitchValue(SwitchId.PREVIEW_VIP);
        String level = AppConfigManager.getInstance().getSwitchValue(SwitchId.PREVIEW_GRADE);
        boolean enabled = false;

        if (PreferenceUtil.getBoolean(getActivity(), "PrefsFile_head_preview", true)) {
            if (vip.equals("0") || vip.equals("") || level.equals("0") || level.equals("")) {
                previewDot.setVisibility(View.VISIBLE);
                enabled = false;
            } else {
                if (user.getLevel() >= Integer.valueOf(vip)
                        || user.getGradeLevel() >= Integer.valueOf(level)) {
                    headTipsText.setVisibility(View.VISIBLE);
                    enabled = true;
                } else {
                    previewDot.setVisibility(View.VISIBLE);
                }
            }
        } else {
            if (vip.equals("0") || vip.equals("") || level.equals("0") || level.equals("")) {
                enabled = false;
            } else {
                if (user.getLevel() >= Integer.valueOf(vip)
                        || user.getGradeLevel() >= Integer.valueOf(level)) {
                    enabled = true;
                } else {
                    enabled = false;
                }
            }
        }
        return enabled;
    }

    /**
     * Clears the new-user flag as it reads it, so the follow dialog appears only once each time
     * the flag is set.
     */
    public void showGuideIfNew() {
        if (consumeNewUserFlag()) {
            showGuideFollowDialog();
        }
    }

    /**
     * Asks for recommended anchors with type 2 and the user's sex, and passes the whole list to
     * the dialog as a Serializable ArrayList; nothing is shown unless the code is 100.
     */
    private void showGuideFollowDialog() {
        int sex = UserManager.getInstance().getUser().getSex();
        Map<String, String> map = new HashMap<>();
        map.put("type", "2");
        map.put("sex", String.valueOf(sex));
        ApiService.getInstance().postForm(map, "/Room/GetRecAnchor",
                new ParsedCallback<com.zalveren.miaolive.model.Response>(new JsonResponseParser()) {
                    @Override
                    public void onSuccess(com.zalveren.miaolive.model.Response response) {
                        if (response.getCode() == 100) {
                            List<GuideAnchor> guideAnchorList = GsonUtils.fromJsonArray(response.getData(), GuideAnchor[].class);
                            GuideFollowDialogFragment guideFollowDialogFragment = new GuideFollowDialogFragment();
                            Bundle bundle = new Bundle();
                            ArrayList<GuideAnchor> guideAnchorArrayList = new ArrayList<>();
                            guideAnchorArrayList.addAll(guideAnchorList);
                            bundle.putSerializable("guide_follow_list", guideAnchorArrayList);
                            guideFollowDialogFragment.setArguments(bundle);
                            guideFollowDialogFragment.show(getActivity().getSupportFragmentManager(), "GuideFollowDialogFragment");
                        }
                    }
                });
    }

    /**
     * Asks with type 1. An empty list shows nothing; otherwise only the first anchor is used.
     */
    private void showGuideAnchor() {
        int sex = UserManager.getInstance().getUser().getSex();
        Map<String, String> map = new HashMap<>();
        map.put("type", "1");
        map.put("sex", String.valueOf(sex));
        ApiService.getInstance().postForm(map, "/Room/GetRecAnchor", new ParsedCallback<com.zalveren.miaolive.model.Response>(new JsonResponseParser()) {
            @Override
            public void onSuccess(com.zalveren.miaolive.model.Response response) {
                if (response.getCode() == 100) {
                    List<GuideAnchor> guideAnchorList = GsonUtils.fromJsonArray(response.getData(), GuideAnchor[].class);
                    // With this switch on, the app goes straight into the first anchor's room;
                    // otherwise it shows a dialog about that anchor.
                    boolean autoRoom = AppConfigManager.getInstance().isSwitchOn(SwitchId.GUIDE_AUTO_ROOM);
                    if (guideAnchorList.size() == 0) {
                        return;
                    }
                    if (autoRoom) {
                        // The Follow is built from the anchor's fields: the picture and GPS are
                        // empty strings, a null photo becomes "", and the flv address is converted
                        // the same way as in onAdSelected.
                        Follow follow = new Follow();
                        follow.setRoomId(guideAnchorList.get(0).getRoomId());
                        follow.setUserIdx(guideAnchorList.get(0).getUserIdx());
                        follow.setServerId(guideAnchorList.get(0).getServerId());
                        follow.setAnchorName(guideAnchorList.get(0).getNickName());
                        follow.setBigPic("");
                        follow.setSmallPic(guideAnchorList.get(0).getPhoto() == null ? "" :
                                guideAnchorList.get(0).getPhoto());
                        follow.setFlv(StringUtils.convertRtmpUrl(guideAnchorList.get(0).getFlv()));
                        follow.setGps("");
                        Intent intent = new Intent(getActivity(), RoomActivity.class);
                        intent.putExtra("enter_room", follow);
                        getActivity().startActivity(intent);
                    } else {
                        GuideAnchorDialogFragment guideAnchorDialogFragment = new GuideAnchorDialogFragment();
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("guide_anchor", (Serializable) guideAnchorList.get(0));
                        guideAnchorDialogFragment.setArguments(bundle);
                        guideAnchorDialogFragment.show(getActivity().getSupportFragmentManager(), "GuideAnchorDialogFragment");
                    }
                }
            }
        });
    }

    /**
     * Test-and-clear on the new-user flag: it returns true at most once until the flag is set
     * again.
     */
    private boolean consumeNewUserFlag() {
        boolean current = false;
        if (UserManager.getInstance().getUser().isNewUser()) {
            UserManager.getInstance().setNewUser(false);
            current = true;
        }
        return current;
    }

    /**
     * Reads the flag without clearing it, unlike consumeNewUserFlag.
     */
    private boolean isNewUser() {
        return UserManager.getInstance().getUser().isNewUser();
    }

    /**
     * Only a hint that is not already INVISIBLE counts. Each hide raises the bubble by one, so two
     * hidden hints show "2". It is called from the timer, page scrolls and tab touches.
     */
    private void hideFollowHint() {
        if (followHintText != null && followHintText.getVisibility() != View.INVISIBLE) {
            followHintText.setVisibility(View.INVISIBLE);
            if (followBubbleText != null) {
                followBubbleText.setVisibility(View.VISIBLE);
                followBubbleText.setText(String.valueOf(++followBubbleCount));
            }
        }
    }

    /**
     * Does nothing before the follow tab's custom view exists; otherwise it hides the bubble and
     * sets the count back to 0.
     */
    public void resetFollowBubble() {
        if (followBubbleText != null) {
            followBubbleText.setVisibility(View.GONE);
            followBubbleCount = 0;
        }
    }

    /**
     * The count and titles come straight from tabs, so the adapter has to be attached again after
     * tabs changes.
     */
    class TabPagerAdapter extends FragmentPagerAdapter {

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return tabs.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabs.get(position).getTabName();
        }

        /**
         * FragmentPagerAdapter calls this only when its manager has no fragment for a position.
         * The latest, follow and hot fragments are cached in fields, so attaching the adapter
         * again reuses the same instances.
         */
        @Override
        public Fragment getItem(int position) {
            Fragment fragment;
            int id = tabs.get(position).getTabid();
            switch (id) {
                case 99:
                    if (latestFragment == null) {
                        latestFragment = new LatestFragment();
                    }
                    fragment = latestFragment;
                    break;
                case 100:
                    if (followFragment == null) {
                        followFragment = new FollowFragment();
                        followFragment.setListener(HomeFragment.this);
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("isLargeMode", largeMode);
                        followFragment.setArguments(bundle);
                        // The follow page starts out visible only if it is at the current position
                        // when it is first created.
                        followFragment.setVisibleToUser(position == currentTabPos);
                    }
                    fragment = followFragment;
                    break;
                default:
                    // Every id other than 99 and 100 gets its own HotFragment with its tab id and
                    // the current mode, stored in hotFragments under that id.
                    fragment = hotFragments.get(id);
                    if (fragment == null) {
                        fragment = new HotFragment();
                        HotFragment hotFragment = (HotFragment) fragment;
                        hotFragment.setListener(HomeFragment.this);
                        Bundle bundle = new Bundle();
                        bundle.putInt("tabId", id);
                        bundle.putBoolean("isLargeMode", largeMode);
                        hotFragment.setArguments(bundle);
                        hotFragments.put(id, hotFragment);
                    }
                    break;
            }
            return fragment;
        }
    }
}
