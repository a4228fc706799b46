/*
 * Shows one tab of live rooms as a paged list, with ad entries mixed in, and in large mode reports
 * the room nearest the top-middle of the screen to a HotFragmentCallback. onViewCreated sets up
 * the list once. It then calls openSplashAd and loadAdInfos; the ad-info reply leads to loadAds,
 * which may fetch in-list ads before calling loadPage. loadPage adds rooms to follows, the list
 * handed to the adapter, inserts ads into it, calls refreshData and advances currentPage.
 * Pull-to-refresh, load-more and onResume also call loadPage, and the static advertisements list
 * is shared by every instance of this fragment.
 */
package com.zalveren.miaolive.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.zalveren.miaolive.AppHolder;
import com.zalveren.miaolive.listener.OnRecyclerScrollListener;
import com.zalveren.miaolive.manager.UserManager;
import com.zalveren.miaolive.model.AdInfo;
import com.zalveren.miaolive.model.Follow;
import com.zalveren.miaolive.model.Hot;
import com.zalveren.miaolive.model.Response;
import com.zalveren.miaolive.model.SplashAd;
import com.zalveren.miaolive.model.event.EventResume;
import com.zalveren.miaolive.model.mytask.Advertisement;
import com.zalveren.miaolive.net.ApiService;
import com.zalveren.miaolive.net.JsonResponseParser;
import com.zalveren.miaolive.net.ParsedCallback;
import com.zalveren.miaolive.ui.activity.RoomActivity;
import com.zalveren.miaolive.ui.activity.WebActivity;
import com.zalveren.miaolive.ui.adapter.HotListAdapter;
import com.zalveren.miaolive.ui.view.LoadMoreRecyclerView;
import com.zalveren.miaolive.util.AppUtils;
import com.zalveren.miaolive.util.GsonUtils;
import com.zalveren.miaolive.util.LocationHelper;
import com.zalveren.miaolive.util.PreferenceUtil;
import com.zalveren.miaolivezhibo.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;

public class HotFragment extends Fragment {

    private View rootView;
    private LoadMoreRecyclerView recyclerView;
    private GridLayoutManager layoutManager;
    private SwipeRefreshLayout refreshLayout;
    private HotListAdapter adapter;
    private List<Follow> follows;
    private List<AdInfo> mAdInfos;
    /**
     * Static, so every instance of this fragment reads and clears the same list. Null means not
     * fetched yet, and only then does loadAds request it. An empty list is stored after code 106,
     * so the request is not sent again.
     */
    private static List<Advertisement> advertisements;

    /**
     * Set by onCreateView: true only when rootView was newly inflated. onViewCreated wires views
     * and starts requests only then, because later calls return the same cached rootView.
     */
    private boolean isFirstInitView = true;

    /**
     * Read from the arguments and sent as "type". Tab 1 is the only tab that requests in-list ads.
     * Tab 2 sends coordinates to a different endpoint.
     */
    private int tabId = 1;
    /**
     * Next page to request. It is reset to 1 for a refresh and advanced only after a non-empty
     * page arrives.
     */
    private int currentPage = 1;
    /**
     * Last total page count reported by the server; load-more stops once currentPage passes it.
     */
    private int totalPages = 1;

    // 是否为大样式模式
    private boolean largeStyleMode = true;

    /**
     * Changed only through setUserVisible; every call to the listener, apart from the scroll-state
     * and ad calls made by setLargeMode, also requires it.
     */
    private boolean userVisible;

    private HotFragmentCallback listener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        follows = new ArrayList<>();

        tabId = getArguments().getInt("tabId");
        largeStyleMode = getArguments().getBoolean("isLargeMode");

        if (savedInstanceState == null) {
            adapter = new HotListAdapter(follows, getActivity(), largeStyleMode);
        }
        // When restoring from saved state the first branch is skipped, and this one creates the
        // adapter. Either way an adapter bound to the new follows list exists after onCreate.
        if (adapter == null) {
            adapter = new HotListAdapter(follows, getActivity(), largeStyleMode);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across view re-creation, so the list, adapter and listeners
        // built on the first pass stay in use.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_hot, container, false);
            isFirstInitView = true;
        } else {
            isFirstInitView = false;
        }

        return rootView;
    }

    /**
     * Posted by setUserVisible one second after the tab becomes visible, so the centred room is
     * reported once the list has settled.
     */
    private Runnable delayedLoad = new Runnable() {
        @Override
        public void run() {
            showAdAtPosition(recyclerView);
        }
    };

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (isFirstInitView) {
            refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeHotRefreshLayout);
            recyclerView = (LoadMoreRecyclerView) rootView.findViewById(R.id.hot_content_list);

            // One column in large mode and two otherwise; setLargeMode later changes the span
            // count on this same manager.
            layoutManager = new GridLayoutManager(getActivity(), largeStyleMode ? 1 : 2);
            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // In large mode every item takes the value from layoutManager.getSpanCount(). In the
                    // two-column mode only position 0 does, and every other item takes one span.
                    if (largeStyleMode || position == 0) {
                        return layoutManager.getSpanCount();
                    } else {
                        return 1;
                    }
                }
            });
            // Each full data change re-reports the centred room, so the listener follows new data
            // without waiting for a scroll.
            adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    showAdAtPosition(recyclerView);
                }
            });
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(adapter);
            refreshLayout.setColorSchemeResources(R.color.color_primary);
            refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // Page 1 makes loadPage clear follows before adding, instead of appending.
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
                    // Example: totalPages 3. After three non-empty pages currentPage is 4, so the
                    // next load-more only shows the toast.
                    if (currentPage > totalPages) {
                        Toast.makeText(getActivity(), R.string.already_bottom, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Cleared again by setLoading(false) in both loadPage callbacks.
                    recyclerView.setLoading(true);
                    loadPage(currentPage);
                }
            });
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        showAdAtPosition(recyclerView);
                    }
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    if (userVisible && largeStyleMode && listener != null) {
                        listener.onScrolled(recyclerView, dx, dy);
                    }
                    // Swipe-to-refresh is enabled only while adapter item 0 is visible and its top
                    // edge has not scrolled above the list. Otherwise a downward swipe scrolls the
                    // list and does not refresh. The cast works because GridLayoutManager extends
                    // LinearLayoutManager.
                    boolean enable = false;
                    if (recyclerView != null && recyclerView.getChildCount() > 0) {
                        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) (recyclerView.getLayoutManager());
                        boolean topOfFirstItemVisible = linearLayoutManager.findFirstVisibleItemPosition() == 0;
                        //第一个item的top是否不小于0，即没被划上去
                        boolean topOfFirstItemNotMinus = recyclerView.getChildAt(0).getTop() >= 0;
                        enable = topOfFirstItemVisible && topOfFirstItemNotMinus;
                    }
                    refreshLayout.setEnabled(enable);
                }
            });
            // Rooms are not requested directly here. The first page comes from loadAdInfos after
            // the ad-info request returns at least one entry, or from onResume, refresh or
            // load-more.
            openSplashAd();
            loadAdInfos();
        }
    }

    /**
     * Needs at least two children on screen. It starts from the first visible position and moves
     * one item down when that child's bottom is above half the list height, then subtracts one if
     * above zero before indexing follows. Example: height 1000, first visible 0 with bottom 300:
     * 300 < 500 gives 1, then 0, so follows[0] is reported. First visible 4 with bottom 700 gives
     * 4, then 3. Ad entries and out-of-range indexes are not reported.
     */
    private void showAdAtPosition(RecyclerView recyclerView) {
        if (recyclerView != null && recyclerView.getChildCount() > 1) {
            if (userVisible && largeStyleMode && listener != null) {
                int firstVisibleItemPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                int firstCompletelyVisibleItemPosition = firstVisibleItemPosition;
                if (recyclerView.getChildAt(0).getBottom() < recyclerView.getHeight() / 2) {
                    firstCompletelyVisibleItemPosition++;
                }
                if (firstCompletelyVisibleItemPosition > 0) {
                    firstCompletelyVisibleItemPosition -= 1;
                }
                if (firstCompletelyVisibleItemPosition < follows.size() && !follows.get(firstCompletelyVisibleItemPosition).isAdvertisement()) {
                    listener.onScrollStateChanged(recyclerView, RecyclerView.SCROLL_STATE_IDLE);
                    listener.onAdSelected(follows.get(firstCompletelyVisibleItemPosition));
                }
            }
        }
    }

    /**
     * Always restarts from page 1. Replies other than 100 and 106 leave advertisements null and
     * load no page.
     */
    private void loadAds() {
        currentPage = 1;
        if (advertisements == null && tabId == 1) {
            requestHotListAds(new ParsedCallback<Response>(new JsonResponseParser()) {

                @Override
                public void onSuccess(Response response) {
                    if (response.getCode() == 100) {
                        advertisements = GsonUtils.fromJsonArray(response.getData(), Advertisement[].class);
                        loadPage(currentPage);
                    } else if (response.getCode() == 106) {
                        advertisements = new ArrayList<>();
                        loadPage(currentPage);
                    }
                }
            });
        } else {
            loadPage(currentPage);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // If a room was entered over two minutes ago, for example 150000 ms earlier (greater than
        // 120000), page 1 is reloaded. Otherwise, in large mode with the tab visible and data
        // present, an EventResume is posted.
        long enterTime = PreferenceUtil.getLong(getActivity(), "enter_room_time", 0);
        long nowTime = System.currentTimeMillis();
        if (enterTime != 0 && nowTime - enterTime > 1000 * 60 * 2) {
            currentPage = 1;
            loadPage(currentPage);
        } else {
            if (userVisible && largeStyleMode) {
                if (follows.size() > 0) {
                    EventBus.getDefault().post(new EventResume(true));
                }
            }
        }
    }

    /**
     * Sends device type "1" and the app's version name; the callback receives the in-list ad
     * reply.
     */
    private void requestHotListAds(ParsedCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("devtype", "1");
        params.put("version", AppUtils.getVersionName(getActivity()));

        ApiService.getInstance().postForm(params, "/living/GetHotListAds", callback);
    }

    /**
     * onViewCreated must already have run, because layoutManager and recyclerView are used here.
     * Setting the adapter again makes the list rebind every item in the new style. Switching to
     * large mode reports follows[0] to a visible listener.
     */
    public void setLargeMode(boolean largeMode) {
        largeStyleMode = largeMode;
        adapter.setBigStyle(largeMode);
        layoutManager.setSpanCount(largeMode ? 1 : 2);
        recyclerView.setAdapter(adapter);
        if (largeMode && listener != null && userVisible) {
            if (follows != null && follows.size() != 0) {
                listener.onAdSelected(follows.get(0));
            }
        }
    }

    /**
     * Builds the room request from the tab, the current user's idx and the page. Tab 2 adds the
     * last known longitude and latitude, with 0.0 for both when no location is known, and uses the
     * same-city endpoint.
     */
    private void loadPage(final int page) {
        Map<String, String> params = new HashMap<>();
        params.put("type", String.valueOf(tabId));
        params.put("useridx", String.valueOf(UserManager.getInstance().getUser().getIdx()));
        params.put("apiversion", "1");
        params.put("page", String.valueOf(page));
        String apiUrl = "/Room/GetHotLive_v2";
        if (tabId == 2) {
            LocationHelper.LocationInfo locationInfo = LocationHelper.getLastLocation();
            double longitude = 0.0;
            double latitude = 0.0;
            if (locationInfo != null) {
                longitude = locationInfo.getLongitude();
                latitude = locationInfo.getLatitude();
            }
            params.put("lon", String.valueOf(longitude));
            params.put("lat", String.valueOf(latitude));
            apiUrl = "/Room/GetSameCity";
        }
        ApiService.getInstance().postForm(params, apiUrl, new ParsedCallback<Response>(new JsonResponseParser()) {
            @Override
            public void onSuccess(Response response) {
                // A page-1 reply replaces the list. A later page is appended and filtered against
                // rooms already shown.
                boolean refresh = page == 1;
                if (response.getCode() == 100) {
                    Hot hot = GsonUtils.fromJson2(response.getData(), Hot.class);
                    totalPages = hot.getTotalPage();
                    if (refresh) {
                        follows.clear();
                    }
                    // An empty later page changes nothing and does not advance currentPage. An
                    // empty first page shows the no-data layout and clears the listener.
                    if (hot.getList().size() == 0) {
                        if (refresh) {
                            adapter.updateNoCityLayout(tabId, hot.getTotalPage() == 0);
                            adapter.refreshData();
                            if (userVisible && largeStyleMode && listener != null)
                                listener.onAdCleared();
                        }
                    } else {
                        //better no duplicated rooms
                        follows.addAll(filterDuplicates(hot.getList()));
                        // Runs over the whole list each time; a target slot that already holds an
                        // ad entry gets no second one.
                        insertAds(advertisements, follows);
                        // The no-data flag is true when the server reports zero total pages.
                        adapter.updateNoCityLayout(tabId, hot.getTotalPage() == 0);
                        adapter.refreshData();
                        nextPage();
                    }
                } else if (response.getCode() == 106) {
                    if (refresh) {
                        follows.clear();
                        adapter.updateNoCityLayout(tabId, true);
                        adapter.refreshData();
                        if (userVisible && largeStyleMode && listener != null)
                            listener.onAdCleared();
                    }
                }
                // Both progress indicators stop for every reply code, not only for 100 and 106.
                recyclerView.setLoading(false);
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onError(Throwable error) {
                recyclerView.setLoading(false);
                refreshLayout.setRefreshing(false);
                super.onError(error);
            }
        });
    }

    /**
     * The first ad's loopStatus chooses the mode, and other loopStatus values insert nothing. In
     * mode 0 each ad goes to its own 1-based position, shifted by the ads counted before it.
     * Example: positions 3 and 6 with 10 rooms: the first goes to index 2, and the second to 6-1+1
     * = 6. An ad past the end is skipped without raising index.
     */
    private void insertAds(List<Advertisement> advertisements, List<Follow> follows) {
        if (advertisements == null || advertisements.size() == 0 || follows == null) {
            return;
        }
        int loopStatus = advertisements.get(0).getLoopStatus();
        if (loopStatus == 0) {
            int index = 0;
            for (Advertisement ad : advertisements) {
                int position = ad.getPosition() - 1 + index;
                if (position > follows.size() - 1) {
                    continue;
                }
                if (!follows.get(position).isAdvertisement()) {
                    Follow adFollow = new Follow();
                    adFollow.setAdvertisement(ad);
                    follows.add(position, adFollow);
                }
                index++;
            }
        } else if (loopStatus == 1) {
            // Mode 1 puts a randomly chosen ad after every `position` items. count comes from the
            // size before any insertion. Example: 10 rooms, position 4: count 2. Ads go to index
            // 4, then to (2*4)+1 = 9.
            int position = advertisements.get(0).getPosition();
            int count = follows.size() / position;
            int index = 0;
            Random random = new Random();
            for (int i = 0; i < count; i++) {
                int position1 = (i + 1) * position + index;
                if (position1 > follows.size() - 1) {
                    continue;
                }
                if (!follows.get(position1).isAdvertisement()) {
                    Advertisement advertisement1 = advertisements.get(random.nextInt(advertisements.size()));
                    Follow adFollow = new Follow();
                    adFollow.setAdvertisement(advertisement1);
                    follows.add(position1, adFollow);
                }
                index++;
            }
        }
    }

    private void nextPage() {
        currentPage++;
    }

    /**
     * From far down the list, first jumping to position 3 keeps the smooth scroll to the top
     * short.
     */
    public void scrollToTop() {
        if (recyclerView != null) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            if (layoutManager.findFirstCompletelyVisibleItemPosition() >= 3) {
                recyclerView.scrollToPosition(3);
            }
            recyclerView.smoothScrollToPosition(0);
        }
    }

    /**
     * 去重
     */
    private List<Follow> filterDuplicates(List<Follow> data) {
        List<Follow> newData = new ArrayList<>();
        if (follows.size() == 0) {
            return data;
        }
        for (Follow follow : data) {
            boolean isDuplicated = false;
            for (Follow follow1 : follows) {
                if (follow.getUserIdx() == follow1.getUserIdx()) {
                    isDuplicated = true;
                }
            }
            if (!isDuplicated) {
                newData.add(follow);
            }
        }
        return newData;
    }


    /**
     * appcode is the homepage package in homepage mode and the app's own package name otherwise.
     * Only a non-empty reply passes the banners to the adapter and starts loadAds.
     */
    private void loadAdInfos() {
        HashMap<String, String> data = new HashMap<>();
        data.put("tabid", String.valueOf(tabId));
        if (AppHolder.getInstance().isHomepageMode) {
            data.put("appcode", AppUtils.homepagePackage);
        } else {
            data.put("appcode", AppHolder.getInstance().getPackageName());
        }
        data.put("curVersion", String.valueOf(AppUtils.getVersionCode(getActivity())));
        ApiService.getInstance().postForm(data, "/Living/GetAD", new ParsedCallback<Response>(new JsonResponseParser()) {
            @Override
            public void onSuccess(Response response) {
                if (response.getCode() == 100) {
                    mAdInfos = GsonUtils.fromJsonArray(response.getData(), AdInfo[].class);
                    if (mAdInfos.size() > 0) {
                        adapter.setAds(mAdInfos);
                        loadAds();
                    }
                }
            }
        });
    }

    /**
     * Acts only when visibility changes. In large mode with a listener and a created view, it
     * schedules delayedLoad on show and cancels it on hide; otherwise it only stores the flag.
     */
    public void setUserVisible(boolean visible) {

        if (userVisible != visible) {
            userVisible = visible;
            if (largeStyleMode && listener != null && rootView != null) {
                if (userVisible) {
                    rootView.postDelayed(delayedLoad, 1000);
                } else {
                    rootView.removeCallbacks(delayedLoad);
                }
            }
        }
    }

    /**
     * Uses the application-wide splash ad once. Clearing its visible flag keeps other tabs from
     * opening it again. A non-zero room id opens that room; otherwise a non-empty link opens a web
     * page.
     */
    private void openSplashAd() {
        if (getActivity() == null) return;
        AppHolder appHolder = (AppHolder) getActivity().getApplication();
        if (appHolder.isVisible()) {
            appHolder.setVisible(false);
            SplashAd splashAd = appHolder.getSplashAd();
            String adLink = splashAd.getLink();
            int roomId = splashAd.getRoomId();
            if (roomId != 0) {
                Follow follow = new Follow();
                follow.setRoomId(roomId);
                follow.setUserIdx(Integer.valueOf(splashAd.getUserIdx()));
                follow.setServerId(splashAd.getServerId());
                Intent intent = new Intent(getActivity(), RoomActivity.class);
                intent.putExtra("enter_room", follow);
                getActivity().startActivity(intent);
            } else {
                if (adLink != null && !"".equals(adLink)) {
                    Intent intent = new Intent(getActivity(), WebActivity.class);
                    intent.putExtra("web_type", "web_ad");
                    intent.putExtra("web_title", splashAd.getTitle());
                    intent.putExtra("web_url", adLink);
                    getActivity().startActivity(intent);
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Nulling the shared list makes the next loadAds fetch it again. This also affects other
        // fragments of this class that are still alive.
        if (advertisements != null) {
            advertisements.clear();
            advertisements = null;
        }
        if (mAdInfos != null) {
            mAdInfos.clear();
            mAdInfos = null;
        }
    }

    public void setListener(HotFragmentCallback listener) {
        this.listener = listener;
    }

    public boolean isLargeMode() {
        return largeStyleMode;
    }

    /**
     * In large mode onScrollStateChanged is called with SCROLL_STATE_IDLE just before each
     * onAdSelected from showAdAtPosition, and onAdCleared follows an empty first page.
     */
    public interface HotFragmentCallback {
        void onScrollStateChanged(RecyclerView view, int newState);

        void onScrolled(RecyclerView recyclerView, int dx, int dy);

        void onAdSelected(Follow follow);

        void onAdCleared();

    }
}
