/*
 * Shares text, an image and a web page link to Weibo through the Weibo SDK. The constructor
 * creates and registers the API client, and when an image URL is given it starts an asynchronous
 * Fresco fetch whose subscriber stores a bitmap copy in the image field. share picks a multi-part
 * or single-part request from the installed app's supported API level. createImageObject reads the
 * image field, so calling share before the fetch delivers sends an image object with no bitmap.
 */
package com.zalveren.miaolive.third.share;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.Toast;

import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.common.logging.FLog;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.BaseDataSubscriber;
import com.facebook.datasource.DataSource;
import com.facebook.datasource.DataSubscriber;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.image.CloseableBitmap;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMessage;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.utils.Utility;
import com.zalveren.miaolive.ui.activity.WeiboShareActivity;
import com.zalveren.miaolivezhibo.R;

public class WeiboShare {

    private Activity activity;
    private IWeiboShareAPI api;

    private String url;
    private String text;
    private String imageUrl;

    private Bitmap image;

    public WeiboShare(Activity activity, String url, String text, String imageUrl) {
        this.activity = activity;
        this.url = url;
        this.text = text;
        this.imageUrl = imageUrl;
        api = WeiboShareSDK.createWeiboAPI(activity, "YOUR_WEIBO_APP_KEY");
        api.registerApp();

        if (imageUrl != null) {
            loadImage();
        }

    }

    /**
     * When the app reports a supported API level of 10351 or more, all selected parts go out in
     * one multi-part message; below that, a single-part message carries one of them. When the app
     * does not support the API, a toast is shown, and the activity is finished only if it is a
     * WeiboShareActivity.
     */
    public void share(boolean shareText, boolean shareImage, boolean shareWebpage,
                      boolean shareMusic, boolean shareVideo, boolean shareVoice) {

        if (api.isWeiboAppSupportAPI()) {
            if (api.getWeiboAppSupportAPI() >= 10351) {
                shareMultiMessage(shareText, shareImage, shareWebpage, shareMusic, shareVideo, shareVoice);
            } else {
                shareSingleMessage(shareText, shareImage, shareWebpage, shareMusic, shareVideo);
            }
        } else {
            Toast.makeText(activity, activity.getString(R.string.weibo_not_support_api), Toast.LENGTH_SHORT).show();
            if (activity instanceof WeiboShareActivity) {
                activity.finish();
            }
        }
    }

    // 创建文本消息对象。
    private TextObject createTextObject() {
        TextObject textObject = new TextObject();
        textObject.text = text;
        return textObject;
    }

    // 创建图片消息对象。
    private ImageObject createImageObject() {
        ImageObject imageObject = new ImageObject();
        // A null image, from a fetch that has not delivered yet or has failed, leaves the object
        // with no bitmap set.
        if (image != null) {
            imageObject.setImageObject(image);
        }
        return imageObject;
    }

    // 分享多媒体消息
    private void shareMultiMessage(boolean shareText, boolean shareImage, boolean shareWebpage,
                                   boolean shareMusic, boolean shareVideo, boolean shareVoice) {
        // Each selected part fills its own field, so text, image and webpage can all travel
        // together.
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        if (shareText) {
            weiboMessage.textObject = createTextObject();
        }
        if (shareImage) {
            weiboMessage.imageObject = createImageObject();
        }
        if (shareWebpage) {
            weiboMessage.mediaObject = createWebpageObject();
        }
        // 初始化从第三方到微博的消息请求
        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        // 用transaction唯一标识一个请求
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.multiMessage = weiboMessage;

        api.sendRequest(activity, request);

    }

    // 分享单媒体消息。
    private void shareSingleMessage(boolean shareText, boolean shareImage, boolean shareWebpage,
                                    boolean shareMusic, boolean shareVideo) {
        // Each selected flag overwrites mediaObject, so only the last one applied survives:
        // webpage wins over image, and image over text. With shareText and shareImage both true,
        // only the image is sent.
        WeiboMessage message = new WeiboMessage();
        if (shareText) {
            message.mediaObject = createTextObject();
        }
        if (shareImage) {
            message.mediaObject = createImageObject();
        }
        if (shareWebpage) {
            message.mediaObject = createWebpageObject();
        }
        // 初始化从第三方到微博的消息请求
        SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
        // 用transaction唯一标识一个请求
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.message = message;

        api.sendRequest(activity, request);
    }

    // 创建网页分享消息对象。
    private WebpageObject createWebpageObject() {
        WebpageObject mediaObject = new WebpageObject();
        // A fresh GUID per call gives each webpage object its own identifier. The title stays
        // empty, text serves as both description and default text, and the bundled Weibo icon is
        // decoded as the thumbnail on every call.
        mediaObject.identify = Utility.generateGUID();
        mediaObject.title = "";
        mediaObject.description = text;

        Bitmap bmp = BitmapFactory.decodeResource(activity.getResources(), R.drawable.login_icon_weibo);
        mediaObject.setThumbImage(bmp);
        mediaObject.actionUrl = url;
        mediaObject.defaultText = text;
        return mediaObject;
    }

    private void loadImage() {
        ImageRequest request = ImageRequest.fromUri(imageUrl);
        ImagePipeline imagePipeline = Fresco.getImagePipeline();
        DataSource<CloseableReference<CloseableImage>> dataSource =
                imagePipeline.fetchDecodedImage(request, this);

        DataSubscriber<CloseableReference<CloseableImage>> dataSubscriber =
                new BaseDataSubscriber<CloseableReference<CloseableImage>>() {
                    @Override
                    public void onNewResultImpl(
                            DataSource<CloseableReference<CloseableImage>> dataSource) {
                        // Progressive decodes can deliver intermediate results before the final
                        // one; each result, partial or final, overwrites image.
                        if (!dataSource.isFinished()) {
                            FLog.v("s", "Not yet finished - this is just another progressive scan.");
                        }

                        CloseableReference<CloseableImage> imageReference = dataSource.getResult();
                        if (imageReference != null) {
                            try {
                                CloseableImage image = imageReference.get();
                                CloseableBitmap closeableBitmap = (CloseableBitmap) image;
                                // The copy is needed because the underlying bitmap belongs to the
                                // reference that is closed in finally; the immutable ARGB_8888
                                // copy stays valid after the close.
                                WeiboShare.this.image = closeableBitmap.getUnderlyingBitmap()
                                        .copy(Bitmap.Config.ARGB_8888, false);
                            } finally {
                                imageReference.close();
                            }
                        }
                    }

                    @Override
                    public void onFailureImpl(DataSource dataSource) {
                        // The cause is read and discarded, so a failed fetch leaves image null.
                        dataSource.getFailureCause();
                    }
                };

        // CallerThreadExecutor runs the callbacks on whichever thread delivers the result, so
        // image may be written off the main thread.
        dataSource.subscribe(dataSubscriber, CallerThreadExecutor.getInstance());

    }
}
