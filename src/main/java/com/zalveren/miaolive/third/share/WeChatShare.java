/*
 * Shares a web page link to WeChat, either to a chat or to the timeline, with a thumbnail. The
 * constructor creates and registers the API client. shareToWeChat checks that WeChat is installed,
 * builds the message around url, picks the title and description by tab and type, and sends it.
 * loadThumbnail supplies the image from a bundled drawable or from Fresco's disk cache.
 */
package com.zalveren.miaolive.third.share;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.Toast;

import com.facebook.binaryresource.FileBinaryResource;
import com.facebook.cache.common.SimpleCacheKey;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zalveren.miaolive.util.IoUtils;
import com.zalveren.miaolivezhibo.R;

import java.io.IOException;
import java.io.InputStream;

public class WeChatShare {

    private Activity activity;
    private String url;
    private String title;
    private String text;
    private String imageUrl;

    private IWXAPI api;

    public WeChatShare(Activity activity, String url, String title, String text, String imageUrl) {
        this.activity = activity;
        this.text = text;
        this.url = url;
        this.title = title;
        this.imageUrl = imageUrl;
        api = WXAPIFactory.createWXAPI(activity, "YOUR_WECHAT_APP_ID", true);
        api.registerApp("YOUR_WECHAT_APP_ID");
    }

    /**
     * Returns false only when WeChat is not installed; otherwise it returns true once the request
     * is handed to sendReq, whatever that call reports. A tab other than 0 or 1 sends the message
     * with no title and leaves the scene at its default.
     */
    public boolean shareToWeChat(int tab,int type) {
        if (!api.isWXAppInstalled()) {
            Toast.makeText(activity, R.string.register_weixin_fail, Toast.LENGTH_SHORT).show();
            return false;
        }

        WXWebpageObject wxWebpageObject = new WXWebpageObject();
        wxWebpageObject.webpageUrl = url;

        WXMediaMessage message = new WXMediaMessage(wxWebpageObject);

        Bitmap thumb = loadThumbnail();
        message.setThumbImage(thumb);


        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = message;
         // The titles are set after req.message is assigned; this works because req holds the same
         // message object.
         if (tab == 1) {
            if (type==1){
                message.title = text;
            }else if (type==2){
                message.title=title;
            }
            req.scene = SendMessageToWX.Req.WXSceneTimeline;

        } else if (tab == 0) {
            message.description = text;
            message.title = title;
            req.scene = SendMessageToWX.Req.WXSceneSession;
        }

        api.sendReq(req);
        return true;
    }

    /**
     * With an image URL, only a file already in Fresco's main disk cache under that URL key is
     * decoded. If it is not cached or reading fails, null is returned and passed to setThumbImage.
     */
    private Bitmap loadThumbnail() {
        Bitmap bitmap = null;
        if (imageUrl == null) {
            bitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.default_photo);

        } else {
            FileBinaryResource resource = (FileBinaryResource) Fresco.getImagePipelineFactory()
                    .getMainFileCache()
                    .getResource(new SimpleCacheKey(imageUrl));
            if (resource != null) {
                InputStream in = null;
                try {
                    in = resource.openStream();
                    bitmap = BitmapFactory.decodeStream(in);
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    IoUtils.closeQuietly(in);
                }
            }
        }
        return bitmap;
    }


}
