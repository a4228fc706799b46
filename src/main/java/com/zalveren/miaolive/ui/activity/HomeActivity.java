/*
 * Main screen with a home tab and a me tab. Both are fragments, added once and switched with hide
 * and show, and a live button opens RoomActivity. Over EventBus it handles finish requests, a room
 * message that ends the process, and task updates that drive a red dot on the bottom bar. The same
 * dot also flags a new game center version. When a user is logged in at creation, it starts
 * loading fans, gift config, the city list, the game check and the VIP expiry notice.
 */
package com.zalveren.miaolive.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.analytics.core.EventTracker;
import com.zalveren.miaolive.AppHolder;
import com.zalveren.miaolive.database.LocalDataStore;
import com.zalveren.miaolive.manager.AppConfigManager;
import com.zalveren.miaolive.manager.FollowCache;
import com.zalveren.miaolive.manager.GiftConfigManager;
import com.zalveren.miaolive.manager.TaskManager;
import com.zalveren.miaolive.manager.UserManager;
import com.zalveren.miaolive.model.CityInfo;
import com.zalveren.miaolive.model.Game;
import com.zalveren.miaolive.model.User;
import com.zalveren.miaolive.model.VIPExpired;
import com.zalveren.miaolive.model.event.EventDestroyActivity;
import com.zalveren.miaolive.model.event.EventRoomMessage;
import com.zalveren.miaolive.model.event.EventToTop;
import com.zalveren.miaolive.model.mytask.MyTask;
import com.zalveren.miaolive.model.mytask.Reward;
import com.zalveren.miaolive.net.ApiService;
import com.zalveren.miaolive.net.ParsedCallback;
import com.zalveren.miaolive.net.StringResponseParser;
import com.zalveren.miaolive.ui.fragment.HomeFragment;
import com.zalveren.miaolive.ui.fragment.MeFragment;
import com.zalveren.miaolive.ui.fragment.RealNameDialogFragment;
import com.zalveren.miaolive.ui.fragment.VIPExpiredDialogFragment;
import com.zalveren.miaolive.util.AppUtils;
import com.zalveren.miaolive.util.GsonUtils;
import com.zalveren.miaolive.util.NetworkUtils;
import com.zalveren.miaolive.util.PreferenceUtil;
import com.zalveren.miaolivezhibo.R;

import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HomeActivity extends FragmentActivity implements View.OnClickListener {

    private FragmentManager fragmentManager;
    private ImageView bottomMeIcon;
    private ImageView bottomHomeIcon;
    /**
     * Shared by task status and the game check; checkGameEvent acts only while the dot is not
     * visible.
     */
    private ImageView redDot;
    private HomeFragment homeFragment;
    private MeFragment meFragment;
    /**
     * Holds "home" or "me"; onClick and switchTab compare against it to pick the tab.
     */
    private String currentTab = "home";
    /**
     * Kept so showVipExpiredDialog does not open a second dialog while one is showing.
     */
    private VIPExpiredDialogFragment vipExpiredDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_home);
        // Fragments are set up before the bottom bar views are looked up.
        initFragments();
        bottomHomeIcon = (ImageView) findViewById(R.id.bottom_home);
        bottomMeIcon = (ImageView) findViewById(R.id.bottom_me);
        redDot = (ImageView) findViewById(R.id.red_dot);
        // The dot starts visible when the task check reports the tasks incomplete.
        if (!TaskManager.getInstance().isTaskComplete(true)) {
            redDot.setVisibility(View.VISIBLE);
        }

        User mUser = UserManager.getInstance().getUser();
        // Background loads run only for a logged-in user. checkGameEvent runs after the task dot
        // is set, so it has no effect if that dot is already showing.
        if (mUser != null) {
            FollowCache.getInstance().loadFans(mUser.getIdx());
            GiftConfigManager.getInstance(this).fetchAppConfig();
            loadCityList();
            checkGameEvent();
            showVipExpiredDialog();
        }
    }

    private void initFragments() {
        fragmentManager = getSupportFragmentManager();
        homeFragment = (HomeFragment) fragmentManager.findFragmentByTag("home");
        meFragment = (MeFragment) fragmentManager.findFragmentByTag("me");
        // Both tags are found after recreation. The restored fragments are reused instead of new
        // ones being added.
        if (homeFragment != null && meFragment != null) {
            // currentTab starts at home, so the restored tabs are shown to match it.
            fragmentManager.beginTransaction().hide(meFragment).show(homeFragment).commit();
            return;
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        homeFragment = new HomeFragment();
        meFragment = new MeFragment();
        // Both fragments go in the same container, tagged so they can be found after recreation,
        // with me hidden so home shows first.
        transaction.add(R.id.home_content, homeFragment, "home");
        transaction.add(R.id.home_content, meFragment, "me");
        transaction.hide(meFragment);
        transaction.commit();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bottom_home_layout:
                // Tapping the home tab while it is already selected posts EventToTop instead of
                // switching tabs.
                if (currentTab.equals("home")) {
                    EventToTop eventToTop = new EventToTop();
                    EventBus.getDefault().post(eventToTop);
                } else {
                    currentTab = "home";
                    switchTab(currentTab);
                }
                break;

            case R.id.bottom_live_layout:
                // With no network a toast is shown and nothing opens. Otherwise users with
                // real-name auth go to RoomActivity and others get RealNameDialogFragment.
                if (!NetworkUtils.isNetworkAvailable(this)) {
                    Toast.makeText(this, R.string.no_internet, Toast.LENGTH_SHORT).show();
                    break;
                } else {
                    if (UserManager.getInstance().getUser().isRealNameAuth()) {
                        startActivity(new Intent(this, RoomActivity.class));
                    } else {
                        RealNameDialogFragment realNameDialog = new RealNameDialogFragment();
                        realNameDialog.show(getSupportFragmentManager(), "");
                    }
                }

                break;
            case R.id.bottom_me_layout:
                if (!currentTab.equals("me")) {
                    currentTab = "me";
                    switchTab(currentTab);
                    // Opening the me tab hides the dot only when the tasks are complete, and that
                    // also hides a game event dot.
                    if (TaskManager.getInstance().isTaskComplete(true)) {
                        redDot.setVisibility(View.GONE);
                    }
                }

                break;
            default:
                break;

        }

    }

    private void switchTab(String currentTab) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Swaps the icons and visibility in one transaction. It resumes or pauses the home preview
        // so the preview runs only while home is visible.
        if (currentTab.equals("home")) {
            bottomHomeIcon.setImageResource(R.drawable.bottom_tab_home_clicked);
            bottomMeIcon.setImageResource(R.drawable.bottom_tab_me);
            transaction.hide(meFragment);
            transaction.show(homeFragment);
            transaction.commit();
            homeFragment.resumePreview();
        } else if (currentTab.equals("me")) {
            bottomHomeIcon.setImageResource(R.drawable.bottom_tab_home);
            bottomMeIcon.setImageResource(R.drawable.bottom_tab_me_clicked);
            transaction.hide(homeFragment);
            transaction.show(meFragment);
            // The me tab reloads user info each time it is selected.
            meFragment.loadUserInfo(UserManager.getInstance().getUser().getIdx());
            transaction.commit();
            homeFragment.pausePreview();
        }
    }

    @Override
    public void onBackPressed() {
        // Back launches the device home screen instead of calling super, so this activity is not
        // finished by back.
        Intent i = new Intent("android.intent.action.MAIN");
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.addCategory("android.intent.category.HOME");
        startActivity(i);
    }

    @Override
    public void onResume() {
        super.onResume();
        EventTracker.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        EventTracker.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventDestroyActivity event) {
        HomeActivity.this.finish();

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventRoomMessage event) {
        // For this message type, both the OK button and any dismissal of the dialog kill the
        // process.
        if (event.getMsgType() == 10021) {
            // 被禁用
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setMessage(getResources().getString(R.string.block_user));
            dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    AppUtils.killProcess();
                }
            });
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    AppUtils.killProcess();
                }
            });
            dialog.show();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Reward reward) {
        // Only the first task matching the reward type is marked
        outer:
        for (Map.Entry<String, List<MyTask.EveryDayTask>> entry : TaskManager.getInstance().getMyTask().getTaskMap().entrySet()) {
            List<MyTask.EveryDayTask> list = entry.getValue();
            for (MyTask.EveryDayTask every : list) {
                // The reward's type is matched against each task id. Only the first match gets
                // status 2, then the dot is recomputed from the whole task set.
                if (every.id == reward.getType()) {
                    every.task_status = 2;
                    break outer;
                }
            }
        }
        updateTaskStatus(TaskManager.getInstance().getMyTask());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MyTask myTask) {
        // A MyTask posted on the bus replaces nothing here; it only refreshes the dot and the me
        // tab icon.
        updateTaskStatus(myTask);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // On return to this activity, the guide is shown if AppHolder reports a follow, and the
        // follow bubble is always reset.
        if (homeFragment != null) {
            boolean isFollowed = AppHolder.getInstance().isFollowed();
            if (isFollowed) {
                homeFragment.showGuideIfNew();
            }
            homeFragment.resetFollowBubble();
        }
    }

    private void updateTaskStatus(MyTask myTask) {
        // Complete tasks hide the dot and are passed to meFragment. checkGameEvent may then show
        // the dot again for a new game.
        boolean complete = myTask.isComplete(true);
        redDot.setVisibility(complete ? View.GONE : View.VISIBLE);
        if (meFragment != null) {
            meFragment.setTaskIconVisible(complete);
        }
        checkGameEvent();
    }

    private void checkGameEvent() {
        // Only the first game entry is checked. Example: saved game_version 3 and the first game
        // at version 4 with show 1 show the dot and save 4, so the next check stays quiet until a
        // version above 4 appears.
        if (redDot.getVisibility() != View.VISIBLE) {
            // The default of 0 means that, with nothing saved, any shown first game with a version
            // above 0 sets the dot.
            int gameVersion = PreferenceUtil.getInt(this, "game_version", 0);
            List<Game> games = AppConfigManager.getInstance().getGameCenter();
            if (games != null && games.size() != 0) {
                int curGameVersion = games.get(0).getGameVersion();
                if ((curGameVersion > gameVersion) && games.get(0).getShow() == 1) {
                    redDot.setVisibility(View.VISIBLE);
                    PreferenceUtil.putBoolean(this, "show_game_event", true);
                    PreferenceUtil.putInt(this, "game_version", curGameVersion);
                }
            }
        }
    }

    private void loadCityList() {
        String url = "http://files.example/static/GetCity.txt";
        ApiService.getInstance().getUrl(url, new ParsedCallback<String>(new StringResponseParser()) {
            @Override
            public void onSuccess(String response) {
                // The response is parsed as a JSON array of CityInfo. An empty list leaves the
                // stored cities unchanged.
                List<CityInfo> cities = GsonUtils.fromJsonArray(response, CityInfo[].class);
                if (cities.size() > 0) {
                    LocalDataStore.getInstance(HomeActivity.this).saveCities(cities);
                }
            }
        });
    }

    private void showVipExpiredDialog() {
        VIPExpired vipExpired = AppHolder.getInstance().getVipExpired();
        if (vipExpired != null && vipExpired.isNotify()) {
            // A new dialog is created only if none exists, it has no Dialog yet, or its Dialog is
            // not showing.
            if (vipExpiredDialog == null || vipExpiredDialog.getDialog() == null || !vipExpiredDialog.getDialog().isShowing()) {
                vipExpiredDialog = new VIPExpiredDialogFragment();
                Bundle args = new Bundle();
                args.putInt("vip_level", vipExpired.getLevel());
                args.putInt("vip_day", vipExpired.getDay());
                vipExpiredDialog.setArguments(args);
                vipExpiredDialog.show(getSupportFragmentManager(), "VIPExpiredDialogFragment");
                // Clearing the notice in AppHolder after showing it means it appears only once.
                AppHolder.getInstance().setVipExpired(null);
            }
        }
    }

}
