/*
 * Lets the user search live rooms by city. Before a search, it shows per-user history tags from
 * preferences and hot-city buttons fetched from the server, both laid out by hand in
 * RelativeLayouts as rows that wrap. A tap on a tag or button, or an outside call to search,
 * starts a paged searchRoom request. Its callback hides the history and hot-city areas and then
 * shows either the result grid or the no-result area with recommendations. The fields keyword,
 * page and totalPages are shared by search, the load-more listener and the callback, and each
 * successful search is saved back into the history.
 */
package com.zalveren.miaolive.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalveren.miaolive.listener.OnRecyclerScrollListener;
import com.zalveren.miaolive.manager.UserManager;
import com.zalveren.miaolive.model.CityAnchor;
import com.zalveren.miaolive.model.HotCity;
import com.zalveren.miaolive.model.Response;
import com.zalveren.miaolive.model.SearchCityData;
import com.zalveren.miaolive.net.ApiService;
import com.zalveren.miaolive.net.JsonResponseParser;
import com.zalveren.miaolive.net.ParsedCallback;
import com.zalveren.miaolive.ui.activity.SearchActivity;
import com.zalveren.miaolive.ui.adapter.SearchAnchorAdapter;
import com.zalveren.miaolive.ui.view.GridSpaceDecoration;
import com.zalveren.miaolive.ui.view.LoadMoreRecyclerView;
import com.zalveren.miaolive.util.DisplayUtils;
import com.zalveren.miaolive.util.GsonUtils;
import com.zalveren.miaolive.util.PreferenceUtil;
import com.zalveren.miaolivezhibo.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SearchCityFragment extends Fragment implements OnClickListener {
    private LoadMoreRecyclerView recommendList;
    private SearchAnchorAdapter recommendAdapter;
    private List<CityAnchor> recommendData;

    private String keyword;
    private LoadMoreRecyclerView resultList;
    private SearchAnchorAdapter resultAdapter;

    private LinearLayout noResultLayout = null;
    private LinearLayout cityListLayout = null;
    private LinearLayout searchCityList = null;
    private LinearLayout recommendLayout = null;

    private ImageView deleteButton = null;
    private List<HotCity> hotCities = null;
    private String[] historyCities = null;
    /**
     * page is the next page to request. It is reset to 1 by search and advanced only after a page
     * loads successfully. totalPages comes from the first page's response.
     */
    private int page = 1;
    private int totalPages = 1;
    private List<CityAnchor> resultData = null;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_search_city, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        noResultLayout = (LinearLayout) view.findViewById(R.id.ll_no_result);
        cityListLayout = (LinearLayout) view.findViewById(R.id.city_list);
        searchCityList = (LinearLayout) view.findViewById(R.id.search_city_list);
        deleteButton = (ImageView) view.findViewById(R.id.search_city_delete);
        recommendLayout = (LinearLayout) view.findViewById(R.id.ll_recommend);
        recommendLayout.setVisibility(View.GONE);

        deleteButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                clearSearchHistory();
            }
        });
        //主播推荐区域
        recommendData = new ArrayList<>();
        recommendList = (LoadMoreRecyclerView)view.findViewById(R.id.recommend_list);
        recommendAdapter = new SearchAnchorAdapter(recommendData, getContext());
        GridLayoutManager manager = new GridLayoutManager(getActivity(), 3);
        recommendList.addItemDecoration(new GridSpaceDecoration(getActivity()));
        recommendList.setLayoutManager(manager);
        recommendList.setAdapter(recommendAdapter);

        //搜索结果布局
        resultData = new ArrayList<>();
        resultList = (LoadMoreRecyclerView) view.findViewById(R.id.result_list);
        resultAdapter = new SearchAnchorAdapter(resultData, getContext());
        GridLayoutManager manager1 = new GridLayoutManager(getActivity(), 3);
        resultList.addItemDecoration(new GridSpaceDecoration(getActivity()));
        resultList.setLayoutManager(manager1);
        resultList.setAdapter(resultAdapter);

        resultList.setOnLoadMoreListener(new OnRecyclerScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

            }

            @Override
            public void onRefresh() {
                // More pages load only while page <= totalPages. With totalPages 3, loading pages
                // 1 to 3 leaves page at 4, which stops further requests.
                if (page <= totalPages) {
                    resultList.setLoading(true);
                    loadSearchResults(keyword, page);
                }
            }
        });
        //显示搜索历史
        showSearchHistory();
        //显示热门城市列表
        ApiService.getInstance().postForm((Map) null, "/Room/GetHotCity", new ParsedCallback<Response>(new JsonResponseParser()) {
            @Override
            public void onSuccess(Response response) {
                // Code 100 marks success. Any other code leaves the hot-city area empty.
                if (response.getCode() == 100) {
                    hotCities = GsonUtils.fromJsonArray(response.getData(), HotCity[].class);
                    showHotCities();
                }
            }
        });
    }

    //显示搜索历史,保存的字符串转换成字符串数组
    private void showSearchHistory() {
        if (getContext() == null) {
            return;
        }
        // The history is stored as a comma-separated string, oldest first. An empty string hides
        // the whole history section.
        String city = getSearchHistory();
        RelativeLayout searchCityView = (RelativeLayout) searchCityList.findViewById(R.id.search_content_city);
        searchCityView.removeAllViews();

        String currentCityString = city;
        if (TextUtils.isEmpty(currentCityString)) {
            searchCityList.setVisibility(View.GONE);
        } else {
            historyCities = currentCityString.split(",");

            // Each tag starts at leftX with a 10dp gap after it. When a tag would cross the screen
            // width and the row already has tags, that row is stretched to fill the leftover space
            // and a new row starts 50dp lower.
            int leftX = DisplayUtils.dp2px(getContext(), 10.0F);
            int topY = 0;
            int line = 0;

            for (int i = 0; i < historyCities.length; i++) {
                TextView tv = new TextView(getContext());
                tv.setGravity(17);
                tv.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_search_city_button));
                tv.setTextSize(14.0F);
                // Index length-1-i lists the newest city first, and onClick reverses the same
                // mapping.
                tv.setText(historyCities[historyCities.length - 1 - i]);
                tv.setTextAppearance(getContext(), R.style.SearchUserButton);

                int width = measureTextWidth(historyCities[historyCities.length - 1 - i], tv.getPaint());

                if (line > 0 && width + leftX > DisplayUtils.getScreenWidth(getContext())) {
                    // The current row's tags hold ids i+150-line up to i+149. For example, with 2
                    // tags in the row and leftX at 900px on a 1080px screen, each tag grows by
                    // (1080-900)/2 = 90px.
                    stretchTags(i + 150 - line, i + 150, (DisplayUtils.getScreenWidth(getContext()) - leftX) / line);
                    topY += DisplayUtils.dp2px(getContext(), 50.0F);
                    line = 0;
                    leftX = DisplayUtils.dp2px(getContext(), 10.0F);
                }

                // An id of 150 plus the position lets onClick and stretchTags find the tag again.
                tv.setId(i + 150);
                tv.setOnClickListener(this);

                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, DisplayUtils.dp2px(getContext(), 40.0F));
                params.setMargins(leftX, topY, 0, 0);
                tv.setLayoutParams(params);

                searchCityView.addView(tv);
                line++;
                leftX += width + DisplayUtils.dp2px(getContext(), 10.0F);
            }
        }
    }

    /**
     * Widens each tag with an id in [prepos, nextpos) by add. It then recomputes their left
     * margins from 10dp with 10dp gaps and leaves the top margins alone, so the tags stay in their
     * row.
     */
    private void stretchTags(int prepos, int nextpos, int add) {
        RelativeLayout searchCityView = (RelativeLayout) searchCityList.findViewById(R.id.search_content_city);
        int leftX = DisplayUtils.dp2px(getContext(), 10.0F);
        for (int i = prepos; i < nextpos; i++) {
            TextView tv = (TextView) searchCityView.findViewById(i);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tv.getLayoutParams();
            params.leftMargin = leftX;
            params.width += add;
            params.height = DisplayUtils.dp2px(getContext(), 40.0F);
            tv.setLayoutParams(params);
            leftX += params.width + DisplayUtils.dp2px(getContext(), 10.0F);
        }
    }


    //存取搜索历史记录(保存10个)
    private void saveSearchHistory(String city) {
        // Keeps at most ten cities, oldest first. A city already present moves to the end, and a
        // new one is appended. For example, "a,b,c" plus "b" becomes "a,c,b", and "a,b,c" plus "d"
        // becomes "a,b,c,d".
        if (!TextUtils.isEmpty(city)) {
            int position = 0;
            int userIdx = UserManager.getInstance().getUser().getIdx();
            String currentCityString = getSearchHistory();

            String[] citytemp = currentCityString.split(",");
            // An empty store splits into a single "" element. Replacing it with the city makes the
            // loop emit just that city.
            if (citytemp[0].equals(""))
                citytemp[0] = city;
            String result = "";
            // With ten stored, the loop starts at index 1, so a new city drops the oldest one.
            // When the repeated city reaches the last slot (i == 9), entry 0 is put back in front,
            // so the list keeps all ten entries.
            position = citytemp.length < 10 ? 0 : 1;
            boolean isAdd = false;

            for (int i = position; i < citytemp.length; i++) {
                if (citytemp[i].equals(city)) {
                    isAdd = true;
                }
                if (isAdd) {
                    if (i == citytemp.length - 1) {
                        result = result + "," + city;
                        if (i == 9) {
                            result = "," + citytemp[0] + result;
                        }
                    } else {
                        result = result + "," + citytemp[i + 1];
                    }
                }else {
                    result = result + "," + citytemp[i];
                    if (i ==  citytemp.length - 1) {
                        result = result + "," + city;
                    }
                }
            }

            // Every entry was added with a leading comma, so the first character is dropped.
            String newCityString = result.substring(1);
            // The key is the user's idx followed by "city", so each user keeps a separate history.
            PreferenceUtil.putString(getContext(), userIdx + "city", newCityString);
        }
    }

    private String getSearchHistory() {
        int userIdx = UserManager.getInstance().getUser().getIdx();
        return PreferenceUtil.getString(getContext(), userIdx + "city", "");
    }

    private void clearSearchHistory() {
        int userIdx = UserManager.getInstance().getUser().getIdx();
        PreferenceUtil.putString(getContext(), userIdx + "city", "");
        if (searchCityList != null) {
            RelativeLayout hotCityView = (RelativeLayout) searchCityList.findViewById(R.id.search_content_city);
            hotCityView.removeAllViews();
            searchCityList.setVisibility(View.GONE);
        }
    }

    //动态生成热门城市按钮
    private void showHotCities() {
        // This runs from a network callback, so it returns early once the fragment is detached.
        if (getContext() == null) {
            return;
        }
        RelativeLayout hotCityView = (RelativeLayout) cityListLayout.findViewById(R.id.ll_content_city);
        hotCityView.removeAllViews();

        int leftX = DisplayUtils.dp2px(getContext(), 10.0F);
        int topY = 0;
        int line = 0;

        for (int i = 0; i < hotCities.size(); i++) {
            final HotCity hotCity = hotCities.get(i);
            Button button = new Button(getContext());
            button.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_city_button));
            button.setTextSize(14.0F);
            button.setText(hotCity.getPosition());
            button.setTextAppearance(getContext(), R.style.SearchCityButton);

            int width = measureTextWidth(hotCity.getPosition(), button.getPaint());

            if (line > 0 && width + leftX > DisplayUtils.getScreenWidth(getContext())) {
                stretchCityButtons(i + 100 - line, i + 100, (DisplayUtils.getScreenWidth(getContext()) - leftX) / line);
                topY += DisplayUtils.dp2px(getContext(), 50.0F);
                line = 0;
                leftX = DisplayUtils.dp2px(getContext(), 10.0F);
            }

            // Hot-city buttons take ids from 100 upward. onClick subtracts 100 to index hotCities.
            button.setId(i + 100);
            button.setOnClickListener(this);

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, DisplayUtils.dp2px(getContext(), 40.0F));
            params.setMargins(leftX, topY, 0, 0);
            button.setLayoutParams(params);

            hotCityView.addView(button);
            line++;
            leftX += width + DisplayUtils.dp2px(getContext(), 10.0F);
        }
    }

    /**
     * Works like stretchTags, but on the hot-city buttons.
     */
    private void stretchCityButtons(int prepos, int nextpos, int add) {
        RelativeLayout hotCityView = (RelativeLayout) cityListLayout.findViewById(R.id.ll_content_city);
        int leftX = DisplayUtils.dp2px(getContext(), 10.0F);
        for (int i = prepos; i < nextpos; i++) {
            Button button = (Button) hotCityView.findViewById(i);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) button.getLayoutParams();
            params.leftMargin = leftX;
            params.width += add;
            params.height = DisplayUtils.dp2px(getContext(), 40.0F);
            button.setLayoutParams(params);
            leftX += params.width + DisplayUtils.dp2px(getContext(), 10.0F);
        }
    }

    /**
     * The width is the measured text plus a fixed 42dp of padding. For example, at a density of 2,
     * text measuring 60px gives 84 + 60 = 144px.
     */
    private int measureTextWidth(String text, TextPaint paint) {
        return DisplayUtils.dp2px(getContext(), 42.0F) + (int) paint.measureText(text);
    }

    //点击搜索历史和热门城市按钮进行搜索
    @Override
    public void onClick(View view) {
        // The id is mapped back to its list position. The query is also put into the activity's
        // search view with submit set to true.
        if (hotCities != null && view.getId() - 100 < hotCities.size()) {
            search(hotCities.get(view.getId() - 100).getPosition());
            if (getActivity() instanceof SearchActivity) {
                ((SearchActivity) getActivity()).getSearchView().setQuery(hotCities.get(view.getId()-100).getPosition(), true);
            }
        }

        // Ids from 150 up are history tags, and the index is reversed to match the newest-first
        // order used when the tags were built.
        if (view.getId() - 150 >= 0 && view.getId() - 150 < historyCities.length) {
            search(historyCities[historyCities.length - 1 - (view.getId() - 150)]);
            if (getActivity() instanceof SearchActivity) {
                ((SearchActivity) getActivity()).getSearchView().setQuery(historyCities[historyCities.length - 1 - (view.getId() - 150)], true);
            }
        }
    }

    /**
     * Replaces the recommendation grid's contents. It can only run after onViewCreated, because
     * recommendData is created there.
     */
    public void setRecommendList(List<CityAnchor> list) {
        recommendData.clear();
        recommendData.addAll(list);
        recommendAdapter.notifyDataSetChanged();
    }

    /**
     * Storing the keyword lets the callback ignore late replies to an earlier search. Resetting
     * page to 1 makes the first response clear the old results.
     */
    public void search(String keyword) {
        this.keyword = keyword;
        page = 1;
        loadSearchResults(this.keyword, page);
    }

    /**
     * The keyword and page passed in are captured by the callback. They can differ from the fields
     * by the time the reply arrives.
     */
    private void loadSearchResults(final String keyword, final int page) {
        ApiService.getInstance().searchRoom(keyword, page, new ParsedCallback<Response>(new JsonResponseParser()) {
            @Override
            public void onSuccess(Response response) {
                // A reply for a keyword other than the current one only ends the loading state and
                // changes nothing else.
                if (!TextUtils.equals(keyword, SearchCityFragment.this.keyword)) {
                    resultList.setLoading(false);
                    return;
                }
                cityListLayout.setVisibility(View.GONE);
                searchCityList.setVisibility(View.GONE);
                if (response.getCode() == 100) {
                    saveSearchHistory(keyword);
                    noResultLayout.setVisibility(View.GONE);
                    recommendLayout.setVisibility(View.GONE);
                    resultList.setVisibility(View.VISIBLE);
                    SearchCityData data = GsonUtils.fromJson(response.getData(), SearchCityData.class);
                    // Only the first page clears the old results and sets totalPages. Later pages
                    // append.
                    if (page == 1) {
                        resultData.clear();
                        totalPages = data.getTotalPage();
                    }
                    resultData.addAll(data.getList());
                    resultAdapter.notifyDataSetChanged();
                    // page advances only after a successful response, so a failed page is
                    // requested again on the next load-more.
                    nextPage();
                }else if (response.getCode() == 106) {
                    noResultLayout.setVisibility(View.VISIBLE);
                    resultList.setVisibility(View.GONE);
                    recommendLayout.setVisibility(View.VISIBLE);
                }
                // The loading flag is cleared for every response code, including codes that change
                // nothing.
                resultList.setLoading(false);
            }
        });
    }

    private void nextPage() {
        page++;
    }
}
