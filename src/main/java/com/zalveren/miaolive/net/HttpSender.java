/*
 * Turns prepared request data into OkHttp calls on one shared client. Every method resolves the
 * URL through ServerHost.resolve and enqueues the call, so it returns at once and the result
 * reaches the ParsedCallback on an OkHttp worker thread. postRequest encrypts its body with
 * AesCipher, while postBase, the GET methods and the upload methods send their data as given.
 */
package com.zalveren.miaolive.net;

import android.util.Log;

import com.zalveren.miaolive.AppHolder;
import com.zalveren.miaolive.crypto.AesCipher;
import com.zalveren.miaolive.model.GetRequest;
import com.zalveren.miaolive.model.PostBase;
import com.zalveren.miaolive.model.PostRequest;
import com.zalveren.miaolive.util.DisplayUtils;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import java.io.File;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class HttpSender {

    /**
     * One client serves all calls, so connections and threads are shared. Connect and write time
     * out after 10 seconds, and reads after 20.
     */
    private static OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(10L, TimeUnit.SECONDS)
            .readTimeout(20L, TimeUnit.SECONDS)
            .writeTimeout(10L, TimeUnit.SECONDS)
            .build();

    public static void postRequest(PostRequest postRequest, ParsedCallback callback) {
        try {
            // The JSON string is encrypted with the per-request key bytes from ApiClient, and the
            // resulting bytes form the whole body, labelled form-urlencoded.
            byte[] content = AesCipher.getInstance()
                    .encrypt(postRequest.getKey(), postRequest.getContent());
            RequestBody body = RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"), content);
            Request request = new Request.Builder()
                    .url(ServerHost.resolve(postRequest.getUrl()))
                    .header("User-Agent", postRequest.getUA())
                    .post(body)
                    .build();
            client.newCall(request).enqueue(callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs after the try, so the URL is logged even when sending failed.
        Log.e("doPost", "postRequest.getUrl()-->" + postRequest.getUrl());
    }

    public static void getRequest(GetRequest getRequest, ParsedCallback callback) {
        Request request = new Request.Builder()
                .url(ServerHost.resolve(getRequest.getUrl()))
                .header("version", getRequest.getVersion())
                .header("deviceId", getRequest.getDeviceId())
                .header("channelId", getRequest.getChannelId())
                .header("deviceType", getRequest.getDeviceType())
                .get()
                .build();
        client.newCall(request).enqueue(callback);
        // the query string may carry the token and signature, so it stays out of the log
        String url = getRequest.getUrl();
        // Everything from the first '?' on is dropped, so "/a?token=x" logs as "/a"; a URL with no
        // '?' is logged whole.
        int query = url.indexOf('?');
        Log.e("doGet", "getRequest.getUrl()-->" + (query < 0 ? url : url.substring(0, query)));
    }

    public static void uploadPicture(Map<String, String> map, String url, File pic, ParsedCallback callback) {

        // map must hold userIdx and token. The file goes out as image/jpeg under the part name
        // picture, with its own file name.
        RequestBody body = RequestBody.create(MediaType.parse("image/jpeg"), pic);
        MultipartBody requestBody = new MultipartBody.Builder()
                .addFormDataPart("userIdx", map.get("userIdx"))
                .addFormDataPart("token", map.get("token"))
                .addFormDataPart("picture", pic.getName(), body)
                .setType(MediaType.parse("multipart/form-data"))
                .build();

        Request request = new Request.Builder()
                .url(ServerHost.resolve(url))
                .post(requestBody)
                .build();
        client.newCall(request).enqueue(callback);
    }

    public static void uploadIdPhotos(Map<String, String> map, String url,
                                      File file1, File file2, File faceFile,
                                      ParsedCallback response) {

        RequestBody body1 = RequestBody.create(MediaType.parse("image/jpeg"), file1);
        RequestBody body2 = RequestBody.create(MediaType.parse("image/jpeg"), file2);
        RequestBody body3 = RequestBody.create(MediaType.parse("image/jpeg"), faceFile);
        // Renames map keys to form names: userIdx becomes useridx, token becomes usertoken,
        // userName becomes realname, userId becomes certno, and nationStr becomes nation, while
        // phoneno, signature and idtype keep their names. The three files become photo0, photo1
        // and photo2, all labelled image/jpeg.
        MultipartBody requestBody = new MultipartBody.Builder()
                .addFormDataPart("useridx", map.get("userIdx"))
                .addFormDataPart("usertoken", map.get("token"))
                .addFormDataPart("realname", map.get("userName"))
                .addFormDataPart("certno", map.get("userId"))
                .addFormDataPart("phoneno", map.get("phoneno"))
                .addFormDataPart("nation", map.get("nationStr"))
                .addFormDataPart("signature", map.get("signature"))
                .addFormDataPart("idtype", map.get("idtype"))
                .addFormDataPart("photo0", file1.getName(), body1)
                .addFormDataPart("photo1", file2.getName(), body2)
                .addFormDataPart("photo2", faceFile.getName(), body3)
                .setType(MediaType.parse("multipart/form-data"))
                .build();

        Request request = new Request.Builder()
                .url(ServerHost.resolve(url))
                .post(requestBody)
                .build();
        client.newCall(request).enqueue(response);

    }

    public static void getUrl(String url, ParsedCallback callback) {
        // A plain GET with no extra headers.
        Request request = new Request.Builder()
                .url(ServerHost.resolve(url))
                .get()
                .build();
        client.newCall(request).enqueue(callback);
    }

    public static void postBase(PostBase postBase, ParsedCallback callback) {
        try {
            // No encryption: the content string is sent as its bytes in the platform default
            // charset, with the app's user agent header.
            byte[] content = postBase.getContent().getBytes();
            RequestBody body = RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"), content);
            Request request = new Request.Builder()
                    .url(ServerHost.resolve(postBase.getUrl()))
                    .header("User-Agent", DisplayUtils.getUserAgent(AppHolder.getInstance()))
                    .post(body)
                    .build();
            client.newCall(request).enqueue(callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
