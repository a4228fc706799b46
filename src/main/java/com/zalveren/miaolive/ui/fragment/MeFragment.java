/*
 * Shows the signed-in user's profile page: avatar, nickname, IDX, signature, follow and fan
 * counts, online time, level, experience, cash, a VIP expiry notice and a section of configurable
 * entries. onViewCreated binds the views and starts a network request for extra user info. The
 * response only stores isSign and updates the VIP notice. refreshUserInfo redraws everything else
 * from UserManager's current user whenever the fragment resumes or is shown again. loadConfigItems
 * builds the earnings, game-center and contribution rows once per fragment instance. Taps open the
 * matching screens, a tap on the avatar shows bigPicUrl in a dialog, and a long press on the
 * edit-profile area copies the IDX.
 */
package com.zalveren.miaolive.ui.fragment;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.analytics.core.EventTracker;
import com.zalveren.miaolive.listener.OnItemClickListener;
import com.zalveren.miaolive.manager.AppConfigManager;
import com.zalveren.miaolive.manager.FollowCache;
import com.zalveren.miaolive.manager.TaskManager;
import com.zalveren.miaolive.manager.UserManager;
import com.zalveren.miaolive.model.Game;
import com.zalveren.miaolive.model.Response;
import com.zalveren.miaolive.model.SwitchId;
import com.zalveren.miaolive.model.User;
import com.zalveren.miaolive.model.UserInfo;
import com.zalveren.miaolive.net.ApiClient;
import com.zalveren.miaolive.net.JsonResponseParser;
import com.zalveren.miaolive.net.ParsedCallback;
import com.zalveren.miaolive.ui.activity.EditProfileActivity;
import com.zalveren.miaolive.ui.activity.LiveRoomManagerActivity;
import com.zalveren.miaolive.ui.activity.MeFansActivity;
import com.zalveren.miaolive.ui.activity.MeFollowActivity;
import com.zalveren.miaolive.ui.activity.MyTaskActivity;
import com.zalveren.miaolive.ui.activity.RechargeActivityNew;
import com.zalveren.miaolive.ui.activity.SettingActivity;
import com.zalveren.miaolive.ui.activity.WebActivity;
import com.zalveren.miaolive.ui.view.GradeLevelView;
import com.zalveren.miaolive.ui.view.ImageDialog;
import com.zalveren.miaolive.ui.view.ItemButtonView;
import com.zalveren.miaolive.ui.view.TwoLineTextView;
import com.zalveren.miaolive.util.AppUtils;
import com.zalveren.miaolive.util.DisplayUtils;
import com.zalveren.miaolive.util.GsonUtils;
import com.zalveren.miaolive.util.PreferenceUtil;
import com.zalveren.miaolive.util.StringUtils;
import com.zalveren.miaolive.util.StringUtils2;
import com.zalveren.miaolivezhibo.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 个人中心
 */

public class MeFragment extends Fragment implements View.OnClickListener, View.OnLongClickListener {

    private SimpleDraweeView headView;
    private TextView nickView;
    private TextView idxView;
    private TextView signView;
    private TwoLineTextView followView;
    private TwoLineTextView fansView;
    private TwoLineTextView liveTimeView;
    private GradeLevelView gradeLevelView;
    private TextView vipTextView;
    private RelativeLayout vipLayout;
    /**
     * Last parsed result of loadUserInfo; it stays null until a response arrives.
     */
    private UserInfo userInfo;
    private TextView cashView;
    private ProgressBar experienceBar;
    private ImageView sexView;
    private ImageView taskIcon;
    private LinearLayout configLayout;
    private LinearLayout configContentLayout;
    /**
     * Set after loadConfigItems has run once, so later resumes do not add the rows a second time.
     */
    private boolean itemsLoaded;
    /**
     * Game-center config. Only the first entry is read, and only after loadConfigItems has found
     * the list non-empty with show equal to 1.
     */
    private List<Game> games;
    /**
     * Copied from the user on each refresh and handed to the avatar dialog; it is null until the
     * first refresh that has a signed-in user.
     */
    private String bigPicUrl;
    private LinearLayout signLayout;
    /**
     * Written by the loadUserInfo callback and read by refreshUserInfo. Its default of 0 hides
     * signLayout.
     */
    private int isSign;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_me, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LinearLayout editProfileLayout = (LinearLayout) view.findViewById(R.id.edit_profile);
        followView = (TwoLineTextView) view.findViewById(R.id.user_follow);
        fansView = (TwoLineTextView) view.findViewById(R.id.user_fans);
        liveTimeView = (TwoLineTextView) view.findViewById(R.id.live_time);
        headView = (SimpleDraweeView) view.findViewById(R.id.user_head);
        nickView = (TextView) view.findViewById(R.id.user_nick);
        sexView = (ImageView) view.findViewById(R.id.user_sex);
        gradeLevelView = (GradeLevelView) view.findViewById(R.id.user_grade_level);
        vipTextView = (TextView) view.findViewById(R.id.user_vip_text);
        vipLayout = (RelativeLayout) view.findViewById(R.id.user_vip_layout);
        idxView = (TextView) view.findViewById(R.id.user_idx);
        signView = (TextView) view.findViewById(R.id.user_sign);
        cashView = (TextView) view.findViewById(R.id.user_cash_value);
        RelativeLayout cashLayout = (RelativeLayout) view.findViewById(R.id.user_cash_layout);
        RelativeLayout taskLayout = (RelativeLayout) view.findViewById(R.id.rl_my_task);
        taskIcon = (ImageView) view.findViewById(R.id.iv_task);
        // The task icon starts hidden when TaskManager reports the task as complete;
        // setTaskIconVisible can change this later.
        if (TaskManager.getInstance().isTaskComplete(true))
            taskIcon.setVisibility(View.GONE);
        RelativeLayout settingLayout = (RelativeLayout) view.findViewById(R.id.setting_layout);
        RelativeLayout roomManagerLayout = (RelativeLayout) view.findViewById(R.id.live_room_manager_layout);
        configLayout = (LinearLayout) view.findViewById(R.id.config_layout);
        experienceBar = (ProgressBar) view.findViewById(R.id.experience);
        configContentLayout = (LinearLayout) view.findViewById(R.id.config_content_layout);
        signLayout = (LinearLayout) view.findViewById(R.id.user_sign_layout);

        nickView.setTextColor(Color.WHITE);
        followView.setText(getString(R.string.follow));
        fansView.setText(getString(R.string.fans));
        liveTimeView.setText(getString(R.string.live_time));
        // The request is sent only when a user is signed in. Its result arrives asynchronously, so
        // the isSign value it stores only takes effect on a later refresh.
        if (UserManager.getInstance().getUser() != null)
            loadUserInfo(UserManager.getInstance().getUser().getIdx());

        cashLayout.setOnClickListener(this);
        taskLayout.setOnClickListener(this);
        editProfileLayout.setOnClickListener(this);
        settingLayout.setOnClickListener(this);
        followView.setOnClickListener(this);
        fansView.setOnClickListener(this);
        roomManagerLayout.setOnClickListener(this);
        headView.setOnClickListener(this);
        // The edit-profile area takes both a tap and a long press. onLongClick returns true, which
        // consumes the long press so the tap does not also fire.
        editProfileLayout.setOnLongClickListener(this);

        int maxLength;
        // At a screen density of exactly 1.5 the nickname is capped at 5 ems; at any other density
        // it is capped at 6.
        if (DisplayUtils.getDensity(getActivity()) == 1.5) {
            maxLength = 5;
        } else {
            maxLength = 6;
        }
        nickView.setMaxEms(maxLength);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Fragment show and hide switches do not run onResume, so the user data is redrawn here
        // whenever the fragment becomes visible again.
        if (!hidden)
            refreshUserInfo();
    }

    //关注数达到十万时以万为单位显示
    private String formatCount(int count) {
        // Integer division drops the remainder before formatting. For example, 123456 becomes 12,
        // while 99999 is shown unchanged.
        return count >= 100000 ? StringUtils.formatDecimal(count / 10000) : String.valueOf(count);
    }

    private void refreshUserInfo() {
        User loginUser = UserManager.getInstance().getUser();
        if (loginUser != null) {

            // The follow slot shows FollowCache's fan count when it is non-zero. A cached 0 always
            // falls back to the user's follow number.
            int fans = FollowCache.getInstance().getFanCount() == 0 ?
                    loginUser.getFollowNum() : FollowCache.getInstance().getFanCount();
            followView.setTextNum(formatCount(fans));
            fansView.setTextNum(String.valueOf(loginUser.getFansNum()));

            // The online value is divided by 60 as a float, so 90 gives 1.5 before formatting. A
            // value of 0 is shown as a plain 0.
            if (loginUser.getOnline() == 0) {
                liveTimeView.setTextNum("0");
            } else {
                liveTimeView.setTextNum(StringUtils.formatDecimal(((float) loginUser.getOnline() / 60)));
            }

            // Depends on the last loadUserInfo response. Before that response arrives, isSign is 0
            // and the layout stays hidden.
            if (isSign == 0) {
                signLayout.setVisibility(View.GONE);
            } else {
                signLayout.setVisibility(View.VISIBLE);
            }
            gradeLevelView.setLevel(loginUser.getLevel(), loginUser.getGradeLevel());
            cashView.setText(getString(R.string.user_cash_num, loginUser.getCash()));

            bigPicUrl = loginUser.getBigPic();
            // Only a null or empty string selects the packaged placeholder image. Any other value is
            // loaded by Fresco, with animated images playing automatically.
            if (loginUser.getPhoto() == null || "".equals(loginUser.getPhoto())) {
                headView.setImageURI(Uri.parse("res://" + getActivity().getPackageName() + "/2130837738"));
            } else {
                Log.e("TAG", "loginUser.getPhoto()-->" + loginUser.getPhoto());
                AbstractDraweeController controller =
                        Fresco.newDraweeControllerBuilder()
                                .setUri(loginUser.getPhoto())
                                .setAutoPlayAnimations(true)
                                .build();
                headView.setController(controller);
            }
            idxView.setText("IDX:" + loginUser.getIdx());

            nickView.setText(StringUtils2.formatNickname(loginUser.getNickname()));
            // Only an exact empty string gets the default signature text; any other value is shown
            // as it is.
            if ("".equals(loginUser.getSign())) {
                signView.setText(R.string.default_sign);
            } else {
                signView.setText(loginUser.getSign());
            }
            // A sex value of 1 selects the boy icon. Every other value, including 0, gets the girl
            // icon.
            if (loginUser.getSex() == 1) {
                sexView.setImageResource(R.drawable.boy);
            } else {
                sexView.setImageResource(R.drawable.girl);
            }
            // The max is set before the progress because ProgressBar clamps progress to the
            // current max.
            experienceBar.setMax(loginUser.getNextExp());
            experienceBar.setProgress(loginUser.getCurExp());
        }
    }

    /**
     * Fetches extra info for idx. On success it parses the data into userInfo, updates the VIP
     * notice from the expiration value and stores isSign for the next refresh.
     */
    public void loadUserInfo(int idx) {
        ApiClient.getInstance().sendGetUserInfo(idx, "https://api.example", "/UserInfo/GetUserInfo", new ParsedCallback<Response>(new JsonResponseParser()) {
            @Override
            public void onSuccess(Response response) {
                userInfo = GsonUtils.fromJson2(response.getData(), UserInfo.class);
                if (userInfo != null) {
                    updateVipView(userInfo.getUserOther().getVipExpirationDate());
                    isSign = userInfo.getUserOther().getIsSign();
                }
            }
        });
    }

    /**
     * A day of 0, a day above 7, or a fragment without an activity hides the notice. Otherwise 5
     * to 7 gets the common background, 3 to 4 the more background, and 1 to 2 the urgent one. A
     * negative day sets its text and then falls to the last else, which hides the notice.
     */
    private void updateVipView(int day) {
        if (day == 0 || day > 7 || getActivity() == null) {
            vipLayout.setVisibility(View.GONE);
        } else {
            vipLayout.setVisibility(View.VISIBLE);
            vipTextView.setText(getActivity().getString(R.string.user_vip_expired, day));
            if (day >= 5)
                vipLayout.setBackgroundResource(R.drawable.bg_notice_commonly);
            else if (day >= 3)
                vipLayout.setBackgroundResource(R.drawable.bg_notice_more);
            else if (day >= 1)
                vipLayout.setBackgroundResource(R.drawable.bg_notice_urgent);
            else vipLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        // Redraws from the current user first, then adds the config rows unless they were already
        // added.
        refreshUserInfo();
        loadConfigItems();
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.user_head:
                showAvatarDialog();
                break;
            case R.id.edit_profile:
                startActivity(new Intent(getActivity(), EditProfileActivity.class));
                break;
            case R.id.user_follow:
                startActivity(new Intent(getActivity(), MeFollowActivity.class));
                break;
            case R.id.user_fans:
                startActivity(new Intent(getActivity(), MeFansActivity.class));
                break;
            case R.id.user_cash_layout:
                EventTracker.onEvent(getActivity(), "personal_myMiaocoin_click");
                startActivity(new Intent(getActivity(), RechargeActivityNew.class));
                break;
            case R.id.live_room_manager_layout:
                startActivity(new Intent(getActivity(), LiveRoomManagerActivity.class));
                break;
            case R.id.rl_my_task:
                EventTracker.onEvent(getActivity(), "personal_myTask_click");
                startActivity(new Intent(getActivity(), MyTaskActivity.class));
                break;
            case R.id.setting_layout:
                startActivity(new Intent(getActivity(), SettingActivity.class));
                break;
        }
    }

    /**
     * Decides which entry rows to show from config switches, the first game and the app channel,
     * then appends them to configContentLayout. This happens only on the first call.
     */
    private void loadConfigItems() {
        if (!itemsLoaded) {
            games = AppConfigManager.getInstance().getGameCenter();
            // Row type codes, matching the type branches in createItemButton.
            final int EARN = 0, GAME_CENTER = 1, CONTRIBUTION = 3;
            int show = 0;
            boolean showEarn = AppConfigManager.getInstance().isSwitchOn(SwitchId.EARN);
            // The game row qualifies only when the first game exists and has show equal to 1. This
            // check is what keeps games.get(0) in createItemButton and openGameWeb from running on
            // an empty list.
            if (games != null && games.size() > 0 && games.get(0).getShow() == 1) {
                show = 1;
            }
            boolean showFinancial = AppConfigManager.getInstance().isSwitchOn(SwitchId.FINANCIAL);
            boolean showContribution = AppConfigManager.getInstance().isSwitchOn(SwitchId.CONTRIBUTION);
            // The section is visible when any of the four flags is on; showFinancial affects only
            // this visibility and adds no row.
            if (showEarn || show == 1 || showFinancial || showContribution) {
                configLayout.setVisibility(View.VISIBLE);
            } else {
                configLayout.setVisibility(View.GONE);
            }
            List<Integer> items = new ArrayList<>();
            items.clear();
            if (showEarn) {
                items.add(EARN);
            }
            // The channel name is compared in lower case. For any of the listed channels, the game
            // row is left out even when show is 1.
            String channel = AppUtils.getUmengChannel(getActivity()).toLowerCase();
            boolean review = channel.equals("alpha") || channel.equals("DXY".toLowerCase())
                    || channel.equals("MiMi".toLowerCase()) || channel.equals("MM".toLowerCase())
                    || channel.equals("ZM".toLowerCase()) || channel.equals("MaoLive".toLowerCase());
            if (!review) {
                if (show == 1) {
                    items.add(GAME_CENTER);
                }
            }
            if (showContribution) {
                items.add(CONTRIBUTION);
            }
            // A divider goes before every row except the first. Three rows give row, divider, row,
            // divider, row; an empty list adds nothing.
            for (int i = 0; i < items.size(); i++) {
                if (i > 0) {
                    configContentLayout.addView(createDividerView());
                }
                configContentLayout.addView(createItemButton(items.get(i)));
            }
            // This is set even when no rows were added, so the section is built at most once.
            itemsLoaded = true;
        }
    }

    /**
     * hasTask true hides the icon and false shows it. The null check covers calls made before
     * onViewCreated has bound the view.
     */
    public void setTaskIconVisible(boolean hasTask) {
        if (taskIcon != null)
            taskIcon.setVisibility(hasTask ? View.GONE : View.VISIBLE);
    }

    /**
     * Builds one row for type 0 (the earnings web page), type 1 (the first game) or type 3 (the
     * contribution web page). Any other type returns a row with no icon, name or listener.
     */
    private ItemButtonView createItemButton(int type) {
        final ItemButtonView itemButton = new ItemButtonView(getActivity());
        if (type == 0) {
            itemButton.setItemIcon(R.drawable.icon_me_wallet);
            itemButton.setItemName(R.string.earn);
            itemButton.setListener(new OnItemClickListener() {
                @Override
                public void onClick() {
                    EventTracker.onEvent(getActivity(), "personal_myProfit_click");
                    Intent intent = new Intent(getActivity(), WebActivity.class);
                    intent.putExtra("web_type", "web_earn");
                    startActivity(intent);
                }
            });
        } else if (type == 1) {
            itemButton.setItemIcon(R.drawable.icon_me_game);
            // games has at least one entry here, because type 1 is only added after
            // loadConfigItems checked the list.
            itemButton.setItemName(StringUtils2.formatNickname(games.get(0).getGameName()));
            itemButton.setListener(new OnItemClickListener() {
                @Override
                public void onClick() {
                    EventTracker.onEvent(getActivity(), "personal_gameCenter_click");
                    // The click clears the event badge and stores false, so later builds of this
                    // row no longer show the badge.
                    itemButton.hideEvent();
                    itemButton.hideEventIcon();
                    PreferenceUtil.putBoolean(getActivity(), "show_game_event", false);
                    openGameWeb();
                }
            });
            // The badge appears only when the stored flag is true (it defaults to false) and the
            // first game still has show equal to 1.
            if (PreferenceUtil.getBoolean(getActivity(), "show_game_event", false)
                    && games.get(0).getShow() == 1) {
                itemButton.setItemEventName(games.get(0).getEventName());
                itemButton.setItemEventIcon(games.get(0).getEventPic());
            }
        } else if (type == 3) {
            itemButton.setItemIcon(R.drawable.icon_me_contribution);
            itemButton.setItemName(R.string.get_contribution);
            itemButton.setListener(new OnItemClickListener() {
                @Override
                public void onClick() {
                    Intent intent = new Intent(getActivity(), WebActivity.class);
                    intent.putExtra("web_type", "web_contribution");
                    startActivity(intent);
                }
            });
        }
        return itemButton;
    }

    private View createDividerView() {
        View view = new View(getActivity());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtils.dpToPx(getActivity(), 0.5F));
        layoutParams.leftMargin = DisplayUtils.dpToPx(getActivity(), 15);
        view.setBackgroundColor(getResources().getColor(R.color.black_10));
        view.setLayoutParams(layoutParams);
        return view;
    }

    /**
     * Opens the first game's URL in WebActivity with the IDX, login type, device type and app
     * version appended as a query string. It needs a signed-in user.
     */
    private void openGameWeb() {
        String params;
        String idx = String.valueOf(UserManager.getInstance().getUser().getIdx());
        int loginType = UserManager.getInstance().getUser().getLoginType();
        String type = "Third";
        // Login types 0 to 3 map to four fixed names, and any other type keeps Third. For example,
        // IDX 1234 with type 0 gives ?curuseridx=1234&logintype=local&devtype=android&version=
        // followed by the version name.
        if (loginType == 0) {
            type = "local";
        } else if (loginType == 1) {
            type = "qq";
        } else if (loginType == 2) {
            type = "weixin";
        } else if (loginType == 3) {
            type = "weibo";
        }
        params = "?curuseridx=" + idx + "&logintype=" + type + "&devtype=android&version=" + AppUtils.getVersionName(getContext());
        final Intent intent = new Intent(getContext(), WebActivity.class);
        intent.putExtra("web_type", "web_ad");
        intent.putExtra("web_title", games.get(0).getGameName());
        intent.putExtra("web_url", games.get(0).getUrl() + params);
        startActivity(intent);
    }

    /**
     * Shows bigPicUrl, as last set by refreshUserInfo, in an ImageDialog whose single button only
     * dismisses it.
     */
    private void showAvatarDialog() {
        ImageDialog dialog = new ImageDialog(getContext());
        ImageDialog.Builder builder = dialog.new Builder(getContext());
        builder.setButton(bigPicUrl, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.build().show();
    }

    //长按复制我的idx
    @Override
    public boolean onLongClick(View v) {
        //获取剪贴板管理器：
        ClipboardManager cm = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        // 创建普通字符型ClipData
        ClipData mClipData = ClipData.newPlainText("text", String.valueOf(UserManager.getInstance().getUser().getIdx()));
        // 将ClipData内容放到系统剪贴板里。
        cm.setPrimaryClip(mClipData);
        Toast.makeText(getContext(), R.string.copy_idx_success, Toast.LENGTH_SHORT).show();

        return true;
    }


}
