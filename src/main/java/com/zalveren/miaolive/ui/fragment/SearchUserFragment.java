/*
 * Searches users by keyword with paged loading and keeps a per-user search history shown as
 * tappable tags. When the view is created it sets up a three-column grid for recommended anchors
 * and a vertical results list whose load-more callback asks for the next page, then draws the
 * stored history. search starts again at page one, and requestSearch calls the API service; by
 * response code it either shows the results and records the keyword, or shows the no-result panel
 * with recommendations. History is a comma-joined string in preferences keyed by the current
 * user's idx, oldest first, and tapping a tag runs that search again.
 */
package com.zalveren.miaolive.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalveren.miaolive.listener.OnRecyclerScrollListener;
import com.zalveren.miaolive.manager.UserManager;
import com.zalveren.miaolive.model.CityAnchor;
import com.zalveren.miaolive.model.Response;
import com.zalveren.miaolive.model.Search;
import com.zalveren.miaolive.model.SearchData;
import com.zalveren.miaolive.net.ApiService;
import com.zalveren.miaolive.net.JsonResponseParser;
import com.zalveren.miaolive.net.ParsedCallback;
import com.zalveren.miaolive.ui.activity.SearchActivity;
import com.zalveren.miaolive.ui.adapter.SearchAdapter;
import com.zalveren.miaolive.ui.adapter.SearchAnchorAdapter;
import com.zalveren.miaolive.ui.view.DividerDecoration;
import com.zalveren.miaolive.ui.view.GridSpaceDecoration;
import com.zalveren.miaolive.ui.view.LoadMoreRecyclerView;
import com.zalveren.miaolive.util.DisplayUtils;
import com.zalveren.miaolive.util.GsonUtils;
import com.zalveren.miaolive.util.PreferenceUtil;
import com.zalveren.miaolivezhibo.R;

import java.util.ArrayList;
import java.util.List;

public class SearchUserFragment extends Fragment implements View.OnClickListener {
    private LinearLayout historyLayout = null;
    private ImageView deleteButton = null;
    /**
     * History split in stored order, oldest first; the tags read it from the end so the newest
     * shows first, and onClick maps a tag id back into it.
     */
    private String[] historyItems = null;
    private String keyword;
    private LoadMoreRecyclerView recyclerView;
    private LinearLayout noResultLayout;
    private LinearLayout recommendLayout;
    private List<CityAnchor> anchors;
    private LoadMoreRecyclerView recommendList;
    private SearchAnchorAdapter recommendAdapter;
    private List<Search> searchResults;
    private SearchAdapter searchAdapter;
    /**
     * Next page to request; search resets it to 1 and each successful page advances it.
     */
    private int page = 1;
    /**
     * Page count from the last successful response; load-more stops once page passes it, e.g. with
     * 3 pages, page becomes 4 after page 3 loads and later scrolls request nothing.
     */
    private int totalPage = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_search_user, container,false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = (LoadMoreRecyclerView) view.findViewById(R.id.content_list);
        noResultLayout = (LinearLayout) view.findViewById(R.id.ll_no_result);
        recommendLayout = (LinearLayout) view.findViewById(R.id.ll_recommend);
        historyLayout = (LinearLayout) view.findViewById(R.id.search_user_list);
        deleteButton = (ImageView) view.findViewById(R.id.search_user_delete);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearHistory();
            }
        });

        anchors = new ArrayList<>();
        recommendList = (LoadMoreRecyclerView) view.findViewById(R.id.recommend_list);

        // The adapter is built on the anchors list itself, so showRecommend refills that same list
        // rather than replacing it.
        recommendAdapter = new SearchAnchorAdapter(anchors, getContext());
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 3);
        recommendList.addItemDecoration(new GridSpaceDecoration(getActivity()));
        recommendList.setLayoutManager(gridLayoutManager);
        recommendList.setAdapter(recommendAdapter);

        searchResults = new ArrayList<>();
        searchAdapter = new SearchAdapter(getActivity().getSupportFragmentManager(), searchResults);
        final LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.addItemDecoration(new DividerDecoration(getContext(), mLayoutManager.getOrientation()));
        recyclerView.setAdapter(searchAdapter);
        recyclerView.setOnLoadMoreListener(new OnRecyclerScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

            }

            @Override
            public void onRefresh() {
                if (page > totalPage) {
                    return;
                }
                // Marks the list as loading; requestSearch clears the flag when any response
                // arrives.
                SearchUserFragment.this.recyclerView.setLoading(true);
                requestSearch(keyword, page);
            }
        });


        // Runs after the views above are found, since showHistory looks up its tag container
        // inside historyLayout.
        showHistory();
    }

    /**
     * Replaces the grid's contents in place and tells the adapter to redraw.
     */
    public void showRecommend(List<CityAnchor> anchors) {
        this.anchors.clear();
        this.anchors.addAll(anchors);
        recommendAdapter.notifyDataSetChanged();
    }

    /**
     * Starting at page 1 makes the response handler clear the old results before adding the new
     * ones.
     */
    public void search(String keyword) {
        this.keyword = keyword;
        this.page = 1;
        requestSearch(keyword, page);
    }

    /**
     * The page argument, not the field, decides whether old results are cleared, so each reply is
     * handled by the page it asked for.
     */
    private void requestSearch(final String keyword, final int page) {
        ApiService.getInstance().searchUser(keyword, page, new ParsedCallback<Response>(new JsonResponseParser()) {
            @Override
            public void onSuccess(Response data) {
                int code = data.getCode();
                // On code 100 the results list replaces history, recommendations and the no-result
                // panel, and the keyword is saved; only this branch advances page, so a page that
                // fails is asked for again on the next scroll.
                if (code == 100) {
                    historyLayout.setVisibility(View.GONE);
                    recommendLayout.setVisibility(View.GONE);
                    noResultLayout.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                    saveHistory(keyword);
                    SearchData searchData = GsonUtils.fromJson2(data.getData(), SearchData.class);
                    totalPage = searchData.getTotalPage();
                    if (page == 1) {
                        searchResults.clear();
                    }
                    searchResults.addAll(searchData.getList());
                    searchAdapter.notifyDataSetChanged();
                    nextPage();
                } else if (code == 106) {
                    historyLayout.setVisibility(View.GONE);
                    noResultLayout.setVisibility(View.VISIBLE);
                    recommendLayout.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                }
                // The loading flag is cleared for every code, including codes neither branch
                // handles.
                recyclerView.setLoading(false);
            }
        });
    }

    private void nextPage() {
        page++;
    }

    /**
     * 显示搜索历史
     */
    private void showHistory() {
        // Returns when the fragment is not attached, as every measurement below needs a context.
        if (getContext() == null) {
            return;
        }
        String history = loadHistory();//获取搜索历史
        RelativeLayout content = (RelativeLayout) historyLayout.findViewById(R.id.search_content_user);
        content.removeAllViews();
        if (TextUtils.isEmpty(history)) {
            historyLayout.setVisibility(View.GONE);
            return;
        } else {
            historyItems = history.split(",");
            int viewMargin = DisplayUtils.dp2px(getContext(), 10);
            int topMargin = 0, leftMargin = viewMargin;
            int tagCountOfRow = 0;
            // Tags are placed by hand with margins in the RelativeLayout: each sits at leftMargin
            // on the current row, and leftMargin then moves past it plus a 10dp gap.
            for (int i = 0; i < historyItems.length; i++) {
                TextView tagView = new TextView(getContext());
                tagView.setGravity(Gravity.CENTER);
                tagView.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_search_city_button));
                tagView.setTextSize(14);
                // Reading from the end shows the newest entry first; e.g. for "a,b,c" the tags
                // read c, b, a.
                tagView.setText(historyItems[historyItems.length - 1 - i]);
                tagView.setTextAppearance(getContext(), R.style.SearchUserButton);
                int width = measureTagWidth(historyItems[historyItems.length - 1 - i], tagView.getPaint());
                // When a tag would run past the screen edge and the row already has tags, the row
                // is closed: its unused width is split evenly among its tags and the next row
                // starts 50dp lower. E.g. with a 1080px screen and leftMargin at 900 after three
                // tags, each of them grows by 60px. A tag wider than the screen still goes on an
                // empty row, since the check needs tagCountOfRow above zero.
                if (tagCountOfRow > 0 && (width + leftMargin) > DisplayUtils.getScreenWidth(getContext())) {
                    int extraWidthOfEveryTag = (DisplayUtils.getScreenWidth(getContext()) - leftMargin) / tagCountOfRow;
                    // Ids from 200+i-tagCountOfRow up to, but not including, 200+i are exactly the
                    // tags of the row just closed, because ids follow display order.
                    adjustTagWidths(i - tagCountOfRow + 200, 200 + i, extraWidthOfEveryTag);
                    tagCountOfRow = 0;
                    topMargin += DisplayUtils.dp2px(getContext(), 50);
                    leftMargin = viewMargin;
                }
                // Id 200+i records the display position, which onClick turns back into a history
                // index.
                tagView.setId(200 + i);
                tagView.setOnClickListener(this);

                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, DisplayUtils.dp2px(getContext(), 40));
                params.setMargins(leftMargin, topMargin, 0, 0);
                tagCountOfRow++;
                tagView.setLayoutParams(params);
                content.addView(tagView);
                leftMargin = leftMargin + width + viewMargin;
            }
        }
    }

    /**
     * 调整tag宽度按均值平分支离屏幕的空余空间
     *
     * @param startId     标签起始id
     * @param endId       标签end id
     * @param widthOffset 偏移量
     */
    private void adjustTagWidths(int startId, int endId, int widthOffset) {
        RelativeLayout content = (RelativeLayout) historyLayout.findViewById(R.id.search_content_user);
        int viewMargin = DisplayUtils.dp2px(getContext(), 10);
        int leftMargin = viewMargin;
        // Walks the id range in order, recomputing each left margin from the widened widths so the
        // tags stay 10dp apart; the height is set to the same 40dp that showHistory uses.
        for (int tag = startId; tag < endId; tag++) {
            TextView tagView = (TextView) content.findViewById(tag);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tagView.getLayoutParams();
            params.leftMargin = leftMargin;
            params.width += widthOffset;
            params.height = DisplayUtils.dp2px(getContext(), 40);
            tagView.setLayoutParams(params);
            leftMargin = leftMargin + params.width + viewMargin;
        }
    }

    /**
     * Moves query to the end of the history, appending it if new and keeping at most ten entries;
     * e.g. "a,b,c" with query b gives "a,c,b", and with query d gives "a,b,c,d".
     */
    private void saveHistory(String query) {
        if (TextUtils.isEmpty(query)) {
            return;
        }
        int idx = UserManager.getInstance().getUser().getIdx();
        String history = loadHistory();//获取历史

        String[] histories = history.split(",");
        //历史为空时以本次查询作为第一项
        if (histories[0].equals("")) {
            // An empty stored string splits into one empty item; putting query there makes the
            // loop below produce just query.
            histories[0] = query;
        }

        // With ten or more entries the oldest is skipped, so appending a new query keeps the count
        // at ten.
        int start = histories.length < 10 ? 0 : 1;
        String newHistory = "";
        boolean added = false;

        //如果存在查询，把这个查询放在列表最后
        for (int i = start; i < histories.length; i++) {
            // Once the query is found, each later slot takes the following entry, shifting the
            // rest left over the match and putting query last.
            if (histories[i].equals(query)) {
                added = true;
            }

            if (added) {
                if (i == histories.length - 1) {
                    newHistory = newHistory + "," + query;
                    //最多保存10条
                    if (i == 9) {
                        // When a full list already held the query no entry is added, so the oldest
                        // entry skipped by start is put back in front.
                        newHistory = "," + histories[0] + newHistory;
                    }
                } else {
                    newHistory = newHistory + "," + histories[i + 1];
                }
            } else {
                newHistory = newHistory + "," + histories[i];
                if (i == histories.length - 1) {
                    newHistory = newHistory + "," + query;
                }

            }
        }

        // Every step adds a leading comma, so the first one is dropped before storing.
        newHistory = newHistory.substring(1);
        // Stored under the user's idx so each account keeps its own history; loadHistory and
        // clearHistory use the same key.
        PreferenceUtil.putString(getContext(), String.valueOf(idx), newHistory);
    }


    private String loadHistory() {
        int idx = UserManager.getInstance().getUser().getIdx();
        return PreferenceUtil.getString(getContext(), String.valueOf(idx), "");
    }

    /**
     * Wipes the stored string and the drawn tags; the null check covers a call made before
     * onViewCreated.
     */
    private void clearHistory() {
        int idx = UserManager.getInstance().getUser().getIdx();
        PreferenceUtil.putString(getContext(), String.valueOf(idx), "");
        if (historyLayout != null) {
            RelativeLayout content = (RelativeLayout) historyLayout.findViewById(R.id.search_content_user);
            content.removeAllViews();
            historyLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 测量标签宽度
     *
     * @param tagName tag名称
     * @param textPaint 标签画笔
     * @return 返回标签宽度
     */
    private int measureTagWidth(String tagName, TextPaint textPaint) {
        // Tag width is the measured text width plus a fixed 42dp.
        int tagWidth = (int) textPaint.measureText(tagName);
        return DisplayUtils.dp2px(getContext(), 42) + tagWidth;
    }

    @Override
    public void onClick(View view) {
        // Only ids from 200 to 199 plus the history length are history tags; id 200+k maps to
        // historyItems[length-1-k], matching the reversed order in showHistory.
        if (view.getId() - 200 >= 0 && view.getId() - 200 < historyItems.length) {
            search(historyItems[historyItems.length - 1 - view.getId() + 200]);
            // Inside SearchActivity the same text is also put into its search view with submit set
            // to true.
            if(getActivity() instanceof SearchActivity){
                ((SearchActivity)getActivity()).getSearchView().setQuery(historyItems[historyItems.length - 1 - view.getId() + 200],true);
            }
        }
    }
}
