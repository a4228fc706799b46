package com.zalveren.miaolive.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.Base64;

import com.zalveren.miaolive.AppHolder;
import com.zalveren.miaolive.crypto.AesCipher;
import com.zalveren.miaolive.database.LocalDataStore;
import com.zalveren.miaolive.listener.OnPositionListener;
import com.zalveren.miaolive.manager.AppConfigManager;
import com.zalveren.miaolive.manager.LoginManager2;
import com.zalveren.miaolive.model.Response;
import com.zalveren.miaolive.model.SplashAd;
import com.zalveren.miaolive.model.User;
import com.zalveren.miaolive.model.event.EventFlow;
import com.zalveren.miaolive.net.ApiService;
import com.zalveren.miaolive.net.JsonResponseParser;
import com.zalveren.miaolive.net.ParsedCallback;
import com.zalveren.miaolive.ui.fragment.ByLetterDialogFragment;
import com.zalveren.miaolive.ui.fragment.SplashDialogFragment;
import com.zalveren.miaolive.util.AppUtils;
import com.zalveren.miaolive.util.GsonUtils;
import com.zalveren.miaolive.util.PreferenceUtil;
import com.zalveren.miaolive.util.PromoApi;
import com.zalveren.miaolivezhibo.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The launcher. It loads the app config, reports the first start and shows the splash ads
 * (SplashDialogFragment); when they end, are skipped or one is tapped, it logs in again with the
 * last saved login. LoginManager2 opens the home screen on success, and on failure opens the login
 * screen and finishes this one. Without a saved login the login screen opens at once. A frozen
 * account is forgotten and its notice shown, as the account screen does; the login screen follows.
 */
public class SplashActivity extends FragmentActivity implements OnPositionListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        AppConfigManager.getInstance().loadConfig();
        if (PreferenceUtil.getBoolean(this, "first_start", true)) {
            PromoApi.sendActivate(this);
            PromoApi.sendMobvistaReturn(this);
            PreferenceUtil.putBoolean(this, "first_start", false);
        }
        EventBus.getDefault().register(this);
        loadSplashAds();
    }

    @Override
    protected void onDestroy() {
        // Unsubscribed first, so the splash dialog destroyed with this screen does not start.
        EventBus.getDefault().unregister(this);
        LoginManager2.getInstance(this).reset();
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventFlow event) {
        start();
    }

    /**
     * Asks /Living/GetAD as the hot list does for its banner. With ads they show in
     * SplashDialogFragment, whose argument list holds the ad list as its first element; a tap on
     * an ad dismisses the dialog without EventFlow, so its removal goes on with the start too.
     * Without ads the start goes on at once.
     */
    private void loadSplashAds() {
        HashMap<String, String> data = new HashMap<>();
        data.put("tabid", "1");
        data.put("appcode", AppHolder.getInstance().isHomepageMode ? AppUtils.homepagePackage : getPackageName());
        data.put("curVersion", String.valueOf(AppUtils.getVersionCode(this)));
        ApiService.getInstance().postForm(data, "/Living/GetAD", new ParsedCallback<Response>(new JsonResponseParser()) {
            @Override
            public void onSuccess(Response response) {
                List<SplashAd> ads = response.getCode() == 100 ? GsonUtils.fromJsonArray(response.getData(), SplashAd[].class) : null;
                if (ads == null || ads.isEmpty()) {
                    start();
                    return;
                }
                ArrayList splashAdList = new ArrayList();
                splashAdList.add(ads);
                Bundle args = new Bundle();
                args.putParcelableArrayList("splash_ad_list", splashAdList);
                SplashDialogFragment dialog = new SplashDialogFragment();
                dialog.setArguments(args);
                getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
                    @Override
                    public void onFragmentDestroyed(FragmentManager fm, Fragment f) {
                        start();
                    }
                }, false);
                dialog.show(getSupportFragmentManager(), "splash_dialog");
            }

            @Override
            public void onError(Throwable e) {
                start();
            }
        });
    }

    /**
     * Goes on once (while still subscribed to EventFlow): the saved login, or the login screen.
     */
    private void start() {
        if (!EventBus.getDefault().isRegistered(this))
            return;
        EventBus.getDefault().unregister(this);
        User lastLogin = LocalDataStore.getInstance(this).getLastLogin();
        if (lastLogin == null) {
            startActivity(new Intent(this, LoginActivityNew.class));
            finish();
            return;
        }
        LoginManager2 loginManager = LoginManager2.getInstance(this);
        loginManager.setListener(this);
        loginManager.login3(lastLogin.getUid(), readPassword(lastLogin.getPassword()), lastLogin.getLoginType());
    }

    /**
     * The saved account is frozen: forgets its login and shows the notice that the account screen
     * shows (ByLetterDialogFragment); the login screen opens when the notice closes.
     */
    @Override
    public void onPositionChanged(int idx) {
        LocalDataStore.getInstance(this).deleteLogin(idx);
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentDestroyed(FragmentManager fm, Fragment f) {
                if (f instanceof ByLetterDialogFragment && !fm.isDestroyed()) {
                    startActivity(new Intent(SplashActivity.this, LoginActivityNew.class));
                    finish();
                }
            }
        }, false);
        ByLetterDialogFragment byLetterDialog = new ByLetterDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("by_letter_idx", idx);
        byLetterDialog.setArguments(bundle);
        byLetterDialog.show(getSupportFragmentManager(), "dialog_by_letter_fragment");
    }

    /**
     * LoginManager2 saves the password as Base64 of its AES encryption, or as is when encrypting
     * failed; this undoes the first and passes the second through.
     */
    private String readPassword(String saved) {
        try {
            return AesCipher.getInstance().decrypt("YOUR_32_BYTE_AES_KEY_PLACEHOLDER".getBytes(),
                    Base64.decode(saved, Base64.NO_WRAP));
        } catch (Exception e) {
            return saved;
        }
    }
}
