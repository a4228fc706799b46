/*
 * Lazily created singleton that holds the server's app config. loadConfig posts an app code to
 * /about/AppConfig: the homepage package in homepage mode, otherwise this app's package name. On
 * code 100 it parses the data into an AppConfig and indexes the live-config entries by id in a
 * SparseArray. getSwitchValue and isSwitchOn read that array, so until a successful response every
 * switch reads "0", except GIFT_NUM, which gets its default list.
 */
package com.zalveren.miaolive.manager;

import android.util.SparseArray;

import com.zalveren.miaolive.AppHolder;
import com.zalveren.miaolive.model.AppConfig;
import com.zalveren.miaolive.model.BaseConfig;
import com.zalveren.miaolive.model.Game;
import com.zalveren.miaolive.model.Response;
import com.zalveren.miaolive.model.SwitchId;
import com.zalveren.miaolive.net.ApiService;
import com.zalveren.miaolive.net.JsonResponseParser;
import com.zalveren.miaolive.net.ParsedCallback;
import com.zalveren.miaolive.util.AppUtils;
import com.zalveren.miaolive.util.GsonUtils;

import java.util.HashMap;
import java.util.List;

public class AppConfigManager {

    private static AppConfigManager instance;

    private AppConfig config;

    private SparseArray<BaseConfig> switches;

    public static AppConfigManager getInstance(){
        if(instance == null) {
            synchronized (AppConfigManager.class) {
                if (instance == null) {
                    instance = new AppConfigManager();
                }
            }
        }
        return instance;
    }


    public void loadConfig(){
        // The array is replaced before the request is sent, so switches from an earlier load are
        // gone and reads fall back to defaults until the response arrives; a non-100 response
        // leaves it empty.
        switches = new SparseArray<>();

        HashMap<String, String> map = new HashMap<>();
        if (AppHolder.getInstance().isHomepageMode) {
            map.put("appcode", AppUtils.homepagePackage);
        } else {
            map.put("appcode", AppHolder.getInstance().getPackageName());
        }

        ApiService.getInstance().postForm(map, "/about/AppConfig", new ParsedCallback<Response>(new JsonResponseParser()) {
            @Override
            public void onSuccess(Response response) {
                if (response.getCode() == 100) {

                    config = GsonUtils.fromJson2(response.getData(), AppConfig.class);
                    List<BaseConfig> list = config.getLiveConfig();
                    if(list != null && list.size() > 0) {
                        for (BaseConfig swi : list) {
                            // Entries are keyed by id, so when two entries share an id the later
                            // one overwrites the earlier.
                            switches.put(swi.getId(), swi);
                        }
                    }

                } else {
                    config = null;
                }
            }
        });
    }

    public List<Game> getGameCenter(){
        // Returns null before any successful load and after a response whose code is not 100.
        return config != null ? config.getGameCenter() : null;
    }

    public String getSwitchValue(SwitchId switchId){
        // Starts at "0" so that, while the array is null or empty, every switch reads as off.
        String data = "0";
        if(switches != null && switches.size() > 0){
            BaseConfig item = switches.get(switchId.id());
            // a switch missing from the server config reads as off
            data = item != null ? item.getData() : null;
        }

        // Example: if GIFT_NUM is absent from the config or set to "0", the value becomes the
        // fixed list "1,9,99,199,520,999,9999".
        if ((data == null || data.equals("0")) && switchId == SwitchId.GIFT_NUM) {
            data = "1,9,99,199,520,999,9999";
        }

        // A null reaches here only when the array has entries but this id is missing or its data
        // is null; it is reported as "0".
        return data != null ? data : "0";
    }

    public boolean isSwitchOn(SwitchId switchId){
        // Any value other than exactly "0" counts as on, for example "1" or the gift-number list.
        return !"0".equals(getSwitchValue(switchId));
    }
}
