/*
 * Shares to Weibo through the Weibo SDK and reports the outcome over EventBus. On first creation
 * it registers the app, reads the share extras and starts a WeiboShare. When the Weibo client
 * returns, the result arrives through onNewIntent, or through onCreate if the activity was
 * recreated with saved state, and both paths pass it to handleWeiboResponse. onResponse turns the
 * error code into an EventShare and finishes.
 */
package com.zalveren.miaolive.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.zalveren.miaolive.util.DateUtils;
import com.zalveren.miaolive.model.event.EventShare;
import com.zalveren.miaolive.third.share.WeiboShare;
import com.zalveren.miaolivezhibo.R;

import java.util.Date;

import org.greenrobot.eventbus.EventBus;

public class WeiboShareActivity extends Activity implements IWeiboHandler.Response {

    private IWeiboShareAPI weiboApi = null;
    private WeiboShare shareHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weibo_share);

        // 创建微博 SDK 接口示例  
        weiboApi = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");

        // 注册第三方应用到微博客户端中
        weiboApi.registerApp();

        if (savedInstanceState != null) {
            // A recreated instance only handles the returned response and does not start a second
            // share.
            weiboApi.handleWeiboResponse(getIntent(), this);
            return;
        }

        // Type 1, the default, shares a room link with sharetype and sharetime appended; type 2
        // shares the url and title as given; any other value shares nothing.
        final int type = getIntent().getIntExtra("weibo_type", 1);
        final String rid = getIntent().getStringExtra("weibo_url");
        final String roomTitle = getIntent().getStringExtra("weibo_desc");
        final String title = getIntent().getStringExtra("weibo_title");

        if (type == 1) {
            shareHelper = new WeiboShare(this, buildShareUrl(getResources().getString(R.string.share_sinaweibo), rid), roomTitle, null);
            shareHelper.share(true, false, true, false, false, false);
        } else if (type == 2) {
            shareHelper = new WeiboShare(this, rid, title, null);
            shareHelper.share(true, false, true, false, false, false);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // 从当前应用唤起微博并进行分享后，返回到当前应用时，需要在此处调用该函数  
        // 来接收微博客户端返回的数据
        weiboApi.handleWeiboResponse(intent, this);
    }

    // 微博分享结果回调，转为 EventShare 事件发出
    @Override
    public void onResponse(BaseResponse baseResponse) {
        EventShare eventShare = new EventShare();
        eventShare.setType("sinaweibo");
        // Codes 0, 1 and 2 map to success, cancel and fail; any other code leaves the result
        // unset, but the event is still posted.
        switch (baseResponse.errCode) {
            case 0:
                eventShare.setResult("success");
                break;
            case 1:
                eventShare.setResult("cancel");
                break;
            case 2:
                eventShare.setResult("fail");
                break;
        }
        EventBus.getDefault().post(eventShare);
        finish();
    }

    private String buildShareUrl(String type, String suffix) {
        // The time is in epoch seconds: 1500000000123 ms gives "1500000000". The suffix must
        // already contain a query, since the added parameters start with "&".
        String shareTime = DateUtils.toMillis(new Date(System.currentTimeMillis())) / 1000L + "";
        suffix += "&sharetype=" + type + "&sharetime=" + shareTime;
        return suffix;
    }

}
