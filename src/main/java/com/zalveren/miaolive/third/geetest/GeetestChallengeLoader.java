/*
 * Fetches a captcha challenge over HTTP and keeps the returned gt and challenge strings for later
 * reads. requestChallenge calls httpGet and parses the body as JSON. It copies both strings into
 * fields only when success equals 1, so the getters return null until a call has succeeded.
 * httpGet blocks on the network, so requestChallenge has to run off the main thread.
 */
package com.zalveren.miaolive.third.geetest;

import com.zalveren.miaolive.net.ServerHost;
import com.zalveren.miaolive.util.IoUtils;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.net.CookieManager;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class GeetestChallengeLoader {
    private String gt;
    private String challenge;

    public String getGt() {
        return gt;
    }

    public String getChallenge() {
        return challenge;
    }


    /**
     * Returns false when success is anything other than 1, or when any exception is thrown, such
     * as a network error, an empty body that fails to parse, or a missing key; the exception is
     * only printed.
     */
    public boolean requestChallenge() {

        try {
            String result = httpGet("https://api.example/Account/MobileGeetest");
            JSONObject jsonObject = new JSONObject(result);
            if (jsonObject.getInt("success") == 1) {
                gt = jsonObject.getString("gt");
                challenge = jsonObject.getString("challenge");
                return true;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    private String httpGet(String urlStr) throws IOException {

        URL url = new URL(ServerHost.resolve(urlStr));
        StringBuilder sb = new StringBuilder();

        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        // One-second limits, set before the header fetch connects. A SocketTimeoutException
        // propagates to requestChallenge as an IOException.
        conn.setConnectTimeout(1000);
        conn.setReadTimeout(1000);
        CookieManager cookieManager = new CookieManager();
        Map<String, List<String>> map = conn.getHeaderFields();
        List<String> cookies = map.get("Set-Cookie");

        if (cookies != null) {
            for (String cookie : cookies) {
                cookieManager.getCookieStore().add(
                        null,
                        HttpCookie.parse(cookie).get(0));
            }
        }
        InputStream inputStream = null;
        try {
            // getHeaderFields has already opened the connection, so this call is ignored and the
            // body read below comes from that same exchange.
            conn.connect();
            byte[] buffer = new byte[1024];
            inputStream = conn.getInputStream();
            int bytesRead;
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                sb.append(new String(buffer, 0, bytesRead, "UTF-8"));
            }
            conn.disconnect();
        } catch (EOFException e) {
            e.printStackTrace();
        } finally {
            IoUtils.closeQuietly(inputStream);
        }
        return sb.toString();
    }
}
