/*
 * Runs a login screen that offers QQ, WeChat, Facebook, Twitter and Google sign-in, plus buttons
 * that open login_9158's screen and the user agreement page. A tap stores the platform in
 * loginType and starts that platform's helper. The Facebook and Twitter flows are started by
 * clicking their SDK buttons, which onCreate binds to the helpers. Platform results come back
 * through onActivityResult, which passes them on to the helpers. Each helper is given this
 * activity as its LoginCallback, and onSuccess posts the platform credentials with a signed key to
 * a server path chosen by platform. On code 100 it hands the returned user id and token to
 * LoginManager2.
 */
package com.zalveren.miaolive.ui.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.analytics.core.EventTracker;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.tencent.tauth.Tencent;
import com.zalveren.miaolive.AppHolder;
import com.zalveren.miaolive.crypto.SignUtil;
import com.zalveren.miaolive.facebook.FacebookLogin;
import com.zalveren.miaolive.google.GoogleLogin;
import com.zalveren.miaolive.manager.LoginManager2;
import com.zalveren.miaolive.model.Response;
import com.zalveren.miaolive.model.ThirdUser;
import com.zalveren.miaolive.net.ApiService;
import com.zalveren.miaolive.net.JsonResponseParser;
import com.zalveren.miaolive.net.ParsedCallback;
import com.zalveren.miaolive.third.login.LoginCallback;
import com.zalveren.miaolive.third.login.LoginPlatform;
import com.zalveren.miaolive.third.login.Platform;
import com.zalveren.miaolive.third.login.QqLogin;
import com.zalveren.miaolive.third.login.WeChatLogin;
import com.zalveren.miaolive.third.login.WeiboLogin;
import com.zalveren.miaolive.social.TwitterLoginHelper;
import com.zalveren.miaolive.util.AppUtils;
import com.zalveren.miaolive.util.GsonUtils;
import com.zalveren.miaolive.util.PromoApi;
import com.zalveren.miaolivezhibo.R;
import com.twitter.sdk.android.core.identity.TwitterLoginButton;

import java.util.HashMap;
import java.util.Map;

public class LoginActivityNew extends FragmentActivity implements View.OnClickListener, GoogleApiClient.OnConnectionFailedListener, LoginCallback {

    /**
     * 启动加载框
     */
    private ProgressDialog progressDialog = null;
    /**
     * Points at the most recently created instance. It is assigned in onCreate and cleared in
     * onDestroy while it still points at the destroyed instance.
     */
    public static LoginActivityNew instance;

    /**
     * Built in onCreate with this activity as its listener; its sign-in result is read in
     * onActivityResult under its RC_SIGN_IN code.
     */
    private GoogleLogin googleLogin;
    private FacebookLogin facebookLogin;
    private TwitterLoginHelper twitterLogin;
    /**
     * Set only by a QQ tap in this class; onActivityResult casts it to QqLogin for Tencent results
     * and onDestroy releases it.
     */
    private LoginPlatform currentLogin;
    /**
     * SDK buttons for the Facebook and Twitter flows; the ImageView buttons start them with
     * performClick, so both must be looked up in onCreate before any tap.
     */
    private LoginButton facebookButton;
    private TwitterLoginButton twitterButton;
    private ImageView bt_login_facebook;
    private ImageView bt_login_twitter;
    private ImageView bt_login_wechat;
    private ImageView bt_login_google;
    private ImageView login_9158;
    private TextView bt_login_xieyi;
    private ImageView bt_login_qq;
    /**
     * Platform of the flow last started from onClick; onSuccess uses it to pick the endpoint, the
     * parameters and the login type code, so it must be set before the flow starts.
     */
    private Platform loginType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        googleLogin = new GoogleLogin(this, this);
        googleLogin.setListener(this);
        facebookLogin = new FacebookLogin(this);
        facebookLogin.setListener(this);
        twitterLogin = new TwitterLoginHelper(this);
        twitterLogin.setListener(this);
        setContentView(R.layout.activity_login_new);
        instance = this;
        initViews();
        facebookButton = (LoginButton) findViewById(R.id.facebook);
        // Requests the user_friends read permission; registerCallback2 then ties this button's
        // result to facebookLogin.
        facebookButton.setReadPermissions("user_friends");
        facebookLogin.registerCallback2(facebookButton);
        twitterButton = (TwitterLoginButton) findViewById(R.id.twitter);
        twitterLogin.bindButton(twitterButton);

    }

    private void initViews() {
        bt_login_facebook = (ImageView) findViewById(R.id.bt_login_facebook);
        bt_login_facebook.setOnClickListener(this);
        bt_login_twitter = (ImageView) findViewById(R.id.bt_login_twitter);
        bt_login_twitter.setOnClickListener(this);
        bt_login_wechat = (ImageView) findViewById(R.id.bt_login_wechat);
        bt_login_wechat.setOnClickListener(this);
        bt_login_google = (ImageView) findViewById(R.id.bt_login_google);
        bt_login_google.setOnClickListener(this);
        login_9158 = (ImageView) findViewById(R.id.login_9158);
        login_9158.setOnClickListener(this);
        bt_login_xieyi = (TextView) findViewById(R.id.bt_login_xieyi);
        bt_login_xieyi.setOnClickListener(this);
        bt_login_qq = (ImageView) findViewById(R.id.bt_login_qq);
        bt_login_qq.setOnClickListener(this);
        // The WeChat button is shown only in the official build; elsewhere it is GONE and takes no
        // space.
        if (AppUtils.isOfficialApp()) {
            bt_login_wechat.setVisibility(View.VISIBLE);
        } else {
            bt_login_wechat.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_login_qq:
                currentLogin = null;
                loginType = Platform.QQ;
                // A new QqLogin is created on every QQ tap and kept in currentLogin so Tencent
                // results can reach its uiListener.
                currentLogin = new QqLogin(this);
                currentLogin.login(this);
                break;
            case R.id.login_9158:
                Intent intent0 = new Intent(this, Login9158Activity.class);
                intent0.putExtra("login_type", 0);
                startActivity(intent0);
                break;
            case R.id.bt_login_facebook:
                loginType = Platform.FB;
                // Clicks the SDK button bound in onCreate, which starts the Facebook flow through
                // facebookLogin.
                facebookButton.performClick();
                break;
            case R.id.bt_login_twitter:
                loginType = Platform.TW;
                twitterButton.performClick();
                break;
            case R.id.bt_login_wechat:
                loginType = Platform.WX;
                WeChatLogin weChatLogin = new WeChatLogin(this, this);
                // A false return from login shows the register_weixin_fail toast and nothing else
                // happens.
                if (!weChatLogin.login(this)) {
                    Toast.makeText(this, R.string.register_weixin_fail, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.bt_login_google:
                loginType = Platform.GOOGLE;
                googleLogin.signOut();
                googleLogin.startSignIn();
                break;
            case R.id.bt_login_xieyi:
                Intent intent = new Intent(this, WebActivity.class);
                intent.putExtra("web_type", "web_user_agreement");
                startActivity(intent);
                break;
        }
    }


    @Override
    public void onDestroy() {
        // Dismissing the dialog here keeps it from outliving the activity's window.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        // Resets the shared LoginManager2 that onSuccess attaches this activity to.
        LoginManager2.getInstance(this).reset();
        if (currentLogin != null) {
            currentLogin.release();
        }
        // Cleared only while it still points here, so a newer instance created before this one is
        // destroyed keeps its reference.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }


    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    /**
     * The three strings are reused per platform: password carries the Weibo uid, the QQ openid or
     * the Twitter token secret, and nick is the Twitter screen name. Each branch signs a string
     * built from these plus "&live.example" and sends the result as key.
     */
    @Override
    public void onSuccess(String password, String access_token, String nick) {
        Toast.makeText(this, R.string.auth_success, Toast.LENGTH_SHORT).show();

        Map<String, String> params = new HashMap<>();
        params.put("deviceType", "android");

        // Stays empty if loginType matches no branch, and then only deviceType is posted.
        String host = "";
        if (loginType == Platform.WB) {
            params.put("uid", password);
            params.put("access_token", access_token);
            params.put("key", SignUtil.sign(password + "&live.example"));
            host = "/Account/sinaWeiboLogin";
        } else if (loginType == Platform.WX) {
            params.put("code", access_token);
            params.put("key", SignUtil.sign(access_token + "&live.example"));
            params.put("appcode", AppHolder.getInstance().getPackageName());
            host = "/Account/WeiXinLogin";
        } else if (loginType == Platform.QQ) {
            params.put("openid", password);
            params.put("access_code", access_token);
            params.put("key", SignUtil.sign(password + "&live.example"));
            params.put("appcode", AppHolder.getInstance().getPackageName());
            host = "/Account/QQLogin";
        } else if (loginType == Platform.FB) {
            params.put("access_code", access_token);
            params.put("key", SignUtil.sign(access_token + "&live.example"));
            host = "/Account/Facebook";
        } else if (loginType == Platform.TW) {
            params.put("token", access_token);
            params.put("token_secret", password);
            // Twitter signs a combined string: for token abc and nick bob the signed text is
            // twitterabc|bob&live.example.
            params.put("key", SignUtil.sign("twitter" + access_token + "|" + nick + "&live.example"));
            params.put("screen_name", nick);
            host = "/Account/Twitter";
        } else if (loginType == Platform.GOOGLE) {
            params.put("access_code", access_token);
            params.put("key", SignUtil.sign(access_token + "&live.example"));
            host = "/Account/Google";
        }
        // On code 100 this dialog is left open. It is closed on the other branch, by the back key,
        // by dismissProgress or in onDestroy.
        progressDialog = ProgressDialog.show(this, "",
                getResources().getString(R.string.Logining));
        progressDialog.setCancelable(true);
        ApiService.getInstance().postForm(params, host, new ParsedCallback<Response>(new JsonResponseParser()) {
            @Override
            public void onSuccess(Response response) {
                // Only code 100 continues the login. Other codes close the dialog and show the server message.
                if (response.getCode() == 100) {
                    ThirdUser returnUser = GsonUtils.fromJson2(response.getData(), ThirdUser.class);
                    // A ret of 1 marks a new account: it is reported through PromoApi and isNew
                    // stays true. Any other ret logs in as an existing user.
                    boolean isNew = true;
                    if (returnUser.getRet() == 1) {
                        PromoApi.sendUserInfo(LoginActivityNew.this, returnUser.getIdx());
                    } else {
                        isNew = false;
                    }
                    // Logs the same build-code plus platform-code value that login2 receives.
                    Log.e("LoginActivityNew", "AppUtil.getLoginType()-->" + (AppUtils.getBuildCode() + loginType.getCode()));
                    // Attaches this activity first, then passes the server's user id as a string,
                    // its token and the build plus platform code.
                    LoginManager2.getInstance(LoginActivityNew.this).attach(LoginActivityNew.this).
                            login2(String.valueOf(returnUser.getIdx()), returnUser.getToken(),
                                    AppUtils.getBuildCode() + loginType.getCode(), isNew);
                } else {
                    dismissProgress();
                    // Shows the server message through onFailure, the same path that platform
                    // errors take.
                    LoginActivityNew.this.onFailure(response.getMsg());
                }
            }
        });


    }


    @Override
    public void onFailure(String error) {
        // Shows the error longer than the success toast and logs under a fixed tag.
        Toast.makeText(this, error, Toast.LENGTH_LONG).show();
        Log.e("LoginActivityNew", "onFail");
    }

    @Override
    public void onCancel() {
        Toast.makeText(this, R.string.auth_canceled, Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // QQ login / app bar request codes
        if ((requestCode == 11101
                || requestCode == 10102)
                && data != null && currentLogin != null) {
            // Needs currentLogin to be a QqLogin; in this class only the QQ tap assigns it.
            Tencent.onActivityResultData(requestCode, resultCode, data,
                    ((QqLogin) currentLogin).uiListener);
        }

        if (currentLogin != null && currentLogin instanceof WeiboLogin) {
            ((WeiboLogin) currentLogin).onActivityResult(requestCode, resultCode, data);
        }


        // Every result, whatever its request code, also goes to the Twitter button and the
        // Facebook helper.
        twitterButton.onActivityResult(requestCode, resultCode, data);
        facebookLogin.onActivityResult(requestCode, resultCode, data);

        // Only the Google request code is parsed into a GoogleSignInResult for googleLogin.
        if (requestCode == googleLogin.RC_SIGN_IN) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            googleLogin.handleSignInResult(result);
        }


    }
    @Override
    public void onResume() {
        super.onResume();
        // EventTracker is told of every resume and pause of this screen.
        EventTracker.onResume(this);
    }
    @Override
    public void onPause() {
        super.onPause();
        EventTracker.onPause(this);
    }

    /**
     * 关闭加载框
     */
    public void dismissProgress() {
        // Nulling the field makes repeated calls harmless.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the login dialog and still lets the default key handling run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            dismissProgress();
        }
        return super.onKeyDown(keyCode, event);
    }
}
