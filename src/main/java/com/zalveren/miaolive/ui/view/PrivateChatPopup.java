/*
 * Shows a bottom-anchored popup with three swipeable tabs that split a room's private-chat users
 * into followed, not-followed and system groups, and reports which user was tapped and from which
 * tab. The constructor inflates every view first. Then loadUsers sorts the users into three lists,
 * setupLists binds each list to a RecyclerView adapter and picks a list page or an empty page per
 * tab, and setupPager hands those pages to the ViewPager and picks the opening tab. Tab taps and
 * swipes both go through the pager, whose page listener restyles the tab headers.
 */
package com.zalveren.miaolive.ui.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalveren.miaolive.manager.FollowCache;
import com.zalveren.miaolive.model.RoomUser;
import com.zalveren.miaolive.ui.adapter.FriendListAdapter;
import com.zalveren.miaolive.ui.adapter.ViewPagerAdapter;
import com.zalveren.miaolivezhibo.R;

import java.util.ArrayList;
import java.util.List;

public class PrivateChatPopup extends PopupWindow implements View.OnClickListener {

    private Context context;
    private View anchorView;
    private RecyclerView followList;
    private RecyclerView unfollowList;
    private RecyclerView systemList;
    private TextView friendTab;
    private TextView unfollowTab;
    private TextView systemTabText;
    private ImageView closeButton;
    private ImageView tabLineLeft, tabLineRight;
    private ImageView systemTabIcon;
    private View followPage;
    private View unfollowPage;
    private View systemPage;
    private View emptyFollowPage;
    private View emptyUnfollowPage;
    private View emptySystemPage;
    private TextView noPrivateText;
    private ViewPager pager;
    /**
     * Three pages in tab order: follow, unfollow, system. Each is either the list page or the
     * empty page for that group, fixed once when the popup is built.
     */
    private List<View> pages = null;

    /**
     * The caller's list as passed in; only loadUsers reads it.
     */
    private List<RoomUser> users = null;
    private List<RoomUser> followUsers = null;
    private List<RoomUser> unfollowUsers = null;
    private List<RoomUser> systemUsers = null;
    private FriendListAdapter followAdapter, unfollowAdapter, systemAdapter;
    /**
     * -1 means open on the first tab that has unread messages; any other value is passed straight
     * to the pager as the page index.
     */
    private int initialPage;
    private View contentView;

    /**
     * initViews must run before loadUsers, because loadUsers goes on to wire up the lists and
     * pages that initViews inflates.
     */
    public PrivateChatPopup(Context context, View anchorView, List<RoomUser> users, int initialPage) {
        super(context);
        this.context = context;
        this.anchorView = anchorView;
        this.users = users;
        this.initialPage = initialPage;
        initViews();
        loadUsers();
    }

    /**
     * Must run after setupLists, which builds pages. It sums the unread counts of each group to
     * choose the opening tab when initialPage is -1.
     */
    private void setupPager() {
        pager = contentView.findViewById(R.id.vp_privateChat);
        pager.setAdapter(new ViewPagerAdapter(pages));
        pager.addOnPageChangeListener(new PageChangeListener());

        int followUnreadCount = 0;
        for (RoomUser u : followUsers) {
            followUnreadCount = u.getUnreadCount() + followUnreadCount;
        }
        int unfollowUnreadCount = 0;
        for (RoomUser u : unfollowUsers) {
            unfollowUnreadCount = u.getUnreadCount() + unfollowUnreadCount;
        }
        int systemUnreadCount = 0;
        for (RoomUser u : systemUsers) {
            systemUnreadCount = u.getUnreadCount() + systemUnreadCount;
        }
        // E.g. follow unread 0, unfollow unread 3, system unread 5 opens tab 1. If all three sums
        // are 0, no item is set and the pager stays on its default first page.
        if (initialPage == -1) {
            // show the first page that has unread messages
            if (followUnreadCount > 0) {
                pager.setCurrentItem(0);
            } else if (unfollowUnreadCount > 0) {
                pager.setCurrentItem(1);
            } else if (systemUnreadCount > 0) {
                pager.setCurrentItem(2);
            }
        } else {
            pager.setCurrentItem(initialPage);
        }

    }

    /**
     * Restyles the tab header for the selected page. The chosen tab's text turns white and the
     * others white_40, and only that tab's marker shows: the left line for 0, the right line for
     * 1, the system icon for 2. Tab clicks reach here too, since they only change the pager item.
     */
    public class PageChangeListener extends ViewPager.SimpleOnPageChangeListener {

        @Override
        public void onPageSelected(int position) {
            switch (position) {
                case 0:
                    friendTab.setTextColor(context.getResources().getColor(R.color.white));
                    unfollowTab.setTextColor(context.getResources().getColor(R.color.white_40));
                    systemTabText.setTextColor(context.getResources().getColor(R.color.white_40));
                    tabLineRight.setVisibility(View.GONE);
                    systemTabIcon.setVisibility(View.GONE);
                    tabLineLeft.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    friendTab.setTextColor(context.getResources().getColor(R.color.white_40));
                    systemTabText.setTextColor(context.getResources().getColor(R.color.white_40));
                    unfollowTab.setTextColor(context.getResources().getColor(R.color.white));
                    tabLineRight.setVisibility(View.VISIBLE);
                    tabLineLeft.setVisibility(View.GONE);
                    systemTabIcon.setVisibility(View.GONE);
                    break;
                case 2:
                    friendTab.setTextColor(context.getResources().getColor(R.color.white_40));
                    systemTabText.setTextColor(context.getResources().getColor(R.color.white));
                    unfollowTab.setTextColor(context.getResources().getColor(R.color.white_40));
                    tabLineRight.setVisibility(View.GONE);
                    tabLineLeft.setVisibility(View.GONE);
                    systemTabIcon.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }

    /**
     * Runs after loadUsers has filled the three lists and before setupPager, which needs pages.
     * Each RecyclerView gets an 8 px gap between rows, a LinearLayoutManager and its own
     * FriendListAdapter over the matching list.
     */
    private void setupLists() {
        followList.addItemDecoration(new SpaceItemDecoration(8));
        LinearLayoutManager followLinearLayoutManager = new LinearLayoutManager(context);
        followLinearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        followList.setLayoutManager(followLinearLayoutManager);
        followAdapter = new FriendListAdapter(context, followUsers);
        followList.setAdapter(followAdapter);

        unfollowList.addItemDecoration(new SpaceItemDecoration(8));
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        followLinearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        unfollowList.setLayoutManager(layoutManager);
        unfollowAdapter = new FriendListAdapter(context, unfollowUsers);
        unfollowList.setAdapter(unfollowAdapter);

        systemList.addItemDecoration(new SpaceItemDecoration(8));
        LinearLayoutManager layoutManager1 = new LinearLayoutManager(context);
        followLinearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        systemList.setLayoutManager(layoutManager1);
        systemAdapter = new FriendListAdapter(context, systemUsers);
        systemList.setAdapter(systemAdapter);

        friendTab.setOnClickListener(new TabClickListener(0));
        unfollowTab.setOnClickListener(new TabClickListener(1));
        systemTabText.setOnClickListener(new TabClickListener(2));
        closeButton.setOnClickListener(this);

        // Each adapter reports a tap with its tab index as the type (0 follow, 1 unfollow, 2
        // system). The listener field is read at tap time, so taps are dropped while it is null.
        followAdapter.setListener(new FriendListAdapter.OnFriendClickListener() {
            @Override
            public void onFriendClick(View view, RoomUser user) {
                if (listener != null) {
                    listener.onUserSelected(user, 0);
                }
            }
        });

        unfollowAdapter.setListener(new FriendListAdapter.OnFriendClickListener() {
            @Override
            public void onFriendClick(View view, RoomUser user) {
                if (listener != null) {
                    listener.onUserSelected(user, 1);
                }
            }
        });

        systemAdapter.setListener(new FriendListAdapter.OnFriendClickListener() {
            @Override
            public void onFriendClick(View view, RoomUser user) {
                if (listener != null) {
                    listener.onUserSelected(user, 2);
                }
            }
        });

        // An empty group shows the no-private layout instead of its list. Only the system empty
        // page has its text replaced with no_system, so the other two keep the layout's own text.
        pages = new ArrayList<>();
        if (followUsers.size() == 0) {
            pages.add(emptyFollowPage);
        } else {
            pages.add(followPage);
        }
        if (unfollowUsers.size() == 0) {
            pages.add(emptyUnfollowPage);
        } else {
            pages.add(unfollowPage);
        }
        if (systemUsers.size() == 0) {
            noPrivateText.setText(R.string.no_system);
            pages.add(emptySystemPage);
        } else {
            pages.add(systemPage);
        }
    }

    /**
     * Only moves the pager; the header styling follows from onPageSelected.
     */
    private class TabClickListener implements View.OnClickListener {
        private int position = 0;

        public TabClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            pager.setCurrentItem(position);
        }
    }

    /**
     * Inflates view_friend three times and view_no_private three times so that each tab owns its
     * own view instances. A View can have only one parent, so one page can't serve two tabs.
     */
    private void initViews() {
        contentView = View.inflate(context, R.layout.pop_private_chat, null);
        followPage = View.inflate(context, R.layout.view_friend, null);
        unfollowPage = View.inflate(context, R.layout.view_friend, null);
        systemPage = View.inflate(context, R.layout.view_friend, null);
        emptyFollowPage = View.inflate(context, R.layout.view_no_private, null);
        emptyUnfollowPage = View.inflate(context, R.layout.view_no_private, null);
        emptySystemPage = View.inflate(context, R.layout.view_no_private, null);
        noPrivateText = emptySystemPage.findViewById(R.id.tv_noPrivate);
        followList = followPage.findViewById(R.id.recycler_friend);
        unfollowList = unfollowPage.findViewById(R.id.recycler_friend);
        systemList = systemPage.findViewById(R.id.recycler_friend);
        tabLineLeft = contentView.findViewById(R.id.id_tab_lineLeft);
        tabLineRight = contentView.findViewById(R.id.id_tab_lineRight);
        systemTabIcon = contentView.findViewById(R.id.id_tab_system);
        closeButton = contentView.findViewById(R.id.iv_close);
        friendTab = contentView.findViewById(R.id.tv_tab_friend);
        unfollowTab = contentView.findViewById(R.id.tv_tab_unfollow);
        systemTabText = contentView.findViewById(R.id.tv_system);
        setContentView(contentView);
        // Full width, with height wrapping the content; focusable so the popup receives key events
        // such as back.
        setWidth(LayoutParams.MATCH_PARENT);
        setHeight(LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(false);
        // The background drawable has a zero color value, so nothing is painted behind the
        // content.
        setBackgroundDrawable(new ColorDrawable(0x0000000));
    }

    /**
     * Only the close button is handled; any other view routed to this listener is ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                dismiss();
                break;
        }
    }

    /**
     * Set through setListener and may stay null. It can be set after construction, because the
     * adapter callbacks read it only when a row is tapped.
     */
    private UserSelectListener listener;

    /**
     * Acts only when the popup isn't already showing. It starts the push-in animation on the
     * content, then pins the window to the bottom center of anchorView's window.
     */
    public void show() {
        if (!isShowing()) {
            Animation animation = AnimationUtils.loadAnimation(context, R.anim.push_view_in);
            contentView.startAnimation(animation);
            showAtLocation(anchorView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }
    }

    public void setListener(UserSelectListener listener) {
        this.listener = listener;
    }

    /**
     * type is the tab the user was picked from: 0 follow, 1 unfollow, 2 system.
     */
    public interface UserSelectListener {
        void onUserSelected(RoomUser user, int type);
    }

    /**
     * FollowCache is checked first. A user it reports as a fan goes to follow, so an idx-0 fan
     * lands there and not in system. Other users with idx 0 go to system, and everyone else to
     * unfollow.
     */
    private void loadUsers() {
        followUsers = new ArrayList<>();
        unfollowUsers = new ArrayList<>();
        systemUsers = new ArrayList<>();
        for (RoomUser u : users) {
            if (FollowCache.getInstance().isFan(u.getIdx())) {
                followUsers.add(u);
            } else if (u.getIdx() == 0) {
                systemUsers.add(u);
            } else {
                unfollowUsers.add(u);
            }
        }

        // Lists, pages and the pager are built here, before the duplicate passes below run over
        // the same lists.
        setupLists();
        setupPager();

        // 去除重複的unfollow
        for (int i1 = 0; i1 < unfollowUsers.size(); i1++) {
            // Scans from the end back toward i1, so removing index i2 never shifts an element that
            // is still to be checked, and the first occurrence of each idx is kept. E.g. idx list
            // [7, 3, 7, 7] becomes [7, 3].
            for (int i2 = unfollowUsers.size() - 1; i2 > i1; i2--) {
                if (unfollowUsers.get(i2).getIdx() == unfollowUsers.get(i1).getIdx()) {
                    unfollowUsers.remove(i2);
                }
            }
        }
        // 去除多余的system
        for (int i1 = 0; i1 < systemUsers.size(); i1++) {
            // The same backward scan for system users. Every one of them was sorted in with idx 0,
            // so this leaves at most one.
            for (int i2 = systemUsers.size() - 1; i2 > i1; i2--) {
                if (systemUsers.get(i2).getIdx() == systemUsers.get(i1).getIdx()) {
                    systemUsers.remove(i2);
                }
            }
        }
        // 去除unfollow里面也有follow的用户
        for (int i = 0; i < followUsers.size(); i++) {
            for (int j = 0; j < unfollowUsers.size(); j++) {
                if (followUsers.get(i).getIdx() == unfollowUsers.get(j).getIdx()) {
                    unfollowUsers.remove(j);
                }
            }
        }
    }


    /**
     * Asks the follow and unfollow lists to re-bind from their current contents.
     */
    public void refresh() {
        followAdapter.notifyDataSetChanged();
        unfollowAdapter.notifyDataSetChanged();
    }
}
