/*
 * A gift-picking panel for a live room: it lays out gifts in tabs, with each tab holding a
 * horizontally paged set of 4-column grids of eight gifts. Radio-button dots track the page inside
 * the current tab. Tabs and gifts come from the cached gift config, or from a server request when
 * that cache is empty. A grid cell click marks exactly one gift in the shared tab-to-gift map as
 * selected and cycles its send count. The send button then hands the first selected gift to the
 * registered GiftListener. setCash refreshes the shown balance and floats a "+N" label for each
 * increase.
 */
package com.zalveren.miaolive.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatRadioButton;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.analytics.core.EventTracker;
import com.facebook.drawee.view.SimpleDraweeView;
import com.zalveren.miaolive.manager.AppConfigManager;
import com.zalveren.miaolive.manager.GiftConfigManager;
import com.zalveren.miaolive.manager.UserManager;
import com.zalveren.miaolive.model.Gift;
import com.zalveren.miaolive.model.HomeTab;
import com.zalveren.miaolive.model.Response;
import com.zalveren.miaolive.model.RoomUser;
import com.zalveren.miaolive.model.SwitchId;
import com.zalveren.miaolive.net.ApiService;
import com.zalveren.miaolive.net.JsonResponseParser;
import com.zalveren.miaolive.net.ParsedCallback;
import com.zalveren.miaolive.ui.adapter.GiftAdapter;
import com.zalveren.miaolive.ui.adapter.HomeTabPagerAdapter;
import com.zalveren.miaolive.util.GsonUtils;
import com.zalveren.miaolive.util.StringUtils2;
import com.zalveren.miaolivezhibo.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GiftPanelView extends LinearLayout implements View.OnClickListener, GiftAdapter.OnGiftClickListener {

    /**
     * Set by show and cleared by hide; isShowing reports it.
     */
    private boolean visible;
    private View rootView;
    private Context context;
    private TabLayout tabLayout;
    private TextView giftInfoText;
    private TextView billCountText;
    private TextView addCurrency1Text;
    private TextView addCurrency2Text;
    private RadioGroup radioGroup;
    private TextView giftToText;

    /**
     * Last balance passed in; setCash compares against it to decide whether to play the "+N"
     * animation.
     */
    private long cash;
    /**
     * Position of the outer tab; onGiftClick uses it to pick the gift list.
     */
    private int pageIndex = 0;
    /**
     * Page within the current tab's inner pager; onGiftClick multiplies it by 8 to find a gift's
     * index in its tab list.
     */
    private int innerPageIndex = 0;
    /**
     * Alternates 0 and 1 so consecutive balance increases use different label views and animation
     * sets.
     */
    private int animIndex;
    /**
     * How many times the current cell has been clicked in a row, used as a 1-based index into the
     * configured send counts.
     */
    private int numberIndex = 0;
    private GiftListener listener;
    private RoomUser toUser;
    private List<HomeTab> tabs;
    /**
     * Shared with the grid adapters; selection flags and counts are written onto its Gift objects.
     */
    private LinkedHashMap<HomeTab, List<Gift>> giftMap;
    /**
     * One inner ViewPager per tab that had a gift list, in tab order, fed to the outer pager.
     */
    private List<ViewGroup> pages = new ArrayList<>();
    private AnimationSet[] animationSets;
    /**
     * Last clicked grid cell, whose highlight is cleared when another cell is picked.
     */
    private View selectedView;

    public GiftPanelView(Context context) {
        this(context, null);
    }

    public GiftPanelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GiftPanelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // The constructor inflates the layout and wires the views before any page is built,
        // because updateTabIndicators needs radioGroup.
        rootView = LayoutInflater.from(context).inflate(R.layout.view_gift, null);
        addView(rootView);
        tabs = GiftConfigManager.getInstance(context).getHomeTabs();
        giftMap = GiftConfigManager.getInstance(context).getTabGiftMap();
        initViews();
        // Either a missing tab list or a missing grouping forces a fresh server load; otherwise
        // the cached data is built into pages at once.
        if (giftMap == null || giftMap.size() == 0 || tabs == null || tabs.size() == 0) {
            requestGiftList();
        } else {
            loadGiftPages();
        }

    }

    private void initViews() {
        tabLayout = (TabLayout) rootView.findViewById(R.id.tabLayout);

        giftInfoText = (TextView) rootView.findViewById(R.id.tv_gift_info);

        billCountText = (TextView) rootView.findViewById(R.id.bill_count);
        if (UserManager.getInstance().getUser() != null) {
            // Without a logged-in user the balance stays 0.
            cash = UserManager.getInstance().getUser().getCash();
        }
        billCountText.setText(String.valueOf(cash));

        addCurrency1Text = (TextView) rootView.findViewById(R.id.add_currency1);
        addCurrency2Text = (TextView) rootView.findViewById(R.id.add_currency2);

        giftToText = (TextView) rootView.findViewById(R.id.gift_to);
        // At construction toUser is still null, so the recipient name is only shown once setToUser
        // is called.
        if (toUser != null) {
            giftToText.setText(toUser.getNickname());
            giftToText.setSelected(true);
        }

        rootView.findViewById(R.id.tv_recharge).setOnClickListener(this);
        rootView.findViewById(R.id.gift_send).setOnClickListener(this);

        radioGroup = (RadioGroup) rootView.findViewById(R.id.radioGroup_main);
    }

    /**
     * The first gift of the first tab is flagged for auto-selection. Tab i's list is looked up by
     * tabs.get(i) for each map entry, so tabs must hold at least as many entries as giftMap.
     */
    private void loadGiftPages() {
        updateTabIndicators(giftMap.get(tabs.get(0)), 0);
        for (int i = 0; i < giftMap.size(); i++) {
            List<Gift> gifts = giftMap.get(tabs.get(i));
            if (i == 0) {
                gifts.get(0).setAutoSelect(true);
            }
            addGiftPage(gifts);
        }
        setupViewPager();
    }

    private void addGiftPage(List<Gift> gifts) {
        if (gifts != null) {
            ViewPager viewPager = new ViewPager(context);
            List<ViewGroup> viewPagerViews = new ArrayList<>();
            // The page count is eight gifts per page, rounded up; for example, 19 gifts give 2
            // full pages plus 1, so 3 grids.
            int num = gifts.size() / 8;
            if (gifts.size() % 8 != 0) {
                num += 1;
            }
            for (int i = 0; i < num; i++) {
                RecyclerView gridView = createGiftGrid(i, gifts);
                viewPagerViews.add(gridView);
            }

            viewPager.setAdapter(new HomeTabPagerAdapter(viewPagerViews, null));
            // Swiping inside a tab moves the checked dot and records the page for index math in
            // onGiftClick.
            viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    ((RadioButton) radioGroup.getChildAt(position)).setChecked(true);
                    innerPageIndex = position;
                }

            });
            pages.add(viewPager);
        }
    }

    /**
     * The adapter receives the whole tab list along with the page index, and every grid reports
     * clicks back to this panel.
     */
    private RecyclerView createGiftGrid(int index, List<Gift> gifts) {
        RecyclerView gridView = new RecyclerView(context);
        gridView.setLayoutManager(new GridLayoutManager(context, 4));
        gridView.setVerticalScrollBarEnabled(false);
        GiftAdapter giftAdapter = new GiftAdapter(context, gifts, index);
        gridView.setAdapter(giftAdapter);
        giftAdapter.setOnGiftClickListener(this);
        return gridView;
    }

    private void setupViewPager() {
        ViewPager viewPager = (ViewPager) rootView.findViewById(R.id.gift_viewpager);
        tabLayout.setupWithViewPager(viewPager);
        HomeTabPagerAdapter pagerAdapter = new HomeTabPagerAdapter(pages, tabs);
        viewPager.setAdapter(pagerAdapter);
        // On a tab switch, the dots are rebuilt for the new tab's page count and set to whatever
        // page that tab's inner pager was last left on.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                ViewPager viewPager = (ViewPager) pages.get(position);
                innerPageIndex = viewPager.getCurrentItem();
                updateTabIndicators(giftMap.get(tabs.get(position)), innerPageIndex);
                pageIndex = position;
            }

        });

        // Only tabs with a non-empty icon get the custom view with a title color selector and a
        // remote arrow image; the rest keep the default tab view.
        for (int i = 0; i < tabs.size(); i++) {
            String icon = tabs.get(i).getTabIcon();
            if (!TextUtils.isEmpty(icon)) {
                TabLayout.Tab tab = tabLayout.getTabAt(i);
                if (tab != null) {
                    View tabView = LayoutInflater.from(context).inflate(R.layout.view_tab, null);
                    TextView title = (TextView) tabView.findViewById(android.R.id.text1);
                    title.setTextColor(context.getResources().getColorStateList(R.color.selector_gift_tab_title));
                    tab.setCustomView(tabView);
                    SimpleDraweeView arrow = (SimpleDraweeView) tabView.findViewById(R.id.arrow);
                    arrow.setImageURI(icon);
                }
            }
        }
    }


    public void show() {
        setVisibility(VISIBLE);
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.push_view_in);
        rootView.startAnimation(animation);
        visible = true;
    }

    /**
     * The listener is told before the view becomes GONE.
     */
    public void hide() {
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.push_view_out);
        rootView.startAnimation(animation);
        visible = false;
        if (listener != null) {
            listener.onPanelHidden();
        }
        setVisibility(GONE);
    }

    /**
     * 更新页面指示点
     */
    private void updateTabIndicators(List<Gift> gifts, int selected) {
        // An empty or null list leaves the existing dots untouched.
        if (gifts == null || gifts.size() == 0) return;
        int num = gifts.size() / 8;
        if (gifts.size() % 8 != 0) {
            num += 1;
        }
        int currentNum = radioGroup.getChildCount();
        // The dot count is brought to match the page count. Surplus dots are removed by deleting
        // index num repeatedly, so with 5 dots and 3 pages, index 3 is removed twice. Missing dots
        // are appended at the end.
        if (currentNum > num) {
            for (int i = num; i < currentNum; i++) {
                radioGroup.removeViewAt(num);
            }
        } else if (currentNum < num) {
            for (int i = currentNum; i < num; i++) {
                RadioButton radioButton = new AppCompatRadioButton(context);
                radioButton.setPadding(10, 0, 0, 0);
                radioButton.setButtonDrawable(R.drawable.selector_gift_radiobutton);
                radioGroup.addView(radioButton, i);
            }
        }
        // Setting checked on a RadioGroup child unchecks the previously checked dot.
        RadioButton childButton = (RadioButton) radioGroup.getChildAt(selected);
        childButton.setChecked(true);
    }

    private void requestGiftList() {
        Map<String, String> params = new HashMap<>();
        // The form posts type=3 to the gift list endpoint.
        params.put("type", "3");
        ApiService.getInstance().postForm(params, "/living/getGiftList", new ParsedCallback<Response>(new JsonResponseParser()) {
            @Override
            public void onSuccess(Response response) {
                // Only response code 100 is handled. Any other code, or a JSON error, leaves the
                // panel without pages.
                if (response.getCode() == 100) {
                    try {
                        JSONObject info = new JSONObject(response.getData());
                        List<Gift> gifts = null;
                        if (info.has("giftList")) {
                            gifts = GsonUtils.fromJsonArray(info.getString("giftList"), Gift[].class);
                        }
                        // When tabList is absent, the cached tabs read in the constructor are kept
                        // and used for grouping.
                        if (info.has("tabList")) {
                            tabs = GsonUtils.fromJsonArray(info.getString("tabList"), HomeTab[].class);
                        }
                        giftMap = GiftConfigManager.groupGiftsByTab(tabs, gifts);

                        loadGiftPages();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

        });
    }

    /**
     * A null user is ignored. A new recipient also clears any leftover "+N" labels.
     */
    public void setToUser(RoomUser user) {
        if (user != null) {
            toUser = user;
            giftToText.setText(toUser.getNickname());
            clearCurrencyText();
        }
    }

    public void setCash(long cash) {
        billCountText.setText(cash + "");
        // Only an increase animates. For example, going from 100 to 150 shows "+50" on the label
        // picked by animIndex, then flips animIndex. A decrease just updates the number and the
        // stored value.
        if (cash > this.cash) {
            long change = cash - this.cash;
            // createCurrencyAnimation is called before animIndex flips, so each label always gets
            // the same AnimationSet.
            if (animIndex == 0) {
                addCurrency1Text.setText("+" + change);
                addCurrency1Text.startAnimation(createCurrencyAnimation());
            } else {
                addCurrency2Text.setText("+" + change);
                addCurrency2Text.startAnimation(createCurrencyAnimation());
            }
            animIndex = (animIndex + 1) % 2;
        }
        this.cash = cash;
    }

    @Override
    public void onClick(View v) {
        // With no listener, neither send nor recharge does anything.
        if (listener == null) return;
        if (v.getId() == R.id.gift_send) {
            List<Gift> gifts;
            // The send button passes on the first selected gift in map iteration order; when
            // nothing is selected, no callback is made.
            for (HomeTab tab : giftMap.keySet()) {
                gifts = giftMap.get(tab);
                if (gifts == null || gifts.size() == 0) continue;
                for (Gift gift : gifts) {
                    if (gift.isSelect()) {
                        listener.onSendGift(gift);
                        return;
                    }
                }
            }
        } else if (v.getId() == R.id.tv_recharge) {
            EventTracker.onEvent(context, "room_giftPanel_recharge_click");
            listener.onRecharge();
        }

    }

    public void setOnGiftListener(GiftListener listener) {
        this.listener = listener;
    }


    @Override
    public void onGiftClick(View v, int pos) {
        //重置所有gift的选择状态
        List<Gift> gifts;
        // Selection is exclusive across all tabs, since every gift in the map is cleared before
        // the clicked one is set.
        for (HomeTab tab : giftMap.keySet()) {
            gifts = giftMap.get(tab);
            if (gifts == null || gifts.size() == 0) continue;
            for (Gift gift : gifts) {
                gift.setSelect(false);
            }
        }

        // Picking a different cell hides the old cell's count and tick, restores its white price,
        // and restarts the count cycle at the first value.
        if (selectedView != null && selectedView != v) {
            selectedView.findViewById(R.id.tv_giftNum).setVisibility(View.INVISIBLE);
            selectedView.findViewById(R.id.iv_select).setVisibility(View.INVISIBLE);
            ((TextView) selectedView.findViewById(R.id.grid_item_price)).setTextColor(Color.WHITE);
            numberIndex = 0;
        }

        ((TextView) v.findViewById(R.id.grid_item_price)).setTextColor(context.getResources().getColor(R.color.gift_price));

        TextView giftNum = (TextView) v.findViewById(R.id.tv_giftNum);
        ImageView select = (ImageView) v.findViewById(R.id.iv_select);
        select.setVisibility(View.VISIBLE);
        select.startAnimation(AnimationUtils.loadAnimation(context, R.anim.scale_big));

        // The gift is found by page and position; for example, innerPageIndex 1 and pos 2 give
        // index 10 in the current tab's list.
        Gift gift = giftMap.get(tabs.get(pageIndex)).get(innerPageIndex * 8 + pos);
        gift.setSelect(true);
        // The counts come from a comma-separated switch value. Repeat clicks on the same cell step
        // through it and wrap, so with three entries the fourth click returns to the first.
        String[] counts = AppConfigManager.getInstance().getSwitchValue(SwitchId.GIFT_NUM).split(",");
        numberIndex++;
        if (numberIndex > counts.length) numberIndex = 1;
        // Gifts with a type of 2 or more always send a count of 1, whatever the cycle position.
        int count = gift.getGiftType() < 2 ? Integer.valueOf(counts[numberIndex - 1]) : 1;

        giftNum.setVisibility(View.VISIBLE);
        giftNum.setText("X" + count);
        gift.setCount(count);

        giftInfoText.setVisibility(VISIBLE);
        giftInfoText.setText(StringUtils2.format(gift.getContent()));

        if (listener != null) {
            listener.onGiftSelected(gift);
        }
        selectedView = v;
    }

    private AnimationSet createCurrencyAnimation() {
        // Two sets are built lazily, one per label. Each fades out while rising 1.5 times its own
        // height over 1500 ms. fillAfter keeps the label hidden at the end.
        if (animationSets == null) {
            animationSets = new AnimationSet[2];
            for (int i = 0; i < 2; i++) {
                animationSets[i] = new AnimationSet(true);
                AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
                alphaAnimation.setDuration(1500);
                TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.5f);
                translateAnimation.setDuration(1500);
                DecelerateInterpolator interpolator = new DecelerateInterpolator(2);
                animationSets[i].addAnimation(alphaAnimation);
                animationSets[i].addAnimation(translateAnimation);
                animationSets[i].setInterpolator(interpolator);
                animationSets[i].setFillAfter(true);
            }
        }
        return animationSets[animIndex];
    }

    private void clearCurrencyText() {
        // Only the first label is checked for null before both are cleared.
        if (addCurrency1Text != null) {
            addCurrency1Text.setText("");
            addCurrency2Text.setText("");
        }
    }

    public boolean isShowing() {
        return visible;
    }

    /**
     * Callbacks from the panel to its host: send on the send button, select on each cell click,
     * recharge on the recharge button, and hidden from hide.
     */
    public interface GiftListener {

        void onSendGift(Gift gift);

        void onGiftSelected(Gift gift);

        void onRecharge();

        void onPanelHidden();
    }

}
