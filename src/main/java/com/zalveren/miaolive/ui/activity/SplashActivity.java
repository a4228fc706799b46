package com.zalveren.miaolive.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import com.zalveren.miaolive.crypto.AesCipher;
import com.zalveren.miaolive.database.LocalDataStore;
import com.zalveren.miaolive.manager.AppConfigManager;
import com.zalveren.miaolive.manager.LoginManager2;
import com.zalveren.miaolive.model.User;
import com.zalveren.miaolive.util.PreferenceUtil;
import com.zalveren.miaolive.util.PromoApi;
import com.zalveren.miaolivezhibo.R;

/**
 * The launcher. It loads the app config, reports the first start, then logs in again with the
 * last saved login. LoginManager2 opens the home screen on success, and on failure opens the login
 * screen and finishes this one. Without a saved login the login screen opens at once.
 */
public class SplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        AppConfigManager.getInstance().loadConfig();
        if (PreferenceUtil.getBoolean2(this, "first_start", true)) {
            PromoApi.sendActivate(this);
            PromoApi.sendMobvistaReturn(this);
            PreferenceUtil.putBoolean2(this, "first_start", false);
        }

        User lastLogin = LocalDataStore.getInstance(this).getLastLogin();
        if (lastLogin == null) {
            startActivity(new Intent(this, LoginActivityNew.class));
            finish();
            return;
        }
        LoginManager2.getInstance(this).login3(lastLogin.getUid(), readPassword(lastLogin.getPassword()),
                lastLogin.getLoginType());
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
