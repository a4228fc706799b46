/*
 * Turns a loaded Geetest challenge into a dialog-hosted web page and the page's JavaScript
 * callback into a listener call. onCreate wires the bridge and the cancel listener before it
 * starts loading. The bridge hops to the main thread through mainHandler, dismisses the dialog and
 * then reports. resultListener is read only when an event happens, so setResultListener works any
 * time before the user acts.
 */
package com.zalveren.miaolive.third.geetest;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalveren.miaolive.net.ServerHost;

/**
 * Shows the Geetest captcha page for a loaded challenge in a WebView. The page reports through
 * the "JSInterface" bridge: gtCallBack(code, result, message), where code "1" means passed and
 * result is the JSON with geetest_challenge, geetest_validate and geetest_seccode. Cancelling the
 * dialog calls onClose.
 */
public class GtDialog extends Dialog {

    private static final String CAPTCHA_URL = "https://api.example/Account/GeetestPage";

    private final String gt;
    private final String challenge;
    private final boolean success;
    private ResultListener resultListener;
    /**
     * JavascriptInterface methods are called on a WebView background thread, so dismiss and the
     * listener calls are posted through this main-looper handler.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public interface ResultListener {
        void onResult(boolean success, String result);

        void onClose();
    }

    public GtDialog(Context context, String gt, String challenge, boolean success) {
        super(context);
        this.gt = gt;
        this.challenge = challenge;
        this.success = success;
    }

    public void setResultListener(ResultListener resultListener) {
        this.resultListener = resultListener;
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(getContext());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        // Registered before loadUrl, so the page's script can find the "JSInterface" object as
        // soon as it runs.
        webView.addJavascriptInterface(new JsBridge(), "JSInterface");
        setContentView(webView);
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (resultListener != null)
                    resultListener.onClose();
            }
        });
        // gt and challenge are percent-encoded and success becomes 1 or 0. For example, challenge
        // "a b" with success true gives "challenge=a%20b&success=1". The whole URL then passes
        // through ServerHost.resolve.
        webView.loadUrl(ServerHost.resolve(CAPTCHA_URL + "?gt=" + Uri.encode(gt)
                + "&challenge=" + Uri.encode(challenge) + "&success=" + (success ? 1 : 0)));
    }

    private class JsBridge {
        @JavascriptInterface
        public void gtCallBack(final String code, final String result, String message) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // A plain dismiss does not run the OnCancelListener, so a result reaches only
                    // onResult and never onClose. Any code other than "1", null included, reports
                    // false, and message is not used.
                    dismiss();
                    if (resultListener != null)
                        resultListener.onResult("1".equals(code), result);
                }
            });
        }
    }
}
