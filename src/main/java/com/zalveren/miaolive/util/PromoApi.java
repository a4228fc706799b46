/*
 * Sends report requests to a promo statistics server: VIP promo, user info, activation, room stay,
 * shares, a channel-gated device return and ad clicks. Most calls start from buildCommonParams,
 * which adds the user index, app name, channel, device and version fields plus a signature from
 * SignUtil.sign. Each call then adds its own fields. Every response is parsed as JSON into
 * Response, and the result is not used.
 */
package com.zalveren.miaolive.util;

import android.content.Context;
import android.os.Build;

import com.zalveren.miaolive.crypto.SignUtil;
import com.zalveren.miaolive.model.Response;
import com.zalveren.miaolive.net.ApiService;
import com.zalveren.miaolive.net.JsonResponseParser;
import com.zalveren.miaolive.net.ParsedCallback;

import java.util.HashMap;
import java.util.Map;

import com.zalveren.miaolivezhibo.R;

public class PromoApi {

    public static void sendVipPromo(Context context, int useridx){

        Map<String,String> params = new HashMap<>();
        params.put("idx", String.valueOf(useridx));
        params.put("type", "1");
        String umengChannel = AppUtils.getUmengChannel(context);
        params.put("content",umengChannel);
        // The signed phrase is the user index followed by the channel. For example, index 42 and
        // channel "abc" give "42abc".
        String phrase = useridx + "" + umengChannel + "" ;
        params.put("hmac", SignUtil.sign(phrase));

        String domain = "http://liveapi.example";
        String pattern = "/TP/setVipPromo.aspx";

        ApiService.getInstance().sendGet(params, domain, pattern, new ParsedCallback<Response>(new JsonResponseParser()) {
            @Override
            public void onSuccess(Response response) {

            }
        });

    }

    public static void sendUserInfo(Context context, int useridx) {

        Map<String, String> params = buildCommonParams(context, (long) useridx);

        String domain = "http://liveapi.example";
        String pattern = "/promo/promo_userinfo.aspx";

        ApiService.getInstance().sendGet(params, domain, pattern, new ParsedCallback<Response>(new JsonResponseParser()) {
            @Override
            public void onSuccess(Response response) {

            }
        });

    }

    public static void sendActivate(Context context) {

        // Passes the current time in milliseconds as the user index, so that field and its
        // signature carry a timestamp.
        Map<String, String> params = buildCommonParams(context, System.currentTimeMillis());

        String domain = "http://liveapi.example";
        String pattern = "/promo/promo_activate.aspx";

        ApiService.getInstance().sendGet(params, domain, pattern, new ParsedCallback<Response>(new JsonResponseParser()) {
            @Override
            public void onSuccess(Response response) {

            }
        });

    }

    public static void sendLiveLongerStay(Context context, int userIdx, int roomId, int songerIdx, int duration) {

        Map<String, String> params = buildCommonParams(context, (long) userIdx);
        params.put("roomid", String.valueOf(roomId));
        params.put("songeridx", String.valueOf(songerIdx));
        params.put("duration", String.valueOf(duration));

        String domain = "http://liveapi.example";
        String pattern = "/promo/promo_livelongerstay.aspx";

        ApiService.getInstance().sendGet(params, domain, pattern, new ParsedCallback<Response>(new JsonResponseParser()) {
            @Override
            public void onSuccess(Response response) {

            }
        });
    }

    public static void sendShareRecord(Context context, int userIdx, int roomId, int songerIdx, String content, String fxType) {

        Map<String, String> params = buildCommonParams(context, (long) userIdx);
        params.put("songeridx", String.valueOf(songerIdx));
        params.put("content", content);
        params.put("fxType", fxType);
        params.put("roomid", String.valueOf(roomId));

        String domain = "http://liveapi.example";
        String pattern = "/promo/promo_Sharerecord.aspx";

        ApiService.getInstance().sendGet(params, domain, pattern, new ParsedCallback<Response>(new JsonResponseParser()) {
            @Override
            public void onSuccess(Response response) {

            }
        });


    }

    /**
     * The long parameter lets callers pass either an int user index or a timestamp.
     */
    private static Map<String, String> buildCommonParams(Context context, long useridx) {

        Map<String, String> params = new HashMap<>();
        params.put("useridx", String.valueOf(useridx));
        params.put("app",context.getString(R.string.app_name));
        params.put("intro", AppUtils.getUmengChannel(context));
        params.put("devicetype", "android");
        params.put("version", AppUtils.getVersionName(context));
        params.put("deviceid", DisplayUtils.getDeviceId(context));
        params.put("devicename", Build.BRAND + "/" + Build.MODEL);
        // The signature covers only the decimal user index string.
        String phrase = useridx + "";
        params.put("", SignUtil.sign(phrase));

        return params;
    }


    public static void sendMobvistaReturn(Context context ){

        // Returns unless the channel, lowercased, equals the name checked here. Other channels
        // send nothing.
        if(!"mobvista".equals(AppUtils.getUmengChannel(context).toLowerCase()))
        {
            return;
        }

        Map<String,String> params = new HashMap<>();

        // Here the signature covers the device id instead of a user index.
        String phrase = DisplayUtils.getDeviceId(context)+ "";
        params.put("", SignUtil.sign(phrase));
        String deviceId = DisplayUtils.getDeviceId(context);
        params.put("machinecode", deviceId );
        params.put("advicetype","android");

        String domain = "http://liveapi.example";
        String pattern = "/promo/MobvistaReturn.aspx";

        ApiService.getInstance().sendGet(params, domain, pattern, new ParsedCallback<Response>(new JsonResponseParser()) {
            @Override
            public void onSuccess(Response response) {

            }
        });

    }

    public static void sendAdClick(Context context,long userIdx, int adsId) {

        Map<String,String> params = buildCommonParams( context, userIdx);

        String phrase = userIdx+ "";
        // Overwrites the signature entry from buildCommonParams, signed over the same decimal
        // index.
        params.put("", SignUtil.sign(phrase));
        params.put("adsid",String.valueOf(adsId));


        String domain = "http://liveapi.example";
        String pattern = "/Stati/adspotsclick.aspx";

        ApiService.getInstance().sendGet(params, domain, pattern, new ParsedCallback<Response>(new JsonResponseParser()) {
            @Override
            public void onSuccess(Response response) {

            }
        });


        }
}
