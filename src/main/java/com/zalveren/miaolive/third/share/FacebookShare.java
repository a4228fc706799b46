/*
 * Activity that reads share parameters from its launching intent, opens the Facebook share dialog
 * and closes itself once the dialog reports back. initCallbackManager must run before share,
 * because share registers its callback on the manager that call creates. If type is neither 1 nor
 * 2, or share_url is absent, no dialog opens and the activity stays on screen.
 */
package com.zalveren.miaolive.third.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.CallbackManager;
import com.zalveren.miaolivezhibo.R;

public class FacebookShare extends Activity{

    private CallbackManager callbackManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_facebook_share);

        int type = getIntent().getIntExtra("type",1);
        String ShareUrl = getIntent().getStringExtra("share_url");
        String desc = getIntent().getStringExtra("desc");
        String title = getIntent().getStringExtra("title");
        String title1 = getIntent().getStringExtra("h5_title");
        String photo = getIntent().getStringExtra("photo");

        callbackManager = FacebookShareHelper.initCallbackManager(this);
        if (type==1 && ShareUrl!=null){
            FacebookShareHelper.share(this,title,ShareUrl,photo,1);
        } else if (type==2 && ShareUrl!=null){
            // For type 2 the helper ignores its fourth argument, so desc is not shown.
            FacebookShareHelper.share(this,title1,ShareUrl,desc,2);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The forwarded result reaches the callback registered in FacebookShareHelper, which posts
        // the share event before the activity finishes.
        callbackManager.onActivityResult(requestCode,resultCode,data);
        this.finish();
    }
}
