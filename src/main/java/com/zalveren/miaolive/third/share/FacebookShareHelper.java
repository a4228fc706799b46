/*
 * Opens the Facebook share dialog for a link and reports the outcome as an EventShare on the
 * default EventBus. initCallbackManager initializes the SDK when needed and replaces the shared
 * static CallbackManager. share registers its callback on whichever manager is current at that
 * moment. The host activity must therefore call initCallbackManager first and forward
 * onActivityResult to the manager it returns.
 */
package com.zalveren.miaolive.third.share;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.zalveren.miaolive.model.event.EventShare;

import org.greenrobot.eventbus.EventBus;

public class FacebookShareHelper {

    private static final String TAG = FacebookShareHelper.class.getSimpleName();
    private static CallbackManager callbackManager;

    public static CallbackManager initCallbackManager(Activity activity) {
        if (!FacebookSdk.isInitialized()) {
            FacebookSdk.sdkInitialize(activity);
        }
        // Each call replaces the previous manager, so a share started earlier stays registered
        // only on the old one.
        callbackManager = CallbackManager.Factory.create();
        return callbackManager;
    }

    public static void share(Activity activity, String title, String url, String photo,int type) {
        // An empty or null url returns before any dialog opens or any event is created, so
        // listeners get no result at all.
        if (TextUtils.isEmpty(url)) return;
        // Whichever callback fires sets "success", "cancel" or "fail" and then posts this object.
        final EventShare event = new EventShare();
        event.setType("facebook");
        ShareDialog shareDialog = new ShareDialog(activity);
        shareDialog.registerCallback(
                callbackManager,
                new FacebookCallback<Sharer.Result>() {
                    @Override
                    public void onSuccess(Sharer.Result result) {
                        Log.e("FacebookShare","onSuccess-->");
                        event.setResult("success");
                        EventBus.getDefault().post(event);
                    }

                    @Override
                    public void onCancel() {
                        Log.e("FacebookShare","onCancel-->");
                        event.setResult("cancel");
                        EventBus.getDefault().post(event);
                    }

                    @Override
                    public void onError(FacebookException e) {
                        Log.e("FacebookShare","onError-->");
                        event.setResult("fail");
                        EventBus.getDefault().post(event);
                    }
                });

        // Type 1 adds the photo as the link's image; any other type shares only the URL and title.
        // Both branches force the web mode of the dialog.
        if (type==1){
            shareDialog.show(new ShareLinkContent.Builder()
                    .setContentUrl(Uri.parse(url))
                    .setImageUrl(Uri.parse(photo))
                    .setContentTitle(title)
                    .build(), ShareDialog.Mode.WEB);
        }else {
            shareDialog.show(new ShareLinkContent.Builder()
                    .setContentUrl(Uri.parse(url))
                    .setContentTitle(title)
                    .build(), ShareDialog.Mode.WEB);
        }
    }

}
