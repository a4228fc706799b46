/*
 * Shows a three-column grid of newly online rooms fetched page by page from
 * "/Room/GetNewRoomOnline". Every fetch goes through loadPage, started by view creation,
 * pull-to-refresh, load-more at the bottom, a repeating alarm broadcast, and onResume once a
 * stored "enter_room_time" is two minutes old. The fields currentPage and totalPages are shared by
 * all these triggers: a refresh resets currentPage to 1, and each successful non-empty page
 * advances it. Page 1 replaces the list, while later pages append only items whose user idx is not
 * already shown. The alarm and receiver are set up in onCreate and cancelled in onDestroy.
 */
package com.zalveren.miaolive.ui.fragment;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.zalveren.miaolive.listener.OnRecyclerScrollListener;
import com.zalveren.miaolive.util.GsonUtils;
import com.zalveren.miaolive.util.PreferenceUtil;
import com.zalveren.miaolive.model.Latest;
import com.zalveren.miaolive.model.LatestList;
import com.zalveren.miaolive.model.Response;
import com.zalveren.miaolive.net.ApiService;
import com.zalveren.miaolive.net.JsonResponseParser;
import com.zalveren.miaolive.net.ParsedCallback;
import com.zalveren.miaolive.ui.adapter.LatestAdapter;
import com.zalveren.miaolive.ui.view.GridSpaceDecoration;
import com.zalveren.miaolive.ui.view.LoadMoreRecyclerView;
import com.zalveren.miaolivezhibo.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LatestFragment extends Fragment {
    private LoadMoreRecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private LatestAdapter adapter;

    /**
     * The adapter is built on this very list, so changing it and then calling notifyDataSetChanged
     * is what updates the grid.
     */
    private List<Latest> latestList;
    /**
     * The 1-based page to request next. For example, after page 1 returns items it becomes 2, and
     * it stays unchanged when a page comes back empty.
     */
    private int currentPage = 1;
    /**
     * Taken from the last successful response. Load-more stops once currentPage is past it.
     */
    private int totalPages = 1;
    private RefreshReceiver refreshReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        latestList = new ArrayList<>();
        if (savedInstanceState == null) {
            adapter = new LatestAdapter(latestList, getContext());
        }
        if (adapter == null) {
            adapter = new LatestAdapter(latestList, getContext());
        }

        // The receiver and alarm exist only if the fragment is attached here, which is why
        // onDestroy checks refreshReceiver for null.
        if (getActivity() != null) {
            refreshReceiver = new RefreshReceiver();
            IntentFilter intentFilter = new IntentFilter("com.zalveren.miaolive.refresh");
            getActivity().registerReceiver(refreshReceiver, intentFilter);
            AlarmManager mamAlarmManager = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);

            Intent intent = new Intent("com.zalveren.miaolive.refresh");
            // Request code 0, the same action and FLAG_UPDATE_CURRENT let onDestroy rebuild an
            // equal PendingIntent, which is what AlarmManager.cancel matches.
            PendingIntent pi = PendingIntent.getBroadcast(getActivity(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            // refresh the list every two minutes
            mamAlarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime(),
                    120000, pi);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_latest, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = (LoadMoreRecyclerView) view.findViewById(R.id.latestRecyclerView);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeLatestRefreshLayout);

        GridLayoutManager manager = new GridLayoutManager(getActivity(), 3);
        recyclerView.setLayoutManager(manager);
        recyclerView.addItemDecoration(new GridSpaceDecoration(getActivity()));
        recyclerView.setAdapter(adapter);

        refreshLayout.setColorSchemeResources(R.color.color_primary);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting to 1 sends loadPage down its page == 1 branch, so the old list is
                // cleared only when the reply arrives.
                currentPage = 1;
                refreshLayout.setRefreshing(true);
                loadPage(currentPage);
            }
        });

        recyclerView.setOnLoadMoreListener(new OnRecyclerScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            }

            @Override
            public void onRefresh() {
                // Example: with totalPages 3 and pages 1 to 3 loaded, currentPage is 4, so only
                // the toast is shown and no request is made.
                if (currentPage > totalPages) {
                    Toast.makeText(getActivity(), R.string.already_bottom, Toast.LENGTH_SHORT).show();
                } else {
                    // loadPage clears this loading flag again on both success and error.
                    recyclerView.setLoading(true);
                    loadPage(currentPage);
                }
            }
        });

        // The first load uses the field's current value, which is 1 on a fresh fragment.
        loadPage(currentPage);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A stored value of 0 (the default) means the time was never set, so no reload happens.
        // Example: stored 1000 and now 121000 gives a difference of 120000, which reloads from
        // page 1.
        long enterTime = PreferenceUtil.getLong(getActivity(), "enter_room_time", 0);
        long currentTime = System.currentTimeMillis();
        if (enterTime != 0 && currentTime - enterTime >= 120000) {
            currentPage = 1;
            loadPage(currentPage);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (getActivity() != null && refreshReceiver != null) {
            getActivity().unregisterReceiver(refreshReceiver);
            Intent intent = new Intent("com.zalveren.miaolive.refresh");
            // Must equal the PendingIntent made in onCreate for cancel to remove the repeating
            // alarm.
            PendingIntent pi = PendingIntent.getBroadcast(getActivity(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager mamAlarmManager = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
            mamAlarmManager.cancel(pi);
        }
    }

    /**
     * This is an inner class so it can reset currentPage and call loadPage on the fragment it
     * belongs to.
     */
    class RefreshReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.zalveren.miaolive.refresh")) {
                currentPage = 1;
                loadPage(currentPage);
            }
        }
    }

    /**
     * Posts the page number as a form field. Only a reply with code 100 changes the list, but
     * every reply stops the loading indicators.
     */
    private void loadPage(final int page) {
        Map<String, String> params = new HashMap<>();
        params.put("page", String.valueOf(page));
        ApiService.getInstance().postForm(params, "/Room/GetNewRoomOnline", new ParsedCallback<Response>(new JsonResponseParser()) {
            @Override
            public void onSuccess(Response response) {
                if (response.getCode() == 100) {
                    if (page == 1) {
                        latestList.clear();
                        adapter.notifyDataSetChanged();
                    }
                    LatestList latest = GsonUtils.fromJson2(response.getData(), LatestList.class);

                    // Updated even when the page is empty, so the bottom check in load-more stays
                    // current.
                    totalPages = latest.getTotalPage();
                    // An empty page leaves currentPage unchanged, so the next load-more asks for
                    // the same page again.
                    if (latest.getList().size() != 0) {
                        latestList.addAll(filterNewItems(latest.getList()));
                        adapter.notifyDataSetChanged();
                        nextPage();
                    }
                }
                // recyclerView is assigned only in onViewCreated, while the alarm armed in
                // onCreate can start a load earlier.
                if (recyclerView != null) {
                    recyclerView.setLoading(false);
                }
                refreshLayout.setRefreshing(false);

            }

            @Override
            public void onError(Throwable throwable) {
                recyclerView.setLoading(false);
                refreshLayout.setRefreshing(false);
                super.onError(throwable);
            }
        });
    }

    private void nextPage() {
        currentPage++;
    }

    /**
     * If the first fully visible item is at position 3 or later, this jumps to position 3 first,
     * so the smooth scroll to 0 only animates a short distance. The cast holds because
     * GridLayoutManager extends LinearLayoutManager.
     */
    public void scrollToTop() {
        if (recyclerView != null) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            int firstComPleteVisibleItemPosition = linearLayoutManager.findFirstCompletelyVisibleItemPosition();
            if (firstComPleteVisibleItemPosition >= 3) {
                recyclerView.scrollToPosition(3);
            }
            recyclerView.smoothScrollToPosition(0);
        }
    }

    // drops items whose user is already in the list
    private List<Latest> filterNewItems(List<Latest> newLatestList) {
        List<Latest> targetLatestList = new ArrayList<>();
        // When nothing is shown yet, the incoming list is returned as is. New items are only
        // checked against latestList, never against each other.
        if (latestList.size() == 0) {
            return newLatestList;
        } else {
            for (Latest targetLatest : newLatestList) {
                boolean isInclude = false;
                for (Latest latest : latestList) {
                    // Each new item is scanned against every existing item, so the cost grows with
                    // the product of both sizes.
                    if (targetLatest.getUserIdx() == latest.getUserIdx()) {
                        isInclude = true;
                    }
                }

                if (!isInclude) {
                    targetLatestList.add(targetLatest);

                }
            }
        }

        return targetLatestList;
    }
}
