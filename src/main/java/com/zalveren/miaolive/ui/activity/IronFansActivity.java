/*
 * Loads a remote page in a WebView, passing three intent extras as query parameters. initView
 * inflates the layout and calls loadArguments to read the extras and build url. It then configures
 * the WebView and loads that url.
 */
package com.zalveren.miaolive.ui.activity;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.zalveren.miaolivezhibo.R;

public class IronFansActivity extends BaseActivity {

    private WebView webView;

    private String url;
    private int userIdx;
    private int showType;
    private int curUserIdx;

    @Override
    public String getPageTitle() {
        return getString(R.string.iron_fans);
    }


    @Override
    public void initView() {
        setContentView(R.layout.activity_iron_fans);
        webView = (WebView) findViewById(R.id.wv_fans);
        // loadArguments fills url, so it has to run before the loadUrl call at the end of this
        // method.
        loadArguments();

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setAllowContentAccess(true);
        settings.setAppCacheEnabled(false);
        settings.setBuiltInZoomControls(false);
        //自适应于屏幕
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.loadUrl(url);
    }

    private void loadArguments() {
        Bundle bundle = getIntent().getExtras();
        userIdx = bundle.getInt("userIdx");
        showType = bundle.getInt("showType");
        curUserIdx = bundle.getInt("curUserIdx");

        // Example: userIdx 12, showType 1 and curUserIdx 7 give the query
        // UserIdx=12&showtype=1&curuseridx=7; an absent extra reads as 0 through Bundle.getInt.
        url = "http://pages.example/Rank/UserWeekRank?UserIdx=" + userIdx + "&showtype=" + showType + "&curuseridx=" + curUserIdx;
    }
}
