package com.zalveren.miaolive.net;

import android.util.Log;

import com.zalveren.miaolive.AppHolder;
import com.zalveren.miaolive.crypto.AesCipher;
import com.zalveren.miaolive.model.GetRequest;
import com.zalveren.miaolive.model.PostBase;
import com.zalveren.miaolive.model.PostRequest;
import com.zalveren.miaolive.util.DisplayUtils;

import d.aa;
import d.p;
import d.u;
import d.v;
import d.w;
import d.z;

import java.io.File;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class HttpSender {

    private static w client = new w.a_2()
            .a(10L, TimeUnit.SECONDS)
            .b(20L, TimeUnit.SECONDS)
            .c(10L, TimeUnit.SECONDS)
            .a();

    public static void postRequest(PostRequest postRequest, ParsedCallback callback) {
        try {
            byte[] content = AesCipher.getInstance()
                    .encrypt(postRequest.getKey(), postRequest.getContent());
            aa body = p.a(u.a("application/x-www-form-urlencoded"), content);
            z request = new z.a_2()
                    .a(postRequest.getUrl())
                    .b("User-Agent", postRequest.getUA())
                    .a(body)
                    .b();
            client.a(request).a(callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.e("doPost", "postRequest.getUrl()-->" + postRequest.getUrl());
    }

    public static void getRequest(GetRequest getRequest, ParsedCallback callback) {
        z request = new z.a_2()
                .a(getRequest.getUrl())
                .b("version", getRequest.getVersion())
                .b("deviceId", getRequest.getDeviceId())
                .b("channelId", getRequest.getChannelId())
                .b("deviceType", getRequest.getDeviceType())
                .a()
                .b();
        client.a(request).a(callback);
        // the query string may carry the token and signature, so it stays out of the log
        String url = getRequest.getUrl();
        int query = url.indexOf('?');
        Log.e("doGet", "getRequest.getUrl()-->" + (query < 0 ? url : url.substring(0, query)));
    }

    public static void uploadPicture(Map<String, String> map, String url, File pic, ParsedCallback callback) {

        aa body = aa.a(u.a("image/jpeg"), pic);
        v requestBody = new v.a_2()
                .a("userIdx", map.get("userIdx"))
                .a("token", map.get("token"))
                .a("picture", pic.getName(), body)
                .a(u.a("multipart/form-data"))
                .a();

        z request = new z.a_2()
                .a(url)
                .a(requestBody)
                .b();
        client.a(request).a(callback);
    }

    public static void uploadIdPhotos(Map<String, String> map, String url,
                                      File file1, File file2, File faceFile,
                                      ParsedCallback response) {

        aa body1 = aa.a(u.a("image/jpeg"), file1);
        aa body2 = aa.a(u.a("image/jpeg"), file2);
        aa body3 = aa.a(u.a("image/jpeg"), faceFile);
        v requestBody = new v.a_2()
                .a("useridx", map.get("userIdx"))
                .a("usertoken", map.get("token"))
                .a("realname", map.get("userName"))
                .a("certno", map.get("userId"))
                .a("phoneno", map.get("phoneno"))
                .a("nation", map.get("nationStr"))
                .a("signature", map.get("signature"))
                .a("idtype", map.get("idtype"))
                .a("photo0", file1.getName(), body1)
                .a("photo1", file2.getName(), body2)
                .a("photo2", faceFile.getName(), body3)
                .a(u.a("multipart/form-data"))
                .a();

        z request = new z.a_2()
                .a(url)
                .a(requestBody)
                .b();
        client.a(request).a(response);

    }

    public static void getUrl(String url, ParsedCallback callback) {
        z request = new z.a_2()
                .a(url)
                .a()
                .b();
        client.a(request).a(callback);
    }

    public static void postBase(PostBase postBase, ParsedCallback callback) {
        try {
            byte[] content = postBase.getContent().getBytes();
            aa body = p.a(u.a("application/x-www-form-urlencoded"), content);
            z request = new z.a_2()
                    .a(postBase.getUrl())
                    .b("User-Agent", DisplayUtils.getUserAgent(AppHolder.getInstance()))
                    .a(body)
                    .b();
            client.a(request).a(callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
