/*
 * Offers sign-in by third-party authorization or by account. Account links open Login9158Activity
 * with login_type 0 or 5. A QQ or Weibo flow is kept in thirdAuth, and every third-party tap
 * records its platform in thirdPlatform. The authorizers report back through the LoginCallback
 * methods. onSuccess then exchanges the returned values with the server for a user index and token
 * and hands them to LoginManager2. onActivityResult forwards results to the QQ and Weibo flows,
 * and onDestroy releases the active flow and resets LoginManager2.
 */
package com.zalveren.miaolive.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.tauth.Tencent;
import com.zalveren.miaolive.crypto.SignUtil;
import com.zalveren.miaolive.listener.OnPositionListener;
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
import com.zalveren.miaolive.ui.fragment.ByLetterDialogFragment;
import com.zalveren.miaolive.ui.view.ImageTextButton;
import com.zalveren.miaolive.util.AppUtils;
import com.zalveren.miaolive.util.ClickThrottle;
import com.zalveren.miaolive.util.GsonUtils;
import com.zalveren.miaolive.util.PromoApi;
import com.zalveren.miaolivezhibo.R;

import java.util.HashMap;
import java.util.Map;

public class LoginActivity extends AppCompatActivity implements View.OnClickListener, OnPositionListener, LoginCallback {

    /**
     * Holds the QQ or Weibo flow in progress so onActivityResult and onDestroy can reach it; the
     * WeChat flow is not stored here.
     */
    private LoginPlatform thirdAuth;
    /**
     * Platform of the last started flow; onSuccess picks the request fields and endpoint by it.
     */
    private Platform thirdPlatform;
    private ByLetterDialogFragment byLetterDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initView();
    }

    private void initView() {
        ImageTextButton weixin = (ImageTextButton) findViewById(R.id.bt_login_weixin);
        ImageTextButton qq = (ImageTextButton) findViewById(R.id.bt_login_qq);
        ImageTextButton weibo = (ImageTextButton) findViewById(R.id.bt_login_weibo);
        ImageTextButton chenlong = (ImageTextButton) findViewById(R.id.bt_login_cl);
        TextView login9158 = (TextView) findViewById(R.id.login_9158);
        TextView loginChenlong = (TextView) findViewById(R.id.login_dragon);
        TextView agree = (TextView) findViewById(R.id.login_agree_sign);

        // Debug-channel builds show only the chenlong button; other builds show the three
        // third-party buttons and both account links.
        if (AppUtils.isDebugChannel(this)) {
            chenlong.setVisibility(View.VISIBLE);
            weixin.setVisibility(View.GONE);
            qq.setVisibility(View.GONE);
            weibo.setVisibility(View.GONE);
            login9158.setVisibility(View.GONE);
            loginChenlong.setVisibility(View.GONE);
        } else {
            chenlong.setVisibility(View.GONE);
            weixin.setVisibility(View.VISIBLE);
            qq.setVisibility(View.VISIBLE);
            weibo.setVisibility(View.VISIBLE);
            login9158.setVisibility(View.VISIBLE);
            loginChenlong.setVisibility(View.VISIBLE);
        }

        setAgreementText(agree);
        weixin.setOnClickListener(this);
        qq.setOnClickListener(this);
        weibo.setOnClickListener(this);
        login9158.setOnClickListener(this);
        loginChenlong.setOnClickListener(this);
        chenlong.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Taps that ClickThrottle reports as too fast are dropped, so a double tap does not start
        // two flows.
        if (!ClickThrottle.isFastClick()) {
            switch (view.getId()) {
                case R.id.bt_login_weixin:
                    thirdPlatform = Platform.WX;
                    WeChatLogin weChatLogin = new WeChatLogin(this);
                    // A false result means the WeChat flow could not start, which is reported with
                    // a toast.
                    boolean isUseful = weChatLogin.login(this);
                    if (!isUseful) {
                        Toast.makeText(LoginActivity.this, R.string.register_weixin_fail, Toast.LENGTH_SHORT).show();
                    }
                    break;
                case R.id.bt_login_qq:
                    thirdAuth = null;
                    // thirdPlatform is set before login so onSuccess can build the matching
                    // request when the callback arrives.
                    thirdPlatform = Platform.QQ;
                    thirdAuth = new QqLogin(this);
                    thirdAuth.login(this);
                    break;
                case R.id.bt_login_weibo:
                    thirdAuth = null;
                    thirdPlatform = Platform.WB;
                    thirdAuth = new WeiboLogin(this);
                    thirdAuth.login(this);
                    break;
                // Both the debug-only button and the login_dragon link open the same type-5
                // screen.
                case R.id.bt_login_cl:
                case R.id.login_dragon:
                    Intent intent1 = new Intent(this, Login9158Activity.class);
                    intent1.putExtra("login_type", 5);
                    startActivity(intent1);
                    break;
                case R.id.login_9158:
                    Intent intent = new Intent(this, Login9158Activity.class);
                    intent.putExtra("login_type", 0);
                    startActivity(intent);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onSuccess(String value1, String value2, String openId) {
        Toast.makeText(this, R.string.auth_success, Toast.LENGTH_SHORT).show();
        Map<String, String> map = new HashMap<>();
        String url = "";
        if (thirdPlatform == Platform.WB) {
            map.put("uid", value1);
            map.put("access_token", value2);
            map.put("deviceType", "android");
            map.put("key", SignUtil.sign(value1 + "&sign.example"));

            url = "/Account/sinaWeiboLogin";
        } else if (thirdPlatform == Platform.WX) {
            map.put("code", value2);
            map.put("deviceType", "android");
            map.put("key", SignUtil.sign(value2 + "&sign.example"));
            url = "/Account/WeiXinLogin";
        } else if (thirdPlatform == Platform.QQ) {
            map.put("openid", value1);
            map.put("access_code", value2);
            map.put("deviceType", "android");
            map.put("key", SignUtil.sign(value1 + "&sign.example"));
            url = "/Account/QQLogin";
        }

        ApiService.getInstance().postForm(map, url, new ParsedCallback<Response>(new JsonResponseParser()) {
            @Override
            public void onSuccess(Response response) {
                // Code 100 carries a ThirdUser; any other code goes through onFailure as a long
                // toast.
                if (response.getCode() == 100) {
                    ThirdUser thirdUser = GsonUtils.fromJson2(response.getData(), ThirdUser.class);

                    // PromoApi.sendUserInfo runs only when ret equals 1, before the login
                    // continues.
                    if (thirdUser.getRet() == 1)
                        PromoApi.sendUserInfo(LoginActivity.this, thirdUser.getIdx());

                    LoginManager2 loginManager = LoginManager2.getInstance(LoginActivity.this);
                    loginManager.setListener(LoginActivity.this);
                    // Unlike the typed-password login, the server-issued index and token are
                    // passed with the platform's own code as the type.
                    loginManager.login3(String.valueOf(thirdUser.getIdx()), thirdUser.getToken(), thirdPlatform.getCode());

                } else {
                    LoginActivity.this.onFailure(response.getMsg());
                }
            }
        });
    }

    @Override
    public void onFailure(String error) {
        Toast.makeText(this, error, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onCancel() {
        Toast.makeText(this, R.string.auth_canceled, Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // QQ login and app bar request codes
        if ((requestCode == 11101 || requestCode == 10102)
                && data != null && thirdAuth != null) {
            // The Tencent SDK delivers the result to the QqLogin's uiListener; it needs one of the
            // two request codes, non-null data and an active flow.
            Tencent.onActivityResultData(requestCode, resultCode, data, ((QqLogin) thirdAuth).uiListener);
        }
        // Weibo results are forwarded for every request code whenever the active flow is a
        // WeiboLogin.
        if (thirdAuth != null && thirdAuth instanceof WeiboLogin)
            ((WeiboLogin) thirdAuth).onActivityResult(requestCode, resultCode, data);
    }

    private void setAgreementText(TextView textView) {
        String text = getString(R.string.login_agree_sign);
        SpannableString spannableString = new SpannableString(text);
        ClickableSpan clickableSpan = new ClickableSpan() {

            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(LoginActivity.this, WebActivity.class);
                intent.putExtra("web_type", "web_user_agreement");
                startActivity(intent);
            }
        };
        // The last six characters become the link. For example, a 20-character string makes 14 to
        // 20 clickable, and a tap opens WebActivity on the user agreement.
        spannableString.setSpan(clickableSpan, text.length() - 6, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(spannableString);
        // LinkMovementMethod is what lets the TextView pass taps on to the ClickableSpan.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports the page's resume to EventTracker, paired with the onPause report below.
        com.analytics.core.EventTracker.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        com.analytics.core.EventTracker.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // Resets LoginManager2, which onSuccess may have given this activity as listener, and
        // releases the QQ or Weibo flow if one was started.
        LoginManager2.getInstance(LoginActivity.this).reset();

        if (thirdAuth != null)
            thirdAuth.release();
        super.onDestroy();
    }

    @Override
    public void onPositionChanged(int position) {
        byLetterDialog = new ByLetterDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("by_letter_idx", position);
        byLetterDialog.setArguments(bundle);
        byLetterDialog.show(getSupportFragmentManager(), "dialog_by_letter_fragment");
    }
}
