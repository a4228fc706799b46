package com.zalveren.miaolive.ui.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.analytics.core.EventTracker;
import com.zalveren.miaolive.util.KeyboardUtils;
import com.zalveren.miaolivezhibo.R;

/**
 * Base for screens with a toolbar. onCreate builds the toolbar first, then calls initView, so
 * subclasses build their views only after contentLayout exists.
 */
public abstract class BaseActivity extends AppCompatActivity {

    protected ActionBar actionBar;
    private LinearLayout contentLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: setupToolbar creates contentLayout, which both setContentView overrides
        // write into. Calling initView first would hit a null contentLayout.
        setupToolbar();
        initView();

    }

    public abstract String getPageTitle();

    public abstract void initView();

    // Replaces the window content with a vertical layout holding the toolbar followed by the page content
    private void setupToolbar() {
        ViewGroup content = (ViewGroup) findViewById(android.R.id.content);
        if (content != null) {
            // Clears the window content so the toolbar is always the first child of the vertical
            // layout.
            content.removeAllViews();
            contentLayout = new LinearLayout(this);
            contentLayout.setOrientation(LinearLayout.VERTICAL);
            content.addView(contentLayout);
        }
        // With attachToRoot true, the returned view is contentLayout itself, so the toolbar is
        // looked up inside it.
        View view = LayoutInflater.from(this).inflate(R.layout.toolbar, contentLayout, true);
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(getPageTitle());
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    public void setToolbarTitle(String title) {
        if (actionBar != null) {
            actionBar.setTitle(title);
        }
    }

    /**
     * Both overrides add layouts under the toolbar instead of replacing the window content.
     */
    @Override
    public void setContentView(int layoutResId) {
        LayoutInflater.from(this).inflate(layoutResId, contentLayout, true);
    }

    @Override
    public void setContentView(View view) {
        contentLayout.addView(view);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                KeyboardUtils.hideKeyboard(this);
                finish();
                break;
            default:
                break;
        }

        // Reached even after finish(), so the superclass still sees every item.
        return super.onOptionsItemSelected(item);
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

}
