/*
 * Shows the signed-in user's fans in a paged list with pull-to-refresh and load-more, and lets the
 * user change the follow state of each fan. loadFans fetches a page into fansList, which backs the
 * adapter. The page field names the next page to request, and maxPage, taken from each response,
 * stops further loads. Pull-to-refresh sets page back to 1, so the next success replaces the list
 * instead of appending to it. A scroll listener enables the pull only when the list sits at its
 * top, and every successful load posts the total fan count on EventBus.
 */
package com.zalveren.miaolive.ui.activity;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.zalveren.miaolive.listener.OnRecyclerScrollListener;
import com.zalveren.miaolive.manager.FollowCache;
import com.zalveren.miaolive.manager.UserManager;
import com.zalveren.miaolive.model.Fans;
import com.zalveren.miaolive.model.FansMe;
import com.zalveren.miaolive.model.Response;
import com.zalveren.miaolive.model.User;
import com.zalveren.miaolive.model.event.EventEditFans;
import com.zalveren.miaolive.net.ApiService;
import com.zalveren.miaolive.net.BaseSocket;
import com.zalveren.miaolive.net.JsonResponseParser;
import com.zalveren.miaolive.net.ParsedCallback;
import com.zalveren.miaolive.ui.adapter.FansAdapter;
import com.zalveren.miaolive.ui.view.DividerDecoration;
import com.zalveren.miaolive.ui.view.LoadMoreRecyclerView;
import com.zalveren.miaolive.util.GsonUtils;
import com.zalveren.miaolivezhibo.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class MeFansActivity extends BaseActivity implements FansAdapter.OnFollowClickListener {

    private FansAdapter adapter;
    private List<Fans> fansList;

    private LoadMoreRecyclerView recyclerView;
    private LinearLayout noDataLayout;

    /**
     * Next page to request; it starts at 1 and goes up after each successful load. maxPage is
     * overwritten from counts on every success.
     */
    private int page = 1;
    private int maxPage = 1;
    private SwipeRefreshLayout swipeRefreshLayout;

    @Override
    public String getPageTitle() {
        return getString(R.string.fans);
    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_me_fans);

        fansList = new ArrayList<>();
        // The same FansAdapter is used by the follow screen, which passes false instead of true.
        adapter = new FansAdapter(getSupportFragmentManager(), fansList, true);
        adapter.setListener(this);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeFansRefreshLayout);
        noDataLayout = (LinearLayout) findViewById(R.id.no_data);
        recyclerView = (LoadMoreRecyclerView) findViewById(R.id.content_list);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.addItemDecoration(new DividerDecoration(this, linearLayoutManager.getOrientation()));
        recyclerView.setAdapter(adapter);

        swipeRefreshLayout.setColorSchemeResources(R.color.color_primary);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting to 1 makes the next success clear the list before adding to it.
                page = 1;
                swipeRefreshLayout.setRefreshing(true);
                loadFans(page);
            }
        });
        recyclerView.setOnLoadMoreListener(new OnRecyclerScrollListener() {
            @Override
            public void onRefresh() {
                // Loads stop once page passes maxPage: with maxPage 3, pages 1, 2 and 3 are
                // requested and page ends at 4.
                if (page <= maxPage) {
                    recyclerView.setLoading(true);
                    loadFans(page);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // When the list has no children, enable stays false and pull-to-refresh is
                // switched off.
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
        // First load with page 1, so the list is cleared before it is filled.
        loadFans(page);
    }

    private void loadFans(int page) {
        User user = UserManager.getInstance().getUser();
        ApiService.getInstance().getMyFansList(user.getIdx(), page, new ParsedCallback<Response>(new JsonResponseParser()) {
            @Override
            public void onSuccess(Response response) {
                if (response.getCode() == 100) {
                    FansMe fansMe = GsonUtils.fromJson2(response.getData(), FansMe.class);
                    maxPage = fansMe.getCounts();
                    noDataLayout.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                    EventEditFans eventEditFans = new EventEditFans();
                    eventEditFans.setNum(fansMe.getTotalNum());
                    EventBus.getDefault().post(eventEditFans);
                    // Here page is the parameter, the page that was requested, not the field, so
                    // only a page-1 response replaces the list.
                    if (page == 1) {
                        fansList.clear();
                    }
                    fansList.addAll(fansMe.getList());
                    adapter.notifyDataSetChanged();
                    // Advances only on code 100, so a failed or 106 load asks for the same page
                    // again on the next load-more.
                    nextPage();
                } else if (response.getCode() == 106) {
                    // Code 106 shows the empty view and leaves fansList and page as they are.
                    noDataLayout.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                }
                // Both loading indicators are reset for any response code.
                recyclerView.setLoading(false);
                swipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onError(Throwable throwable) {
                recyclerView.setLoading(false);
                swipeRefreshLayout.setRefreshing(false);
                super.onError(throwable);
            }
        });
    }

    private void nextPage() {
        page++;
    }

    @Override
    public void onFollowClick(final int action, final int userId, final int position) {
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
                    // position is the index given with the click, so it must still match fansList
                    // when the response arrives.
                    fansList.get(position).setEachFans((action <= 0) ? 100 : 0);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(Throwable throwable) {
                // A failed request also resets the list's loading indicators.
                recyclerView.setLoading(false);
                swipeRefreshLayout.setRefreshing(false);
                super.onError(throwable);
            }
        });
    }
}
