/*
 * Shows the current user's online follows in a RecyclerView that switches between one column
 * (large mode) and two. The fragment owns the `follows` list, passes it to the adapter once, and
 * has `loadFollows` clear and refill that same list before notifying the adapter. Scroll-idle
 * events, adapter data changes and a delayed task all lead to `updateCurrentGuide`. That method
 * reports the item near the top to the `HotFragmentCallback` listener, but only while the fragment
 * is visible and in large mode. `onResume` reloads based on an `AppHolder` flag and a stored
 * room-entry timestamp. `onViewCreated` must run before `setLargeMode`, which uses the views it
 * sets up.
 */
package com.zalveren.miaolive.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalveren.miaolive.AppHolder;
import com.zalveren.miaolive.manager.UserManager;
import com.zalveren.miaolive.util.GsonUtils;
import com.zalveren.miaolive.util.PreferenceUtil;
import com.zalveren.miaolive.model.Follow;
import com.zalveren.miaolive.model.Response;
import com.zalveren.miaolive.model.event.EventResume;
import com.zalveren.miaolive.model.event.EventTab;
import com.zalveren.miaolive.net.ApiService;
import com.zalveren.miaolive.net.JsonResponseParser;
import com.zalveren.miaolive.net.ParsedCallback;
import com.zalveren.miaolive.ui.adapter.FollowAdapter;
import com.zalveren.miaolivezhibo.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class FollowFragment extends Fragment {
    /**
     * Cleared and refilled in place by `loadFollows`, never reassigned, so the instance passed to
     * the adapter in `onCreate` stays the one being updated.
     */
    private List<Follow> follows;
    private RecyclerView recyclerView;
    private FollowAdapter adapter;
    private SwipeRefreshLayout refreshLayout;
    private LinearLayout noDataLayout;
    private GridLayoutManager layoutManager;
    private HotFragment.HotFragmentCallback listener;
    /**
     * Overwritten in `onCreate` from the "isLargeMode" argument, so this default only matters
     * before then.
     */
    private boolean largeMode = true;
    /**
     * Changed only through `setVisibleToUser`; every listener callback in this class is gated on
     * it.
     */
    private boolean visibleToUser;
    /**
     * Posted one second after the fragment becomes visible in large mode, and removed again if it
     * is hidden before firing.
     */
    private Runnable delayedScrollTask = new Runnable() {
        @Override
        public void run() {
            updateCurrentGuide(recyclerView);
        }
    };

    private View rootView;
    private RecyclerView.AdapterDataObserver dataObserver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        follows = new ArrayList<>();
        // Arguments must be present; an absent key gives false and so the two-column layout.
        largeMode = getArguments().getBoolean("isLargeMode");

        if (savedInstanceState == null) {
            adapter = new FollowAdapter(follows, getContext());
        }
        if (adapter == null) {
            adapter = new FollowAdapter(follows, getContext());
        }
        adapter.setBigStyle(largeMode);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_follow, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        refreshLayout = view.findViewById(R.id.swipeFollowRefreshLayout);
        noDataLayout = view.findViewById(R.id.no_data);
        recyclerView = view.findViewById(R.id.follow_content_list);
        TextView toHot = view.findViewById(R.id.toHot);
        // One span in large mode, two otherwise; `setLargeMode` later changes the span count on
        // this same manager instead of replacing it.
        layoutManager = new GridLayoutManager(getActivity(), largeMode ? 1 : 2);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        refreshLayout.setColorSchemeResources(R.color.color_primary);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshLayout.setRefreshing(true);
                loadFollows();
            }
        });
        // Each `notifyDataSetChanged` from `loadFollows` lands here, so the listener is told the
        // current item after every reload; unregistered in `onDestroyView`.
        dataObserver = new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                updateCurrentGuide(recyclerView);
            }
        };
        adapter.registerAdapterDataObserver(dataObserver);
        loadFollows();

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (visibleToUser && largeMode) {
                    if (listener != null) {
                        listener.onScrolled(recyclerView, dx, dy);
                    }
                }
                // Pull-to-refresh is only allowed while the list is at its very top
                boolean enable = false;
                if (recyclerView != null && recyclerView.getChildCount() > 0) {
                    // The cast holds because `GridLayoutManager` extends `LinearLayoutManager`.
                    boolean isz = ((LinearLayoutManager) recyclerView
                            .getLayoutManager()).findFirstVisibleItemPosition() == 0;
                    // A first child with a negative top is partly scrolled off, so both the first
                    // position and a non-negative top are needed to count as the very top.
                    boolean topZ = recyclerView.getChildAt(0).getTop() >= 0;
                    enable = isz && topZ;
                }
                // With no children the switch stays off, so an empty list cannot be pulled to
                // refresh until the next reload.
                refreshLayout.setEnabled(enable);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Reporting only when scrolling stops avoids sending an update for every
                // intermediate frame.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    updateCurrentGuide(recyclerView);
                }
            }

        });
        toHot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Posts an `EventTab` with id 1 on the default EventBus; whichever subscriber
                // handles it decides the effect.
                EventTab tab = new EventTab();
                tab.setTabId(1);
                EventBus.getDefault().post(tab);
            }
        });
    }

    /**
     * Returns early when there are no children; otherwise it reports only when visible, in large
     * mode and with a listener set.
     */
    private void updateCurrentGuide(RecyclerView recyclerView) {
        int firstPosition = 0;
        if (recyclerView == null || recyclerView.getChildCount() < 1) {
            return;
        }
        if (visibleToUser && largeMode) {
            if (listener != null) {
                LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
                firstPosition = manager.findFirstVisibleItemPosition();
                View child = recyclerView.getChildAt(0);
                // Once the first child is mostly scrolled off, the next one counts as current
                if (child.getBottom() < recyclerView.getHeight() / 2) {
                    firstPosition += 1;
                }
                // The +1 step can point one past the last item, for example when only one follow
                // is loaded, so out-of-range positions are skipped.
                if (firstPosition < follows.size()) {
                    // Passes 0, which equals `SCROLL_STATE_IDLE`.
                    listener.onScrollStateChanged(recyclerView, 0);
                    listener.onAdSelected(follows.get(firstPosition));
                }
            }
        }
    }

    /**
     * Uses `layoutManager` and `recyclerView`, so it throws if called before `onViewCreated`.
     * Setting the adapter again rebinds every visible row with the new style. Switching into large
     * mode while visible reports the first follow, if any.
     */
    public void setLargeMode(boolean largeMode) {
        this.largeMode = largeMode;
        adapter.setBigStyle(largeMode);
        layoutManager.setSpanCount(largeMode ? 1 : 2);
        recyclerView.setAdapter(adapter);
        if (listener != null && largeMode && visibleToUser) {
            if (follows.size() > 0) {
                listener.onAdSelected(follows.get(0));
            }
        }
    }

    public void setVisibleToUser(boolean visible) {
        // Repeated calls with the same value return here, so the delayed task is never posted
        // twice for one change.
        if (visibleToUser == visible) {
            return;
        }
        visibleToUser = visible;
        // Without a view, without a listener, or in small mode, only the flag changes and no task
        // is posted or removed.
        if (largeMode && listener != null && rootView != null) {
            if (visibleToUser) {
                rootView.postDelayed(delayedScrollTask, 1000);
            } else {
                rootView.removeCallbacks(delayedScrollTask);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        AppHolder appHolder = AppHolder.getInstance();
        // The `AppHolder` flag is reset as soon as it is read, so this forced reload, scroll to
        // the top and refresh re-enable happen once per set.
        if (appHolder.isInitDone()) {
            appHolder.setInitDone(false);
            loadFollows();
            recyclerView.scrollToPosition(0);
            refreshLayout.setEnabled(true);
        } else {
            // Reload when coming back from a room after more than two minutes
            long enterRoomTime = PreferenceUtil.getLong(getActivity(), "enter_room_time",
                    0);
            long now = System.currentTimeMillis();
            // Zero means no stored time. Example: entering at t and resuming at t+150000 ms
            // exceeds 120000 ms, so the list reloads.
            if (enterRoomTime != 0 && now - enterRoomTime > 1000 * 60 * 2) {
                loadFollows();
            } else {
                // Otherwise it posts `EventResume(true)`, but only when visible, in large mode and
                // with a non-empty list.
                if (visibleToUser && largeMode && follows.size() > 0) {
                    EventBus.getDefault().post(new EventResume(true));
                }
            }
        }
    }

    private void loadFollows() {
        // Needs a logged-in user from `UserManager`; the numeric idx is sent as a string.
        ApiService.getInstance().getOnlineFriends(String.valueOf(UserManager.getInstance().getUser().getIdx()), new
                ParsedCallback<Response>(new JsonResponseParser()) {
                    @Override
                    public void onSuccess(Response t) {
                        // Code 100 replaces the list with the parsed data and shows it. Code 106
                        // empties the list, shows the no-data view and, when visible in large
                        // mode, clears the listener. Any other code leaves the list as it was.
                        if (t.getCode() == 100) {
                            noDataLayout.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.VISIBLE);
                            follows.clear();
                            follows.addAll(GsonUtils.fromJsonArray(t.getData(), Follow[].class));
                            adapter.notifyDataSetChanged();
                        } else if (t.getCode() == 106) {
                            follows.clear();
                            adapter.notifyDataSetChanged();
                            noDataLayout.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.GONE);
                            if (visibleToUser && largeMode && listener != null) {
                                listener.onAdCleared();
                            }
                        }

                        // Runs for every response code, so the spinner stops even when neither
                        // branch matched.
                        refreshLayout.setRefreshing(false);

                    }

                    @Override
                    public void onError(Throwable e) {
                        refreshLayout.setRefreshing(false);
                        super.onError(e);
                    }
                });

    }

    @Override
    public void onDestroyView() {
        // The adapter is created in `onCreate` and outlives the view, so the observer is dropped
        // here to stop it from calling `updateCurrentGuide` on a destroyed view.
        if (dataObserver != null) {
            adapter.unregisterAdapterDataObserver(dataObserver);
            dataObserver = null;
        }
        super.onDestroyView();
    }

    public void setListener(HotFragment.HotFragmentCallback listener) {
        this.listener = listener;
    }

    public boolean isLargeMode() {
        return largeMode;
    }

    public void refresh() {
        loadFollows();
    }

    /**
     * Returns the fragment's own list, the same instance `loadFollows` clears and refills.
     */
    public List<Follow> getFollows() {
        return follows;
    }
}
