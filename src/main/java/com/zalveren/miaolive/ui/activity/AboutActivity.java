/*
 * Shows the app name and version and opens one of three web pages from the rows below them. Each
 * row's click starts WebActivity with a "web_type" extra that says which page to load, and any
 * other view id does nothing.
 */
package com.zalveren.miaolive.ui.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalveren.miaolive.util.AppUtils;
import com.zalveren.miaolivezhibo.R;

public class AboutActivity extends BaseActivity implements View.OnClickListener {

    @Override
    public String getPageTitle() {
        return getString(R.string.about);
    }

    @Override
    public void initView() {
        // This is BaseActivity's setContentView override, so the layout is inflated below the
        // toolbar instead of replacing the window content.
        setContentView(R.layout.activity_about);
        TextView tvAppName = (TextView) findViewById(R.id.app_name);
        TextView tvAppVersion = (TextView) findViewById(R.id.version);
        RelativeLayout rlUserAgreement = (RelativeLayout) findViewById(R.id.user_agreement_layout);
        RelativeLayout rlAnchorSpecification = (RelativeLayout) findViewById(R.id.anchor_specification_layout);
        RelativeLayout rlPrivacyProtect = (RelativeLayout) findViewById(R.id.privacy_protect_layout);
        tvAppName.setTypeface(Typeface.MONOSPACE, Typeface.BOLD_ITALIC);

        // The version name gets a "V" prefix, so a version name of 2.1.0 shows as V2.1.0.
        tvAppVersion.setText("V" + AppUtils.getVersionName(this));

        rlUserAgreement.setOnClickListener(this);
        rlAnchorSpecification.setOnClickListener(this);
        rlPrivacyProtect.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        Intent intent;
        // All three rows share this one listener, and the clicked view's id chooses the "web_type"
        // value.
        switch (v.getId()) {
            case R.id.user_agreement_layout:
                intent = new Intent(this, WebActivity.class);
                intent.putExtra("web_type", "web_user_agreement");
                startActivity(intent);
                break;
            case R.id.anchor_specification_layout:
                intent = new Intent(this, WebActivity.class);
                intent.putExtra("web_type", "web_anchor_specification");
                startActivity(intent);
                break;
            case R.id.privacy_protect_layout:
                intent = new Intent(this, WebActivity.class);
                intent.putExtra("web_type", "web_privacy_protect");
                startActivity(intent);
                break;

            default:
                break;
        }
    }

}
