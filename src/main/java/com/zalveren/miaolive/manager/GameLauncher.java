/*
 * Launches a game for the current user in two steps. launchGame signs the user index, game id and
 * current Unix time, then posts them with the socket token to /GameCenter/GetGameInfo. On code 100
 * with at least one entry, it stamps the first Game with the requested id and hands it to
 * startGame. startGame starts a game that has a package name as a native app, with Base64 JSON
 * credentials in the "sourcedata" extra, and opens its URL if the package is missing. For a game
 * without a package name it appends a DES-encrypted key to the URL and opens that URL in
 * WebActivity or an external viewer.
 */
package com.zalveren.miaolive.manager;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;

import com.zalveren.miaolive.crypto.DesCipher;
import com.zalveren.miaolive.crypto.SignUtil;
import com.zalveren.miaolive.model.Game;
import com.zalveren.miaolive.model.Response;
import com.zalveren.miaolive.net.ApiService;
import com.zalveren.miaolive.net.BaseSocket;
import com.zalveren.miaolive.net.JsonResponseParser;
import com.zalveren.miaolive.net.ParsedCallback;
import com.zalveren.miaolive.ui.activity.WebActivity;
import com.zalveren.miaolive.util.AppUtils;
import com.zalveren.miaolive.util.GsonUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GameLauncher {

    public static void launchGame(final Activity activity, final int gameId) {

        // Dereferences the current user without a check, so a logged-in user is required.
        final String u_userIdx = String.valueOf(UserManager.getInstance().getUser().getIdx());
        Map<String, String> map = new HashMap<>();
        map.put("gameid", String.valueOf(gameId));
        map.put("curuseridx", u_userIdx);
        String token = BaseSocket.getInstance().getToken();
        // A null or empty socket token is replaced with a fixed fallback string before it is sent.
        map.put("usertoken", ("".equals(token) || token == null) ? "examplecorpwillcrashsoon." : token);
        // Seconds since the epoch; for example 1234567 ms becomes "1234".
        String time = String.valueOf(System.currentTimeMillis() / 1000);

        // Example: user 42, game 7 and time 1000 give "a=42&b=7&c=1000&d=" followed by the salt.
        // The lower-cased signature goes in "signature" and the same time string goes in
        // "timestamp".
        String a_sign = "a=" + u_userIdx + "&b=" + gameId + "&c=" + time + "&d=YOUR_SIGN_SALT";
        String b_sign = SignUtil.sign(a_sign).toLowerCase();
        map.put("timestamp", time);
        map.put("signature", b_sign);

        ApiService.getInstance().postForm(map, "/GameCenter/GetGameInfo", new ParsedCallback<Response>(new JsonResponseParser()) {
            @Override
            public void onSuccess(Response response) {
                if (response.getCode() == 100) {
                    // A non-100 code or an empty list ends here without any callback, so no game
                    // starts.
                    List<Game> list = GsonUtils.fromJsonArray(response.getData(), Game[].class);
                    if (list.size() > 0) {
                        Game game = list.get(0);
                        // The game id from the request overwrites whatever id the parsed entry
                        // carried, because startGame and WebActivity read it from this object.
                        game.setGameId(gameId);
                        startGame(activity, game);
                    }
                }
            }
        });
    }

    private static void startGame(Activity activity, Game game){
        String u_userIdx = String.valueOf(UserManager.getInstance().getUser().getIdx());
        String u_password = UserManager.getInstance().getUser().getPassword();
        int loginType = UserManager.getInstance().getUser().getLoginType();

        // A non-empty package name selects the native-app path; a null or empty one selects the
        // URL-key path.
        if (game.getAndroidName() != null && game.getAndroidName().length() > 0) {
            Intent intent = new Intent();

            ComponentName name = new ComponentName(game.getAndroidName(), game.getLauncherActivity());
            intent.setComponent(name);

            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            Bundle mBundle = new Bundle();

            // loginType 0 maps to "LOCAL", and any other value maps to "Third".
            String loginFrom = loginType == 0 ? "LOCAL" : "Third";
            ActivityManager mActivityManager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
            // Kills the game package's background processes before launching it, which needs the
            // KILL_BACKGROUND_PROCESSES permission.
            mActivityManager.killBackgroundProcesses(game.getAndroidName());
            org.json.JSONObject jsonObject = new org.json.JSONObject();
            try {
                jsonObject.put("appid", 1);
                jsonObject.put("uid", u_userIdx);
                jsonObject.put("upwd", u_password);
                jsonObject.put("source", loginFrom);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Base64.DEFAULT wraps lines, so the extra can contain newline characters.
            mBundle.putString("sourcedata", new String(Base64.encode(jsonObject.toString().getBytes(), Base64.DEFAULT)));
            intent.putExtras(mBundle);

            // When the package is not installed, the credential intent goes unused and the game
            // URL is opened with ACTION_VIEW instead.
            if(AppUtils.isPackageInstalled(activity, game.getAndroidName())){
                activity.startActivity(intent);
            }else{
                Intent airIntent = new Intent();
                airIntent.setAction(Intent.ACTION_VIEW);
                airIntent.setData(Uri.parse(game.getUrl()));
                activity.startActivity(airIntent);
            }
        } else {

            String desKey = "YOUR_KEY";
            // Builds the plaintext from a fixed prefix, the user index, fixed separators, the
            // NO_WRAP Base64 of "userIdx&salt&gameToken" and finally the game id.
            String des = "DHFUVNCJ" + "_" + u_userIdx + "_" + "mb" + "*" + "game" + "_" + Base64.encodeToString((u_userIdx + "&" + "YOUR_GAME_SALT" + "&" + game.getToken()).getBytes(), Base64.NO_WRAP) + "_" + game.getGameId();
            // Stays null if encryption throws, and then the URL ends in "key=null".
            String result = null;
            try {
                result = DesCipher.encrypt(desKey, des);
            } catch (Exception e1) {
                e1.printStackTrace();
            }

            String url = game.getUrl();
            String finalUrl;
            // Example: a URL that already contains "?" gets "&key=…" appended; one without gets
            // "?key=…".
            if (url.contains("?")) {
                finalUrl = url + "&key=" + result;
            } else {
                finalUrl = url + "?key=" + result;
            }

            Intent intent = new Intent();
            // openMode 1 replaces the plain intent with a WebActivity intent carrying title, URL,
            // game id and orientation extras; any other mode views the URL with ACTION_VIEW.
            if (game.getOpenMode() == 1) {
                intent = new Intent(activity, WebActivity.class);
                intent.putExtra("web_type", "web_ad");
                intent.putExtra("web_game_id", game.getGameId());
                intent.putExtra("web_title", game.getGameName());
                intent.putExtra("web_url", finalUrl);
                intent.putExtra("web_orientation", game.getOrientation());
            } else {
                Uri uri = Uri.parse(finalUrl);
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(uri);
            }
            activity.startActivity(intent);
        }
    }
}
