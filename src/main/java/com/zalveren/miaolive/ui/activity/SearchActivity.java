/*
 * initView finds or creates the two tab fragments and adds two tabs that swap which fragment is
 * visible. It routes submitted queries by the selected tab and starts loading recommended anchors.
 * Tab position 1 means city and any other position means user, so the tabs and fragments must stay
 * in that order. The fragment fields are shared by the tab, search and suggestion listeners and by
 * the network callback.
 */
package com.zalveren.miaolive.ui.activity;

import android.app.SearchManager;
import android.content.Context;
import android.database.Cursor;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.SearchView;

import com.zalveren.miaolive.manager.UserManager;
import com.zalveren.miaolive.model.CityAnchor;
import com.zalveren.miaolive.model.Response;
import com.zalveren.miaolive.net.ApiService;
import com.zalveren.miaolive.net.JsonResponseParser;
import com.zalveren.miaolive.net.ParsedCallback;
import com.zalveren.miaolive.ui.fragment.SearchCityFragment;
import com.zalveren.miaolive.ui.fragment.SearchUserFragment;
import com.zalveren.miaolive.util.GsonUtils;
import com.zalveren.miaolivezhibo.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Search for users or for anchors by city, one tab each. A submitted query goes to the shown tab's
 * fragment; city suggestions come from SearchContentProvider, and picking one searches that city.
 * Both fragments get recommended anchors to show when a search finds nothing.
 */
public class SearchActivity extends BaseActivity {

    private SearchView searchView;
    private SearchUserFragment userFragment;
    private SearchCityFragment cityFragment;
    private TabLayout tabLayout;

    @Override
    public String getPageTitle() {
        return getString(R.string.search);
    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_search);
        // After a restore the fragments are already there, so they are found by tag, not added.
        userFragment = (SearchUserFragment) getSupportFragmentManager().findFragmentByTag("user");
        cityFragment = (SearchCityFragment) getSupportFragmentManager().findFragmentByTag("city");
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // When either tag is missing, both fragments are created afresh and added.
        if (userFragment == null || cityFragment == null) {
            userFragment = new SearchUserFragment();
            cityFragment = new SearchCityFragment();
            transaction.add(R.id.search_content, userFragment, "user")
                    .add(R.id.search_content, cityFragment, "city");
        }
        // Starts with the user fragment shown, matching the first tab, which TabLayout selects
        // automatically when it is added to an empty layout.
        transaction.hide(cityFragment).show(userFragment).commit();

        tabLayout = (TabLayout) findViewById(R.id.search_tabs);
        tabLayout.addTab(tabLayout.newTab().setText(R.string.search_user));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.search_city));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Position 1 is the second tab, the city tab; every other position shows the user
                // fragment.
                boolean city = tab.getPosition() == 1;
                getSupportFragmentManager().beginTransaction()
                        .hide(city ? userFragment : cityFragment)
                        .show(city ? cityFragment : userFragment)
                        .commit();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        searchView = (SearchView) findViewById(R.id.search_view);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        // Connects the view to the searchable configuration registered for this activity, which is
        // where suggestions come from.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setIconifiedByDefault(false);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                if (tabLayout.getSelectedTabPosition() == 1) {
                    cityFragment.search(query);
                } else {
                    userFragment.search(query);
                }
                // Dropping focus closes the keyboard after a submit.
                searchView.clearFocus();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // false leaves typing to the SearchView itself, which includes showing
                // suggestions.
                return false;
            }
        });
        searchView.setOnSuggestionListener(new SearchView.OnSuggestionListener() {
            @Override
            public boolean onSuggestionSelect(int position) {
                return false;
            }

            @Override
            public boolean onSuggestionClick(int position) {
                // The suggestion row's shown text, SUGGEST_COLUMN_TEXT_1, is used as the city
                // name.
                Cursor cursor = searchView.getSuggestionsAdapter().getCursor();
                if (cursor != null && cursor.moveToPosition(position)) {
                    String city = cursor.getString(cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1));
                    // The city tab is selected before setQuery submits, so onQueryTextSubmit sees
                    // position 1 and sends the query to cityFragment.
                    tabLayout.getTabAt(1).select();
                    searchView.setQuery(city, true);
                }
                // Returning true marks the click as handled, so the SearchView does not run its
                // own action for the suggestion.
                return true;
            }
        });
        loadRecommendAnchors();
    }

    public SearchView getSearchView() {
        return searchView;
    }

    private void loadRecommendAnchors() {
        Map<String, String> map = new HashMap<>();
        map.put("type", "2");
        // The current user's sex goes along with the request.
        map.put("sex", String.valueOf(UserManager.getInstance().getUser().getSex()));
        ApiService.getInstance().postForm(map, "/Room/GetRecAnchor", new ParsedCallback<Response>(new JsonResponseParser()) {
            @Override
            public void onSuccess(Response response) {
                // The fragments are updated only when the code is 100 and the screen is still
                // open.
                if (response.getCode() == 100 && !isFinishing()) {
                    // The same parsed list goes to both fragments.
                    List<CityAnchor> anchors = GsonUtils.fromJsonArray(response.getData(), CityAnchor[].class);
                    userFragment.showRecommend(anchors);
                    cityFragment.setRecommendList(anchors);
                }
            }
        });
    }
}
