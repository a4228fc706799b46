/*
 * Turns request models into HTTP calls and hands them to HttpSender. For POSTs it stamps each
 * model with device, token, channel, time and version data, serialises it to JSON with Gson, and
 * attaches the key that HttpSender uses to encrypt the body. For GETs it builds a URL-encoded
 * query string and copies device data into GetRequest fields. Most senders first check
 * connectivity and, with no network, report through callback.onError without sending anything;
 * sendPayRequest, sendPostBase and uploadIdPhotos skip that check.
 */
package com.zalveren.miaolive.net;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.google.gson.Gson;
import com.zalveren.miaolive.AppHolder;
import com.zalveren.miaolive.crypto.SignUtil;
import com.zalveren.miaolive.model.CheckCodeRequest;
import com.zalveren.miaolive.model.CodeRequest;
import com.zalveren.miaolive.model.GetRequest;
import com.zalveren.miaolive.model.PostBase;
import com.zalveren.miaolive.model.PostRequest;
import com.zalveren.miaolive.model.RegisterRequest;
import com.zalveren.miaolive.model.Request;
import com.zalveren.miaolive.third.pay.PayChannel;
import com.zalveren.miaolive.util.AppUtils;
import com.zalveren.miaolive.util.DateUtils;
import com.zalveren.miaolive.util.DisplayUtils;
import com.zalveren.miaolive.util.NetworkUtils;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class ApiClient {

    private Context context;
    /**
     * volatile so that the double-checked locking in getInstance publishes a fully constructed
     * client to other threads.
     */
    private static volatile ApiClient instance;
    private Gson gson;

    private ApiClient() {
        context = AppHolder.getInstance();
        gson = new Gson();
    }

    public static ApiClient getInstance() {
        if (instance == null)
            synchronized (ApiClient.class) {
                if (instance == null)
                    instance = new ApiClient();
            }
        return instance;
    }

    /**
     * address is a path appended to the fixed API host string; the request goes through
     * buildPostRequest, so it is stamped and keyed before sending.
     */
    public <T extends Request> void sendRequest(T t, String address, ParsedCallback callback) {
        if (!NetworkUtils.isNetworkAvailable(context)) {
            callback.onError(new Throwable("network error"));
            return;
        }
        PostRequest postRequest = buildPostRequest(t, "https://api.example" + address);
        HttpSender.postRequest(postRequest, callback);
    }

    /**
     * No connectivity check here. The GOOGLE channel is sent to the billing host and every other
     * channel to the payment host, each with address appended as a path.
     */
    public <T extends Request> void sendPayRequest(T t, String address,
                                                   ParsedCallback callback, PayChannel channel) {
        if (channel == PayChannel.GOOGLE) {
            PostRequest postRequest = buildPostRequest(t, "https://billing.example" + address);
            HttpSender.postRequest(postRequest, callback);
        } else {
            PostRequest postRequest = buildPostRequest(t, "https://payment.example" + address);
            HttpSender.postRequest(postRequest, callback);
        }
    }

    /**
     * Mutates t before serialising it, so the stamped fields end up in the JSON. time is the
     * current epoch time in milliseconds as a decimal string.
     */
    private PostRequest buildPostRequest(Request t, String address) {
        PostRequest postRequest = new PostRequest();
        t.setDeviceType("android");
        t.setToken(BaseSocket.getInstance().getToken());
        t.setDeviceId(DisplayUtils.getDeviceId(context));
        t.setChannelId(AppUtils.getUmengChannel(context));
        t.setTime(String.valueOf(System.currentTimeMillis()));
        t.setVersion(AppUtils.getVersionName(context));
        postRequest.setContent(gson.toJson(t));
        postRequest.setUrl(address);
        // account requests and a missing web token fall back to the default key
        String key = BaseSocket.getInstance().getWebToken();
        if (t instanceof CodeRequest || t instanceof CheckCodeRequest || t instanceof RegisterRequest)
            key = "DEFAULT_CIPHER_KEY_PLACEHOLDER__";
        // "".equals(key) is evaluated first and returns false for null, so a null token reaches
        // the null check instead of throwing.
        if ("".equals(key) || key == null)
            key = "DEFAULT_CIPHER_KEY_PLACEHOLDER__";
        // getBytes uses the platform default charset to turn the key string into the bytes that
        // HttpSender passes to AesCipher.
        postRequest.setKey(key.getBytes());
        postRequest.setUA(DisplayUtils.getUserAgent(context));
        Log.e("createRequest", "url:" + postRequest.getUrl());
        return postRequest;
    }

    /**
     * A null map leaves params empty, so the URL is baseUrl + url unchanged. Device data goes into
     * GetRequest fields, which HttpSender sends as headers.
     */
    public void sendGet(Map<String, String> map, String baseUrl, String url,
                        ParsedCallback callback) {

        if (!NetworkUtils.isNetworkAvailable(context)) {
            callback.onError(new Throwable("network error"));
            return;
        }
        GetRequest getRequest = new GetRequest();
        String params = "";
        if (map != null)
            params = buildQuery(map);

        getRequest.setUrl(baseUrl + url + params);
        getRequest.setDeviceId(DisplayUtils.getDeviceId(context));
        getRequest.setDeviceType("android");
        getRequest.setVersion(AppUtils.getVersionName(context));
        getRequest.setChannelId(AppUtils.getUmengChannel(context));
        HttpSender.getRequest(getRequest, callback);
    }

    public void sendGetDefault(String baseUrl, String url, ParsedCallback callback) {
        if (!NetworkUtils.isNetworkAvailable(context)) {
            callback.onError(new Throwable("network error"));
            return;
        }

        // devicetype and version are sent both as query parameters and, through the GetRequest
        // fields, as headers.
        Map<String, String> map = new HashMap<>();
        map.put("devicetype", "android");
        map.put("version", AppUtils.getVersionName(context));

        String params = "";
        GetRequest getRequest = new GetRequest();
        if (map != null)
            params = buildQuery(map);

        getRequest.setUrl(baseUrl + url + params);
        getRequest.setDeviceId(DisplayUtils.getDeviceId(context));
        getRequest.setDeviceType("android");
        getRequest.setVersion(AppUtils.getVersionName(context));
        getRequest.setChannelId(AppUtils.getUmengChannel(context));
        HttpSender.getRequest(getRequest, callback);
    }

    public void sendGetUserInfo(int userIdx, String baseUrl, String url, ParsedCallback callback) {

        if (!NetworkUtils.isNetworkAvailable(context)) {
            callback.onError(new Throwable("network error"));
            return;
        }
        // Divided by 1000 to get whole seconds; for example, toMillis returning 5000999 gives a
        // stamp of 5000.
        long stamp = DateUtils.toMillis(new Date(System.currentTimeMillis())) / 1000;
        // The signed string is the fixed path, the seconds stamp, the user index and a fixed salt
        // joined with no separators. For example, stamp 5000 and userIdx 42 give
        // "/userinfo/getuserinfo500042" followed by the salt. The same stamp goes out as
        // timestamp, and the signed path stays fixed whatever url is.
        String signature = SignUtil.sign("/userinfo/getuserinfo" + stamp + userIdx + "SIGN_SALT_PLACEHOLDER");

        Map<String, String> map = new HashMap<>();
        // Both the current and the target user index are the caller's own index.
        map.put("curuseridx", String.valueOf(userIdx));
        map.put("touseridx", String.valueOf(userIdx));
        map.put("version", AppUtils.getVersionName(context));
        map.put("devicetype", "android");
        map.put("token", BaseSocket.getInstance().getToken());
        map.put("deviceid", DisplayUtils.getDeviceId(context));
        map.put("signature", signature);
        map.put("timestamp", String.valueOf(stamp));

        String params = "";
        GetRequest getRequest = new GetRequest();
        if (map != null)
            params = buildQuery(map);

        getRequest.setUrl(baseUrl + url + params);
        getRequest.setDeviceId(DisplayUtils.getDeviceId(context));
        getRequest.setDeviceType("android");
        getRequest.setVersion(AppUtils.getVersionName(context));
        getRequest.setChannelId(AppUtils.getUmengChannel(context));
        HttpSender.getRequest(getRequest, callback);
    }

    public void uploadFile(Map<String, String> map, String url, File file,
                           ParsedCallback response) {
        if (!NetworkUtils.isNetworkAvailable(context)) {
            response.onError(new Throwable("network error"));
            return;
        }
        // url is appended to the API host; map must provide userIdx and token, which HttpSender
        // reads by those keys.
        HttpSender.uploadPicture(map, "https://api.example" + url, file, response);
    }

    /**
     * url is passed on unchanged, with no host prefix and no device headers.
     */
    public void sendGetUrl(String url, ParsedCallback callback) {
        if (!NetworkUtils.isNetworkAvailable(context)) {
            callback.onError(new Throwable("network error"));
            return;
        }
        HttpSender.getUrl(url, callback);
    }

    /**
     * Values are escaped with Uri.encode, keys are not, and pairs follow HashMap iteration order.
     * Each pair adds a trailing '&' that the final substring drops; for example, {a=1, b=x y}
     * gives "?a=1&b=x%20y" in some order. A null or empty map leaves "?", which the substring
     * turns into "".
     */
    private String buildQuery(Map<String, String> parameter) {
        String params = "?";
        if (parameter != null && parameter.size() > 0) {
            for (String key : parameter.keySet()) {
                params += key + "=" + Uri.encode(parameter.get(key)) + "&";
            }
        }
        return params.substring(0, params.length() - 1);
    }

    /**
     * No connectivity check and no stamping; postBase is sent exactly as the caller built it.
     */
    public void sendPostBase(PostBase postBase, ParsedCallback callback) {
        HttpSender.postBase(postBase, callback);
    }

    public void uploadIdPhotos(Map<String, String> map, String url, File file1,
                               File file2, File faceFile, ParsedCallback response) {
        HttpSender.uploadIdPhotos(map, "https://api.example" + url,
                file1, file2, faceFile, response);
    }

}
