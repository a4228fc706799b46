/*
 * Shows the accounts the signed-in user follows and lets the user change the follow state of each
 * entry. The list is loaded as one first page and reloaded in full on pull-to-refresh. loadFollows
 * replaces followList with the response and gives FollowCache the set of listed user ids, or
 * clears that set on code 106. A follow tap calls setFollowing, updates FollowCache, the socket
 * and the row, then posts a new follow count on EventBus. As on the fans screen, pull-to-refresh
 * is enabled only while the list is at its top.
 */
package com.zalveren.miaolive.ui.activity;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.zalveren.miaolive.manager.FollowCache;
import com.zalveren.miaolive.manager.UserManager;
import com.zalveren.miaolive.model.Fans;
import com.zalveren.miaolive.model.FollowMe;
import com.zalveren.miaolive.model.Response;
import com.zalveren.miaolive.model.User;
import com.zalveren.miaolive.model.event.EventEditFollow;
import com.zalveren.miaolive.net.ApiService;
import com.zalveren.miaolive.net.BaseSocket;
import com.zalveren.miaolive.net.JsonResponseParser;
import com.zalveren.miaolive.net.ParsedCallback;
import com.zalveren.miaolive.ui.adapter.FansAdapter;
import com.zalveren.miaolive.ui.view.DividerDecoration;
import com.zalveren.miaolive.util.GsonUtils;
import com.zalveren.miaolivezhibo.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;

public class MeFollowActivity extends BaseActivity implements FansAdapter.OnFollowClickListener {
    private FansAdapter adapter;
    private List<Fans> followList;

    private RecyclerView recyclerView;
    private LinearLayout noDataLayout;
    private SwipeRefreshLayout swipeRefreshLayout;

    @Override
    public String getPageTitle() {
        return getString(R.string.follow);
    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_me_follow);
        followList = new ArrayList<>();
        // false here where the fans screen passes true; the rest of the adapter setup is the same.
        adapter = new FansAdapter(getSupportFragmentManager(), followList, false);
        adapter.setListener(this);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeFollowRefreshLayout);
        noDataLayout = (LinearLayout) findViewById(R.id.no_data);
        recyclerView = (RecyclerView) findViewById(R.id.content_list);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.addItemDecoration(new DividerDecoration(this, linearLayoutManager.getOrientation()));
        recyclerView.setAdapter(adapter);

        swipeRefreshLayout.setColorSchemeResources(R.color.color_primary);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swipeRefreshLayout.setRefreshing(true);
                // Always page 1; this screen has no load-more, so a refresh reloads the same page.
                loadFollows(1);
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                boolean enable = false;
                if (recyclerView != null && recyclerView.getChildCount() > 0) {
                    // 检查第一个Item的位置是否为0
                    boolean firstItemVisible = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition() == 0;
                    // 检查第一个Item的top是否为0
                    boolean topOfFirstItemVisible = recyclerView.getChildAt(0).getTop() == 0;
                    // 只有第一个Item是可见的并且第一个Item在顶部，才启用下拉刷新功能
                    enable = firstItemVisible && topOfFirstItemVisible;
                }
                swipeRefreshLayout.setEnabled(enable);
            }
        });
        loadFollows(1);
    }

    private void loadFollows(int page) {
        User user = UserManager.getInstance().getUser();
        // Every caller passes 1, so only the first page of follows is ever shown.
        ApiService.getInstance().getMyAllFriendsList(user.getIdx(), page, new ParsedCallback<Response>(new JsonResponseParser()) {
            @Override
            public void onSuccess(Response response) {
                if (response.getCode() == 100) {
                    List<Fans> list = GsonUtils.fromJson2(response.getData(), FollowMe.class).getList();
                    noDataLayout.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                    // The list is replaced rather than appended, since only page 1 is ever
                    // requested.
                    followList.clear();
                    followList.addAll(list);
                    adapter.notifyDataSetChanged();
                    // The ids in this response are collected into a new set and handed to
                    // FollowCache through setFans.
                    Set<Integer> fans = new HashSet<>();
                    for (Fans fan : list) {
                        fans.add(fan.getUserIdx());
                    }
                    FollowCache.getInstance().setFans(fans);
                } else if (response.getCode() == 106) {
                    // Code 106 empties the cache and shows the empty view but leaves followList as
                    // it was.
                    FollowCache.getInstance().clearFans();
                    noDataLayout.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                }
                // The spinner stops for any response code.
                swipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onError(Throwable throwable) {
                swipeRefreshLayout.setRefreshing(false);
                super.onError(throwable);
            }
        });
    }

    @Override
    public void onFollowClick(final int action, final int userId, final int position) {
        // user is final so the callback can read its follow count when the response arrives.
        final User user = UserManager.getInstance().getUser();
        ApiService.getInstance().setFollowing(user.getIdx(), userId, action > 0 ? 2 : 1, new ParsedCallback<Response>(new JsonResponseParser()) {
            @Override
            public void onSuccess(Response response) {
                if (response.getCode() == 100) {
                    if (action > 0) {
                        FollowCache.getInstance().removeFan(userId);
                    } else {
                        FollowCache.getInstance().addFan(userId);
                    }
                    BaseSocket.getInstance().attentionUser(userId, action <= 0);
                    // Same row update as on the fans screen: 0 after the remove path, 100 after
                    // the add path.
                    followList.get(position).setEachFans((action > 0) ? 0 : 100);
                    adapter.notifyDataSetChanged();
                    EventEditFollow eventEditFollow = new EventEditFollow();
                    // The new count comes from user.getFollowNum(): from 5 the remove path posts 4
                    // and the add path posts 6; from 0 the remove path posts 0, never a negative
                    // number.
                    int followNum = user.getFollowNum();
                    int newNum = 0;
                    if (action > 0) {
                        if (followNum > 0) {
                            newNum = followNum - 1;
                        }
                    } else {
                        newNum = followNum + 1;
                    }
                    eventEditFollow.setNum(newNum);
                    EventBus.getDefault().post(eventEditFollow);
                }
            }

            @Override
            public void onError(Throwable throwable) {
                // Only the refresh spinner is reset, since this screen has no load-more indicator.
                swipeRefreshLayout.setRefreshing(false);
                super.onError(throwable);
            }
        });
    }
}
