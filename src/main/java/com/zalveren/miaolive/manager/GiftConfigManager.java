/*
 * Fetches the app configuration from the server and keeps the gift list, the home tabs and two
 * on-disk gift caches in step with it. fetchAppConfig posts the app code to /about/AppConfig and,
 * on response code 100, passes the parsed AppConfig to updateGifts and then updateBigGift.
 * updateGifts reloads the gift and tab lists and downloads each gift icon on a new thread.
 * updateBigGift downloads a config file and zipped resources into a second folder and unzips them.
 * Each side saves its version in preferences only after its downloads succeed, and getInstance
 * must run first because it sets the static context that every folder and preference lookup uses.
 */
package com.zalveren.miaolive.manager;

import android.content.Context;

import com.zalveren.miaolive.AppHolder;
import com.zalveren.miaolive.model.AppConfig;
import com.zalveren.miaolive.model.BigGiftConfig;
import com.zalveren.miaolive.net.ServerHost;
import com.zalveren.miaolive.model.Gift;
import com.zalveren.miaolive.model.HomeTab;
import com.zalveren.miaolive.model.Response;
import com.zalveren.miaolive.net.ApiService;
import com.zalveren.miaolive.net.JsonResponseParser;
import com.zalveren.miaolive.net.ParsedCallback;
import com.zalveren.miaolive.util.AppUtils;
import com.zalveren.miaolive.util.FileUtils;
import com.zalveren.miaolive.util.GsonUtils;
import com.zalveren.miaolive.util.IoUtils;
import com.zalveren.miaolive.util.PreferenceUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 礼物管理器， 负责请求礼物配置及礼物资源
 */
public class GiftConfigManager {
    /**
     * Replaced as a whole by the gift-list callback when the response has giftList; read by the
     * icon thread, getGifts, getGiftById and getTabGiftMap.
     */
    private List<Gift> gifts;
    private List<HomeTab> homeTabs;
    /**
     * Written by the icon download thread and read by fetchAppConfig on another thread, hence
     * volatile; zero means no icon update has completed yet.
     */
    private volatile long lastUpdateTime;
    /**
     * Static and set only by getInstance; every folder and preference call in this class depends
     * on it.
     */
    private static Context appContext;

    private static GiftConfigManager instance = null;

    public GiftConfigManager() {
        gifts = new ArrayList<>();
        homeTabs = new ArrayList<>();
        lastUpdateTime = 0;
    }

    /**
     * Creates the instance when none exists and keeps the application context rather than the
     * passed one, so no activity is held by the static field.
     */
    public static GiftConfigManager getInstance(Context context) {
        if (instance == null) {
            synchronized (GiftConfigManager.class) {
                instance = new GiftConfigManager();
                appContext = context.getApplicationContext();
            }
        }

        return instance;
    }

    public void fetchAppConfig() {
        File file = new File(getBigGiftDir());
        // Treated as missing when the icon folder has no non-empty file, or the big-gift folder is
        // absent or reports zero length.
        boolean isFileCorrupted = countDownloadedGifts() == 0 || !file.exists() || file.length() <= 0;
        // True while under 300 seconds have passed since the last completed icon update; elapsed
        // milliseconds are divided by 1000 with truncation, so 299,999 ms still counts as inside
        // the window.
        boolean fetchNeeded = (System.currentTimeMillis() - lastUpdateTime)/1000 < 300;
        // The request goes out once 300 s or more have passed, or when files look missing; with
        // lastUpdateTime at 0, as at start or after resetVersions, elapsed is the whole clock
        // value and the request is always sent.
        if (!fetchNeeded || isFileCorrupted) {
            HashMap<String, String> params = new HashMap<>();
            // Homepage mode reports a fixed package constant instead of this app's own package
            // name.
            if (AppHolder.getInstance().isHomepageMode) {
                params.put("appcode", AppUtils.homepagePackage);
            } else {
                params.put("appcode", AppHolder.getInstance().getPackageName());
            }

            ApiService.getInstance().postForm(params, "/about/AppConfig", new ParsedCallback<Response>(new JsonResponseParser()) {
                @Override
                public void onSuccess(Response response) {
                    // Any code other than 100 is ignored, leaving the current lists and files in
                    // place.
                    if (response.getCode() == 100) {

                        AppConfig appConfig = GsonUtils.fromJson2(response.getData(), AppConfig.class);

                        // Both updates run in turn, and each decides from its own stored version
                        // whether to do any work.
                        updateGifts(appConfig);
                        updateBigGift(appConfig);

                    }
                }
            });
        }
    }

    private void updateGifts(final AppConfig appConfig) {
        final String giftDir = getGiftDir();
        File file = new File(giftDir);
        final boolean isGiftIconsExist = file.exists() && file.length() > 0;
        final int currentVer = PreferenceUtil.getInt(appContext, "gift_version", 0);
        int newVer = appConfig.getGiftVer();
        // Skips the list request only when the server version is not newer, the icon folder exists
        // with length, and both lists are filled; an empty gift or tab list forces a reload even
        // at the same version.
        if (newVer <= currentVer && isGiftIconsExist && gifts.size() != 0 && homeTabs.size() != 0) return;

        final Map<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("type", "3");
        final int finalNewVer = newVer;
        ApiService.getInstance().postForm(paramMap, "/living/getGiftList", new ParsedCallback<Response>(new JsonResponseParser()) {
            @Override
            public void onSuccess(Response response) {
                if (response.getCode() != 100) return;
                try {
                    JSONObject json = new JSONObject(response.getData());
                    // A missing key leaves that list as it was, so a response without tabList
                    // keeps the old tabs.
                    if (json.has("giftList")) {
                        gifts = GsonUtils.fromJsonArray(json.getString("giftList"), Gift[].class);
                    }

                    if (json.has("tabList")) {
                        homeTabs = GsonUtils.fromJsonArray(json.getString("tabList"), HomeTab[].class);
                    }

                    // Lists are refreshed on every successful call, but icons are downloaded only
                    // for a newer version or a missing icon folder.
                    if (finalNewVer > currentVer || !isGiftIconsExist) {
                        new Thread() {
                            @Override
                            public void run() {
                                // Each icon is saved as giftId.png, the same name getGiftIconPath
                                // builds; a failed download is not retried inside this loop.
                                for (Gift gift : gifts) {
                                    String url = gift.getIcon();
                                    //下载礼物图片到本地
                                    downloadFile(url, giftDir + "/" + gift.getGiftId() + ".png");
                                }
                                // Counts every non-empty file in the folder, not only the current
                                // gift ids. Example: 20 gifts with 19 saved gives 19 < 20, so
                                // neither the time nor the version is saved and a later fetch
                                // downloads again.
                                if (countDownloadedGifts() >= gifts.size()) {
                                    lastUpdateTime = System.currentTimeMillis();
                                    PreferenceUtil.putInt(appContext, "gift_version", finalNewVer);
                                }
                            }
                        }.start();
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void updateBigGift(final AppConfig appConfig) {
        final String giftDir = getBigGiftDir();
        File file = new File(giftDir);
        boolean isBigGiftExist = file.exists() && file.length() > 0;
        final int currentVer = PreferenceUtil.getInt(appContext, "big_gift_version", 0);
        // A version no newer than the stored one, with the folder present, means there is nothing
        // to do.
        if (appConfig.getBigGift().getVersion() <= currentVer && isBigGiftExist) return;
        // The new version is saved only after every download succeeds, so a failed one is tried
        // again on the next fetch.
        if (file.exists() || file.mkdirs()) {

            new Thread() {
                @Override
                public void run() {
                    String giftDir = getBigGiftDir();
                    // allDone starts from the config download alone, so a malformed config URL or
                    // a failed download keeps the version unsaved even if every archive succeeds.
                    boolean allDone = false;

                    BigGiftConfig bigGiftConfig = appConfig.getBigGift();
                    // The version goes on the download URL as a query string, while the saved name
                    // comes from the config URL's last path segment: a config at .../conf.json
                    // with version 7 is fetched as .../conf.json?7 and saved as conf.json.
                    String url = bigGiftConfig.getConfig() + "?" + bigGiftConfig.getVersion();

                    try {

                        URL url2 = new URL(bigGiftConfig.getConfig());
                        String fileName = new File(url2.getFile()).getName();
                        allDone = downloadFile(url, giftDir + "/" + fileName);
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    }

                    for (String fileName : bigGiftConfig.getGiftRange()) {
                        String path = giftDir + "/" + fileName;
                        File file = new File(path);
                        // Names whose canonical path lands outside the folder, such as ones
                        // containing "..", are skipped without changing allDone.
                        if (!isInsideDir(new File(giftDir), file)) {
                            continue;
                        }
                        // An archive already on disk is neither downloaded nor unzipped again, and
                        // it counts as done.
                        if (!file.exists()) {
                            String url2 = bigGiftConfig.getPath() + fileName;
                            //下载礼物资源到本地并解压
                            if (downloadFile(url2, path)) {
                                // Extracts into the same folder; the zip itself stays there, which
                                // is what the exists check above finds on the next run.
                                FileUtils.unzip(path, giftDir + "/");
                            } else {
                                allDone = false;
                            }
                        }
                    }
                    if (allDone) {
                        PreferenceUtil.putInt(appContext, "big_gift_version", bigGiftConfig.getVersion());
                    }
                }
            }.start();
        }
    }

    /**
     * Compares canonical paths, so "..", "." and symbolic links are resolved before deciding
     * whether file lies under dir.
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            String base = dir.getCanonicalPath();
            // The trailing separator stops a sibling with the same prefix from matching: base
            // /cache/big_gift/ is not a prefix of /cache/big_gift2/a.
            if (!base.endsWith(File.separator)) {
                base = base + File.separator;
            }
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            // A path that can't be resolved counts as outside.
            return false;
        }
    }

    /**
     * Returns true only when the server answers 200 and IoUtils.writeFile reports success; the URL
     * first passes through ServerHost.resolve.
     */
    private boolean downloadFile(String aUrl, String fileName) {
        InputStream inputStream = null;
        boolean downloadSuccess = false;
        HttpURLConnection httpConn = null;
        try {
            final URL url = new URL(ServerHost.resolve(aUrl));
            httpConn = (HttpURLConnection) url.openConnection();
            httpConn.setConnectTimeout(3000);
            httpConn.setRequestMethod("GET");
            int responseCode = httpConn.getResponseCode();

            // Any other status returns false without writing; malformed URLs and I/O errors are
            // logged and also return false.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                inputStream = httpConn.getInputStream();
                downloadSuccess = IoUtils.writeFile(inputStream, fileName);
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Runs on every path, so the stream and the connection are released even after a
            // failure.
            IoUtils.closeQuietly(inputStream);
            if (httpConn != null) {
                httpConn.disconnect();
            }
        }
        return downloadSuccess;
    }

    public List<HomeTab> getHomeTabs() {
        return homeTabs;
    }

    public LinkedHashMap<HomeTab, List<Gift>> getTabGiftMap() {
        return groupGiftsByTab(homeTabs, gifts);
    }

    /**
     * Returns null when either list is null; otherwise every tab appears as a key in list order,
     * including tabs that end up with no gifts.
     */
    public static LinkedHashMap<HomeTab, List<Gift>> groupGiftsByTab(List<HomeTab> tabs, List<Gift> gifts) {
        if (tabs == null || gifts == null) return null;
        LinkedHashMap<HomeTab, List<Gift>> tabGiftMap = new LinkedHashMap<>();
        if (tabGiftMap.size() < tabs.size()) {
            for (HomeTab tab : tabs) {
                tabGiftMap.put(tab, new ArrayList<Gift>()); // placeholder, preserve insertion order
            }
        }

        for (Gift gift: gifts){

            for (HomeTab tab : tabs) {
                // Each gift goes to the first tab with an equal tabid, and gifts matching no tab
                // are left out. Example: tabs A(1), B(2) and gifts g1(2), g2(9) give {A: [], B:
                // [g1]}.
                if (gift.getTabid() == tab.getTabid()) {
                    tabGiftMap.get(tab).add(gift);
                    break;
                }
            }
        }

        return tabGiftMap;
    }

    /**
     * Zeroing both stored versions makes any server version above zero count as newer, and zeroing
     * the time makes the following fetchAppConfig send its request.
     */
    public void resetVersions() {
        lastUpdateTime = 0;
        PreferenceUtil.putInt(appContext, "gift_version", 0);
        PreferenceUtil.putInt(appContext, "big_gift_version", 0);
        fetchAppConfig();
    }

    public List<Gift> getGifts() {
        return gifts;
    }

    public String getGiftIconPath(int giftId) {
        return getGiftDir() + "/" + giftId + ".png";
    }

    /**
     * Returns 0 when the folder is missing, reports zero length or can't be listed; subdirectories
     * and empty files are never counted.
     */
    private int countDownloadedGifts() {
        int count = 0;
        File file = new File(getGiftDir());
        if (file.exists() && file.length() != 0) {
            File[] files = file.listFiles();
            if (files != null && files.length != 0)
                for (File f : files) {
                    if (!f.isDirectory() && f.length() > 0) count++;
                }
        }
        return count;
    }

    /**
     * Linear scan returning the first match, or null when no gift has that id.
     */
    public Gift getGiftById(int giftId) {
        Gift currentGift = null;
        for (Gift gift: gifts) {
            if (gift.getGiftId() == giftId) {
                currentGift = gift;
                break;
            }
        }
        return currentGift;
    }

    /**
     * Both folders sit under the disk cache folder from FileUtils and are recomputed on each call
     * from the static context.
     */
    private String getGiftDir() {
        return FileUtils.getDiskCacheDir(appContext, "gift").getAbsolutePath();
    }

    public String getBigGiftDir() {
        return FileUtils.getDiskCacheDir(appContext, "big_gift").getAbsolutePath();
    }
}
