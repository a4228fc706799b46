/*
 * Runs the settings screen: four rows open the font and about screens, clear the cache or ask
 * about logout, and a switch reflects the current user's live-notice flag.
 */
package com.zalveren.miaolive.ui.activity;

import android.content.Intent;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;

import com.zalveren.miaolive.manager.CacheCleaner;
import com.zalveren.miaolive.manager.UserManager;
import com.zalveren.miaolive.net.BaseSocket;
import com.zalveren.miaolive.ui.fragment.LogoutDialogFragment;
import com.zalveren.miaolivezhibo.R;

/**
 * Settings from the "me" tab: chat font size, live notices, cache clearing, about and logout. The
 * live-notice switch is sent to the socket, whose answer updates the user and push registration.
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {

    @Override
    public String getPageTitle() {
        return getString(R.string.setting);
    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_setting);
        findViewById(R.id.font_size_layout).setOnClickListener(this);
        findViewById(R.id.clear_cache_layout).setOnClickListener(this);
        findViewById(R.id.about_layout).setOnClickListener(this);
        findViewById(R.id.logout).setOnClickListener(this);

        SwitchCompat notifyLiveSwitch = (SwitchCompat) findViewById(R.id.notify_live_switch);
        // The saved state is set before the listener is attached, so restoring it does not send a
        // change to the socket.
        notifyLiveSwitch.setChecked(UserManager.getInstance().getUser().isNotifyLive());
        notifyLiveSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only the request goes out here; the local user and the switch are not changed by
                // this listener.
                BaseSocket.getInstance().changeNotifyLiveStatus(isChecked);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Clicks are told apart by view id; any id outside the four rows falls to the default and
        // does nothing.
        switch (v.getId()) {
            case R.id.font_size_layout:
                startActivity(new Intent(this, FontAdjustActivity.class));
                break;
            case R.id.clear_cache_layout:
                // The cache is cleared straight from the tap, with no confirmation step.
                CacheCleaner.getInstance(this).clearCache();
                break;
            case R.id.about_layout:
                startActivity(new Intent(this, AboutActivity.class));
                break;
            case R.id.logout:
                // The dialog is added under the tag "LogoutDialogFragment", so the fragment
                // manager can find it again by that name.
                new LogoutDialogFragment().show(getSupportFragmentManager(), "LogoutDialogFragment");
                break;
            default:
                break;
        }
    }
}
