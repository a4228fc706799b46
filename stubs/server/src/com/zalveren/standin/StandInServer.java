/*
 * Serves HTTP on the loopback interface with a pool of four threads, decoding each exchange into a
 * request with a lower-cased path and case-insensitive parameters taken from the query, a
 * multipart body, AES-encrypted JSON tried under each key the shared StandInState gives, plain
 * JSON or a form. The request is routed by path to a handler that reads and changes that state and
 * answers a {code, msg, data} JSON object (100 success, 106 empty, 101 failure, 103 on the payment
 * paths), an HTML page, a fixed PNG or a generated zip. Lists are cut into pages of ten. Head
 * pictures uploaded are kept in memory and served back on their /pic/ paths ahead of every other
 * route. Any exception while decoding or routing turns into a 101 answer. start records the new
 * server as current and sets the ServerHost property to its URL, and stop clears both only while
 * that server is still the current one.
 */
package com.zalveren.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.zalveren.miaolive.crypto.AesCipher;
import com.zalveren.miaolive.crypto.SignUtil;
import com.zalveren.miaolive.net.ServerHost;
import com.zalveren.standin.StandInState.Room;
import com.zalveren.standin.StandInState.User;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The stand-in for every HTTP server the app calls (api, liveapi, files, pages, games, share,
 * billing and payment hosts), on the loopback interface. Requests are decoded as the app encodes
 * them: AES-encrypted Gson JSON (ApiClient.sendRequest), query strings (sendGet, postForm) and
 * multipart uploads. Answers are {code, msg, data} with 100 for success and
 * 106 for an empty result, computed from {@link StandInState}. Pay and billing paths answer
 * unpaid.
 *
 * <p>Run: {@code java ... com.zalveren.standin.StandInServer [port] [seed.json]}; in-process:
 * {@code StandInServer.start(0)}, which also sets the "miaolive.host" property to its URL.
 */
public class StandInServer {

    public static final int OK = 100;
    public static final int EMPTY = 106;
    public static final int FAIL = 101;
    public static final int UNPAID = 103;
    private static final int PAGE_SIZE = 10;
    private static final String SIGN_SALT = "SIGN_SALT_PLACEHOLDER";
    private static final String GAME_SALT = "YOUR_SIGN_SALT";
    private static final String CHECK_SALT = "YOUR_CHECK_SALT";
    private static final byte[] PNG = java.util.Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg==");

    private static StandInServer current;

    private final HttpServer server;
    private final ExecutorService executor;
    private final StandInState state;
    private final String baseUrl;
    /** Head pictures uploaded, by the /pic/ path of the URLs answered for them. */
    private final Map<String, byte[]> uploads = new ConcurrentHashMap<>();

    private StandInServer(int port, StandInState state) throws IOException {
        this.state = state;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newFixedThreadPool(4);
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
        baseUrl = "http://localhost:" + server.getAddress().getPort();
    }

    /** Starts on the port (0 for a free one) with the default seed and points the app at it. */
    public static synchronized StandInServer start(int port) throws Exception {
        return start(port, null);
    }

    public static synchronized StandInServer start(int port, Path seedFile) throws Exception {
        StandInServer server = new StandInServer(port, StandInState.load(seedFile));
        System.setProperty(ServerHost.PROPERTY, server.baseUrl);
        current = server;
        return server;
    }

    /** The server started last, for the socket stand-in to reach the same state. */
    public static synchronized StandInServer current() {
        return current;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public StandInState getState() {
        return state;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
        synchronized (StandInServer.class) {
            if (current == this) {
                current = null;
                System.clearProperty(ServerHost.PROPERTY);
            }
        }
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        StandInServer server = start(port, args.length > 1 ? Path.of(args[1]) : null);
        System.out.println("Stand-in server at " + server.getBaseUrl());
    }

    // ---- request plumbing

    /** One decoded request: its lower-case path and its parameters, names matched ignoring case. */
    private static class Req {
        String path;
        String method;
        final Map<String, String> params = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        final Map<String, byte[]> files = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

        String s(String name) {
            String v = params.get(name);
            return v == null ? "" : v;
        }

        double d(String name) {
            try {
                return Double.parseDouble(s(name).trim());
            } catch (NumberFormatException e) {
                return Double.NaN;
            }
        }

        int i(String name) {
            try {
                return (int) Double.parseDouble(s(name).trim());
            } catch (NumberFormatException e) {
                return 0;
            }
        }
    }

    private static class Answer {
        final int status;
        final String type;
        final byte[] body;

        Answer(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        Answer answer;
        try {
            answer = route(decode(exchange));
        } catch (Exception e) {
            e.printStackTrace();
            answer = json(FAIL, "server error: " + e, null);
        }
        exchange.getResponseHeaders().set("Content-Type", answer.type);
        exchange.sendResponseHeaders(answer.status, answer.body.length == 0 ? -1 : answer.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer.body);
        }
    }

    private Req decode(HttpExchange exchange) throws IOException {
        Req req = new Req();
        req.method = exchange.getRequestMethod();
        req.path = exchange.getRequestURI().getPath().toLowerCase();
        // ApiClient.buildQuery encodes each value with Uri.encode: a '+' there is a plus, not a space.
        String query = exchange.getRequestURI().getRawQuery();
        parseForm(query == null ? null : query.replace("+", "%2B"), req.params);
        byte[] body = readAll(exchange.getRequestBody());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (body.length == 0)
            return req;
        if (type != null && type.startsWith("multipart/")) {
            parseMultipart(body, type.substring(type.indexOf("boundary=") + 9), req);
        } else if (!decryptJson(body, req)) {
            String text = new String(body, StandardCharsets.UTF_8).trim();
            if (text.startsWith("{"))
                flatten(JsonParser.parseString(text).getAsJsonObject(), req);
            else
                parseForm(text, req.params);
        }
        return req;
    }

    /** ApiClient.sendRequest bodies: AES of Gson JSON under the default key or a web token. */
    private boolean decryptJson(byte[] body, Req req) {
        if (body.length % 16 != 0)
            return false;
        for (String key : state.requestKeys()) {
            try {
                String text = AesCipher.getInstance().decrypt(key.getBytes(StandardCharsets.UTF_8), body);
                JsonElement json = JsonParser.parseString(text);
                if (json.isJsonObject()) {
                    flatten(json.getAsJsonObject(), req);
                    return true;
                }
            } catch (Exception ignored) {
                // not this key
            }
        }
        return false;
    }

    private static void flatten(JsonObject json, Req req) {
        for (Map.Entry<String, JsonElement> e : json.entrySet())
            req.params.put(e.getKey(), e.getValue().isJsonPrimitive()
                    ? e.getValue().getAsString() : e.getValue().toString());
    }

    private static void parseForm(String text, Map<String, String> into) {
        if (text == null || text.isEmpty())
            return;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private static void parseMultipart(byte[] body, String boundary, Req req) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + boundary)) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0)
                continue;
            String headers = part.substring(0, headerEnd);
            String content = part.substring(headerEnd + 4);
            if (content.endsWith("\r\n"))
                content = content.substring(0, content.length() - 2);
            int n = headers.indexOf("name=\"");
            if (n < 0)
                continue;
            String name = headers.substring(n + 6, headers.indexOf('"', n + 6));
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            if (headers.contains("filename=\""))
                req.files.put(name, bytes);
            else
                req.params.put(name, new String(bytes, StandardCharsets.UTF_8));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1)
            out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static Answer json(int code, String msg, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        if (data != null)
            o.add("data", data);
        else
            o.addProperty("data", "");
        return raw(o.toString());
    }

    private static Answer ok(JsonElement data) {
        return json(OK, "success", data);
    }

    private static Answer raw(String json) {
        return new Answer(200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    private static Answer html(String title, String body) {
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title)
                + "</title></head><body><h1>" + esc(title) + "</h1>" + body + "</body></html>";
        return new Answer(200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ---- routes

    private Answer route(Req r) throws Exception {
        String p = r.path;
        if (uploads.containsKey(p))
            return new Answer(200, "application/octet-stream", uploads.get(p));
        if (p.startsWith("/pic/") || p.startsWith("/gift/"))
            return new Answer(200, "image/png", PNG);
        if (p.startsWith("/biggift/"))
            return bigGiftFile(p.substring("/biggift/".length()));
        if (p.startsWith("/pay/create") || p.equals("/pay/googlepaynotifynew.aspx") || p.equals("/getgooglepublickey.aspx"))
            return json(UNPAID, "unpaid: the payment service is not available", null);
        if (p.equals("/pay/getrechargelist"))
            return state.user(r.i("useridx")) == null ? json(FAIL, "unknown user", null) : ok(state.recharges());
        switch (p) {
            // account
            case "/account/mobilegeetest": return geetest();
            case "/account/geetestpage": return geetestPage(r);
            case "/account/checkmobile": return checkMobile(r);
            case "/account/verifysmscode":
                return state.checkSmsCode(r.s("tel"), r.s("smsCode")) ? ok(null) : json(104, "wrong verification code", null);
            case "/account/registerphone": return registerPhone(r);
            case "/account/bindmobile": return bindMobile(r);
            case "/account/bindmobilecheckquestion": return checkQuestion(r);
            case "/account/chenlonglogin": return accountLogin(r);
            case "/account/sinaweibologin": return thirdLogin(r, "wb", r.s("uid"), r.s("uid"));
            case "/account/weixinlogin": return thirdLogin(r, "wx", r.s("code"), r.s("code"));
            case "/account/qqlogin": return thirdLogin(r, "qq", r.s("openid"), r.s("openid"));
            case "/account/facebook": return thirdLogin(r, "fb", r.s("access_code"), r.s("access_code"));
            case "/account/google": return thirdLogin(r, "google", r.s("access_code"), r.s("access_code"));
            case "/account/twitter":
                return thirdLogin(r, "tw", r.s("token"), "twitter" + r.s("token") + "|" + r.s("screen_name"));
            // rooms and lists
            case "/room/gethottab": return ok(obj("tabList", state.tabs()));
            case "/room/getrecanchor": return recAnchors(r);
            case "/room/gethotlive_v2": return hotLive(r, false);
            case "/room/getsamecity": return hotLive(r, true);
            case "/room/getnewroomonline": return latest(r);
            case "/room/gethotcity": return ok(state.hotCities());
            case "/room/searchbyposition": return searchByPosition(r);
            case "/room/getmyliveroom": return myLiveRoom(r);
            case "/room/getmyroommanager": return roomManagers(r);
            case "/room/getonlineuserinfo": return onlineUserInfo(r);
            case "/room/getpayadviceroom": return payAdviceRooms();
            case "/living/gethotlistads": return state.ads().size() == 0 ? json(EMPTY, "no ads", null) : ok(state.ads());
            case "/living/getad": return state.banners(r.i("tabid")).size() == 0 ? json(EMPTY, "no ads", null) : ok(state.banners(r.i("tabid")));
            case "/living/getgiftlist": return ok(obj("giftList", state.gifts(), "tabList", state.giftTabs()));
            case "/living/checkroomexist": return checkRoom(r);
            case "/about/appconfig": return appConfig();
            case "/about/officialinfo": return ok(obj("contact", state.contacts()));
            case "/static/getcity.txt": return raw(state.cities().toString());
            // fans and users
            case "/fans/getmyonlinefriendslist": return onlineFriends(r);
            case "/fans/getmyfanslist": return fansList(r, true);
            case "/fans/getmyallfriendslist": return fansList(r, false);
            case "/fans/setfollowing": return setFollowing(r);
            case "/fans/getroomsalelist": return roomSaleList(r);
            case "/userinfo/searchuser": return searchUser(r);
            case "/userinfo/getuserinfo": return userInfo(r);
            case "/userinfo/myward": return myWard(r);
            case "/userinfo/upload": return uploadHead(r);
            case "/passport/humanauth": return humanAuth(r);
            case "/passport/zhimaauth": return zhimaAuth(r);
            case "/passport/zhimaverifysign": return json(FAIL, "Zhima verification did not pass", null);
            case "/share/index": return shareInfo(r);
            case "/gamecenter/getgameinfo": return gameInfo(r);
            // reports
            case "/tp/setvippromo.aspx":
                return signed(r, "hmac", r.s("idx") + r.s("content"), "setVipPromo");
            case "/promo/promo_userinfo.aspx":
            case "/promo/promo_activate.aspx":
            case "/promo/promo_livelongerstay.aspx":
            case "/promo/promo_sharerecord.aspx":
            case "/stati/adspotsclick.aspx":
                return signed(r, "", r.s("useridx"), p.substring(p.lastIndexOf('/') + 1));
            case "/promo/mobvistareturn.aspx":
                return signed(r, "", r.s("machinecode"), "MobvistaReturn");
            default:
                Answer page = page(r);
                return page != null ? page : new Answer(404, "text/plain", ("no stand-in for " + p).getBytes(StandardCharsets.UTF_8));
        }
    }

    // ---- JSON items

    private static JsonObject obj(Object... pairs) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) {
            Object v = pairs[i + 1];
            String k = (String) pairs[i];
            if (v instanceof JsonElement)
                o.add(k, (JsonElement) v);
            else if (v instanceof Number)
                o.addProperty(k, (Number) v);
            else if (v instanceof Boolean)
                o.addProperty(k, (Boolean) v);
            else
                o.addProperty(k, v == null ? "" : v.toString());
        }
        return o;
    }

    /** The picture of a user's nation flag (none without a nation). */
    static String flag(User u) {
        return u.nation.isEmpty() ? "" : "http://files.example/pic/flag_" + u.nation + ".png";
    }

    /** The stream of a room's anchor. */
    static String flv(Room room) {
        return "rtmp://stream.example/live/" + room.roomId;
    }

    /**
     * A user or anchor as the list models read it: the Follow/Fans/Online JSON names (useridx,
     * myname, bigpic, roomid, ...) together with the getter-style names of the other list models
     * (userIdx, nickname, photo, roomId, ...).
     */
    private JsonObject userItem(User u) {
        Room room = u.room;
        int roomId = room == null ? 0 : room.roomId;
        int serverId = room == null ? 0 : room.serverId;
        JsonObject o = obj("useridx", u.idx, "userIdx", u.idx, "idx", u.idx, "userId", u.uid,
                "myname", u.nickname, "nickname", u.nickname, "nickName", u.nickname, "anchorName", u.nickname,
                "name", u.nickname, "bigpic", u.bigPic, "bigPic", u.bigPic, "smallpic", u.smallPic,
                "smallPic", u.smallPic, "photo", u.smallPic, "roomid", roomId, "roomId", roomId,
                "serverid", serverId, "serverId", serverId, "allnum", room == null ? 0 : room.audience.size(),
                "totalNum", room == null ? 0 : room.audience.size(), "starlevel", u.starLevel, "starLevel", u.starLevel,
                "signatures", u.sign, "sign", u.sign, "gender", u.gender, "sex", u.gender, "level", u.level,
                "grade", u.grade, "gradeLevel", u.grade, "nation", u.nation, "nationFlag", flag(u),
                "flv", room == null ? "" : flv(room), "gps", room == null ? "" : room.city,
                "position", room == null ? "" : room.city, "isLive", room != null && room.live ? 1 : 0,
                "fansnum", state.fans(u.idx).size(), "friendnum", state.following(u.idx).size(),
                "sendgift", u.consume, "catfood", u.catFood);
        return o;
    }

    private static JsonObject page(List<JsonObject> all, int page, String countName) {
        int totalPage = (all.size() + PAGE_SIZE - 1) / PAGE_SIZE;
        int from = Math.max(0, (Math.max(page, 1) - 1) * PAGE_SIZE);
        JsonArray list = new JsonArray();
        for (int i = from; i < Math.min(all.size(), from + PAGE_SIZE); i++)
            list.add(all.get(i));
        return obj("list", list, "totalPage", totalPage, "counts", totalPage, "totalNum", all.size(), countName, all.size());
    }

    private static Answer paged(List<JsonObject> all, int page) {
        JsonObject data = page(all, page, "total");
        return data.getAsJsonArray("list").size() == 0 ? json(EMPTY, "no more data", data) : ok(data);
    }

    private List<User> liveAnchors() {
        List<User> list = new ArrayList<>();
        for (User u : state.users())
            if (u.room != null && u.room.live)
                list.add(u);
        list.sort(Comparator.comparingInt((User u) -> -u.room.audience.size()).thenComparingInt(u -> u.idx));
        return list;
    }

    // ---- account handlers

    private Answer geetest() {
        JsonObject o = obj("success", 1, "gt", "standin-gt", "challenge", state.newChallenge());
        return raw(o.toString());
    }

    private Answer geetestPage(Req r) {
        String challenge = r.s("challenge");
        JsonObject result = obj("geetest_challenge", challenge, "geetest_validate", StandInState.validateOf(challenge),
                "geetest_seccode", StandInState.validateOf(challenge) + "|jordan");
        String call = "JSInterface.gtCallBack('1', '" + result.toString().replace("\"", "\\\"").replace("'", "\\'") + "', '')";
        return html("Security check", "<p>Captcha " + esc(r.s("gt")) + " for challenge " + esc(challenge)
                + "</p><button id=\"verify\" onclick=\"" + esc(call) + "\">Verify</button>");
    }

    private Answer checkMobile(Req r) {
        if (!state.checkCaptcha(r.s("challenge"), r.s("validate")))
            return json(FAIL, "security check failed", null);
        String tel = r.s("tel");
        User owner = state.userByPhone(tel);
        if (r.i("sendType") == 1 && owner != null)
            return json(FAIL, "this phone number is already registered", null);
        if (r.i("sendType") == 2) {
            User user = state.user(r.i("userIdx"));
            if (user == null)
                return json(FAIL, "unknown user", null);
            if (owner != null && owner != user)
                return json(FAIL, "this phone number is bound to another account", null);
            state.sendSmsCode(tel);
            if (!user.questions.isEmpty())
                return json(117, "answer the security questions",
                        obj("one", user.questions.get(0).get(0), "two", question(user, 1), "three", question(user, 2)));
            return ok(null);
        }
        state.sendSmsCode(tel);
        return ok(null);
    }

    private static String question(User user, int i) {
        return user.questions.size() > i ? user.questions.get(i).get(0) : "";
    }

    private Answer checkQuestion(Req r) {
        User user = state.user(r.i("userIdx"));
        if (user == null)
            return json(FAIL, "unknown user", null);
        for (int i = 0; i < user.questions.size(); i++)
            if (!user.questions.get(i).get(1).equalsIgnoreCase(r.s("answer" + (i + 1)).trim()))
                return json(FAIL, "the answers do not match", null);
        return ok(null);
    }

    private Answer registerPhone(Req r) {
        String tel = r.s("tel");
        if (!state.checkSmsCode(tel, r.s("smsCode")))
            return json(104, "wrong verification code", null);
        if (state.userByPhone(tel) != null)
            return json(FAIL, "this phone number is already registered", null);
        if (r.s("pwd").isEmpty() || r.s("nickName").isEmpty())
            return json(FAIL, "password and nickname are required", null);
        User user = state.register(tel, r.s("pwd"), r.s("nickName"), r.i("gender"));
        return ok(obj("idx", user.idx, "userIdx", user.idx, "userId", user.uid, "password", state.issueLoginToken(user.idx)));
    }

    private Answer bindMobile(Req r) {
        User user = state.user(r.i("userIdx"));
        if (user == null)
            return json(FAIL, "unknown user", null);
        if (!state.checkSmsCode(r.s("phone"), r.s("verify")))
            return json(104, "wrong verification code", null);
        user.phone = r.s("phone");
        return ok(null);
    }

    private Answer accountLogin(Req r) {
        String uid = r.s("uid");
        if (!SignUtil.sign(uid + "&sign.example").equalsIgnoreCase(r.s("secretkey")))
            return json(FAIL, "bad request signature", null);
        User user = state.checkSignedPassword(uid, r.s("pwd"));
        if (user == null)
            return json(FAIL, "wrong account or password", null);
        return ok(obj("idx", user.idx, "token", state.issueLoginToken(user.idx), "ret", 0));
    }

    private Answer thirdLogin(Req r, String platform, String openId, String signed) {
        boolean signedOk = SignUtil.sign(signed + "&live.example").equalsIgnoreCase(r.s("key"))
                || SignUtil.sign(signed + "&sign.example").equalsIgnoreCase(r.s("key"));
        if (!signedOk || openId.isEmpty())
            return json(FAIL, "bad request signature", null);
        boolean[] created = new boolean[1];
        User user = state.thirdPartyUser(platform, openId, r.s("screen_name"), created);
        return ok(obj("idx", user.idx, "token", state.issueLoginToken(user.idx), "ret", created[0] ? 1 : 0));
    }

    // ---- rooms and lists

    private Answer recAnchors(Req r) {
        JsonArray list = new JsonArray();
        for (User u : liveAnchors())
            if (r.s("sex").isEmpty() || r.i("sex") == u.gender || r.i("sex") > 1)
                list.add(userItem(u));
        return list.size() == 0 ? json(EMPTY, "no anchors", null) : ok(list);
    }

    private Answer hotLive(Req r, boolean sameCity) {
        int tab = r.i("type");
        double lon = r.d("lon");
        double lat = r.d("lat");
        List<User> anchors = liveAnchors();
        if (sameCity)
            anchors.sort(Comparator.comparingDouble(u -> distance(u.room, lon, lat)));
        List<JsonObject> items = new ArrayList<>();
        for (User u : anchors) {
            if (!sameCity && tab != 0 && !u.room.tabs.contains(tab))
                continue;
            JsonObject item = userItem(u);
            if (sameCity)
                item.addProperty("distance", (float) distance(u.room, lon, lat));
            items.add(item);
        }
        return paged(items, r.i("page"));
    }

    /** Kilometres between a room and a point (0 when the point is unknown). */
    private static double distance(Room room, double lon, double lat) {
        if (Double.isNaN(lon) || Double.isNaN(lat))
            return 0;
        double dLat = Math.toRadians(room.lat - lat);
        double dLon = Math.toRadians(room.lon - lon);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat))
                * Math.cos(Math.toRadians(room.lat)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private Answer latest(Req r) {
        List<User> anchors = liveAnchors();
        anchors.sort(Comparator.comparingInt((User u) -> -u.idx));
        List<JsonObject> items = new ArrayList<>();
        for (User u : anchors)
            items.add(userItem(u));
        return paged(items, r.i("page"));
    }

    private Answer searchByPosition(Req r) {
        String city = r.s("condition").trim().toLowerCase();
        List<JsonObject> items = new ArrayList<>();
        for (User u : liveAnchors())
            if (!city.isEmpty() && u.room.city.toLowerCase().contains(city))
                items.add(userItem(u));
        return paged(items, r.i("page"));
    }

    private Answer searchUser(Req r) {
        String q = r.s("condition").trim().toLowerCase();
        List<JsonObject> items = new ArrayList<>();
        for (User u : state.users())
            if (!q.isEmpty() && (u.nickname.toLowerCase().contains(q) || String.valueOf(u.idx).equals(q)
                    || u.uid.equalsIgnoreCase(q)))
                items.add(userItem(u));
        return paged(items, r.i("page"));
    }

    private Answer myLiveRoom(Req r) {
        User user = state.user(r.i("useridx"));
        if (user == null)
            return json(FAIL, "unknown user", null);
        JsonObject data = new JsonObject();
        if (user.room != null)
            data.add("myRoom", userItem(user));
        Room managed = state.managedRoom(user.idx);
        if (managed != null)
            data.add("myManageRoom", userItem(state.user(managed.anchorIdx)));
        // neither room: the page shows that the user has none
        return ok(data);
    }

    /** The managers of the user's room. */
    private Answer roomManagers(Req r) {
        User user = state.user(r.i("useridx"));
        if (user == null || user.room == null)
            return json(EMPTY, "no room", null);
        JsonArray list = new JsonArray();
        for (int idx : new ArrayList<>(user.room.managers)) {
            JsonObject item = userItem(state.user(idx));
            item.addProperty("roomid", user.room.roomId);
            list.add(item);
        }
        return list.size() == 0 ? json(EMPTY, "no managers", null) : ok(list);
    }

    private Answer onlineUserInfo(Req r) {
        User user = state.user(r.i("useridx"));
        if (user == null)
            return json(FAIL, "unknown user", null);
        Room room = user.room != null && user.room.live ? user.room : state.roomOfViewer(user.idx);
        if (room == null)
            return json(EMPTY, "the user is not in a room", null);
        return ok(obj("useridx", room.anchorIdx, "lrid", room.serverId, "roomid", room.roomId,
                "serverid", room.serverId, "flv", flv(room), "position", room.city));
    }

    private Answer payAdviceRooms() {
        JsonArray list = new JsonArray();
        for (User u : liveAnchors())
            list.add(userItem(u));
        return ok(list);
    }

    private Answer checkRoom(Req r) {
        User user = state.user(r.i("userIdx"));
        if (user == null || user.room == null)
            return json(EMPTY, "no room", null);
        return ok(obj("Id", user.room.serverId, "roomId", user.room.roomId, "theVoice", user.room.theVoice, "lianMaiStatus", 0));
    }

    private Answer appConfig() {
        JsonArray games = state.games();
        // the game centre's entry: the app appends its own query to the URL
        for (JsonElement e : games)
            e.getAsJsonObject().addProperty("url", e.getAsJsonObject().get("url").getAsString().replaceFirst("\\?.*", ""));
        return ok(obj("giftVer", state.giftVer(), "bigGift", state.bigGift(), "gameCenter", games,
                "liveConfig", state.liveConfig()));
    }

    private Answer bigGiftFile(String name) throws IOException {
        if (name.equals("config.json"))
            return raw(obj("version", state.bigGift().get("version").getAsInt(), "gifts", state.bigGift().get("giftRange")).toString());
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            String id = name.replace(".zip", "");
            zip.putNextEntry(new ZipEntry(id + "/config.json"));
            zip.write(obj("giftId", id, "frames", 1).toString().getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new ZipEntry(id + "/0.png"));
            zip.write(PNG);
        }
        return new Answer(200, "application/zip", bytes.toByteArray());
    }

    // ---- fans and users

    private Answer onlineFriends(Req r) {
        JsonArray list = new JsonArray();
        for (int idx : state.following(r.i("userIdx"))) {
            User u = state.user(idx);
            if (u != null && u.room != null && u.room.live)
                list.add(userItem(u));
        }
        return list.size() == 0 ? json(EMPTY, "no friends online", null) : ok(list);
    }

    private Answer fansList(Req r, boolean fans) {
        int idx = r.i("userIdx") != 0 ? r.i("userIdx") : r.i("idx");
        List<JsonObject> items = new ArrayList<>();
        for (int other : fans ? state.fans(idx) : state.following(idx)) {
            User u = state.user(other);
            if (u != null) {
                JsonObject item = userItem(u);
                // Whether the list's owner follows the row's user: a fan followed back, a follow not yet undone.
                item.addProperty("hufan", state.isFollowing(idx, other) ? 1 : 0);
                items.add(item);
            }
        }
        JsonObject data = page(items, r.i("page"), "totalnum");
        return data.getAsJsonArray("list").size() == 0 ? json(EMPTY, "no more data", data) : ok(data);
    }

    private Answer setFollowing(Req r) {
        int type = r.i("type");
        if (type != 1 && type != 2)
            return json(FAIL, "unknown follow type", null);
        return state.setFollowing(r.i("myselfIdx"), r.i("friendIdx"), type == 1)
                ? ok(obj("friendnum", state.following(r.i("myselfIdx")).size()))
                : json(FAIL, "cannot follow this user", null);
    }

    private Answer roomSaleList(Req r) {
        Room room = state.room(r.i("roomid"));
        if (room == null)
            return json(EMPTY, "no room", null);
        List<JsonObject> items = new ArrayList<>();
        for (long[] giver : state.givers(room.roomId, 0)) {
            JsonObject item = userItem(state.user((int) giver[0]));
            item.addProperty("pos", items.size() + 1);
            item.addProperty("contribution", giver[1]);
            items.add(item);
        }
        return paged(items, r.i("page"));
    }

    private Answer userInfo(Req r) {
        int to = r.i("touseridx");
        String expected = SignUtil.sign("/userinfo/getuserinfo" + r.s("timestamp") + r.s("curuseridx") + SIGN_SALT);
        if (!expected.equalsIgnoreCase(r.s("signature")))
            return json(FAIL, "bad request signature", null);
        User u = state.user(to);
        if (u == null)
            return json(EMPTY, "unknown user", null);
        JsonObject base = userItem(u);
        JsonObject other = obj("isSign", u.signedAnchor ? 1 : 0, "nation", u.nation, "nationFlag", flag(u), "starlevel", u.starLevel,
                "owncash", u.cash, "friendnum", state.following(u.idx).size(), "fansnum", state.fans(u.idx).size(),
                "hufan", 0, "sendgift", u.consume, "catfood", u.catFood,
                "isFollow", state.isFollowing(r.i("curuseridx"), u.idx) ? 1 : 0, "vipExpirationDate", state.vipDaysLeft(u));
        return ok(obj("baseInfo", base, "otherInfo", other));
    }

    private Answer myWard(Req r) {
        JsonArray list = new JsonArray();
        for (int idx : state.guards(r.i("useridx")))
            if (state.user(idx) != null)
                list.add(userItem(state.user(idx)));
        return list.size() == 0 ? json(EMPTY, "no guards", null) : ok(list);
    }

    private Answer uploadHead(Req r) {
        User u = state.user(r.i("userIdx"));
        if (u == null || !u.equals(state.user(tokenOwner(r.s("token")))))
            return json(FAIL, "not logged in", null);
        if (!r.files.containsKey("picture"))
            return json(FAIL, "no picture", null);
        u.smallPic = "http://files.example/pic/" + u.idx + "_250.png?v=" + System.currentTimeMillis();
        u.bigPic = "http://files.example/pic/" + u.idx + "_640.png?v=" + System.currentTimeMillis();
        // both sizes serve the picture as sent
        uploads.put("/pic/" + u.idx + "_250.png", r.files.get("picture"));
        uploads.put("/pic/" + u.idx + "_640.png", r.files.get("picture"));
        return ok(obj("smallpic", u.smallPic, "bigpic", u.bigPic));
    }

    /** The idx behind a token the app sends: a log-in token or the socket's token for a user. */
    private int tokenOwner(String token) {
        Integer idx = state.userOfToken(token);
        return idx == null ? -1 : idx;
    }

    private Answer humanAuth(Req r) {
        User u = state.user(r.i("useridx"));
        if (u == null || !u.equals(state.user(tokenOwner(r.s("usertoken")))))
            return json(FAIL, "unknown user", null);
        if (!SignUtil.sign("a=" + r.s("useridx") + "b=" + r.s("certno") + SIGN_SALT).equalsIgnoreCase(r.s("signature")))
            return json(FAIL, "bad request signature", null);
        if (r.files.size() < 3 || r.s("realname").isEmpty() || r.s("certno").isEmpty())
            return json(FAIL, "name, ID number and three photos are required", null);
        state.record("humanAuth " + new TreeMap<>(r.params) + " " + r.files.keySet());
        u.realNameState = 1;
        return ok(null);
    }

    private Answer zhimaAuth(Req r) {
        User u = state.user(r.i("userIdx"));
        if (u == null || r.s("realName").isEmpty() || r.s("userId").isEmpty())
            return json(FAIL, "name and ID number are required", null);
        String params = java.util.Base64.getEncoder().encodeToString(
                obj("useridx", u.idx, "name", r.s("realName")).toString().getBytes(StandardCharsets.UTF_8));
        return ok(new com.google.gson.JsonPrimitive("app_id=standin&charset=UTF-8&params=" + params
                + "&sign=" + SignUtil.sign(params)));
    }

    private Answer shareInfo(Req r) {
        Room room = state.room(r.i("idx"));
        User anchor = room == null ? state.user(r.i("idx")) : state.user(room.anchorIdx);
        if (anchor == null)
            return json(EMPTY, "unknown room", null);
        return ok(obj("photo", anchor.bigPic, "user", anchor.nickname, "desc", anchor.nickname + " is live: " + anchor.sign));
    }

    private Answer gameInfo(Req r) {
        String expected = SignUtil.sign("a=" + r.s("curuseridx") + "&b=" + r.s("gameid") + "&c=" + r.s("timestamp")
                + "&d=" + GAME_SALT).toLowerCase();
        if (!expected.equals(r.s("signature")))
            return json(FAIL, "bad request signature", null);
        JsonArray list = new JsonArray();
        for (JsonElement e : state.games())
            if (e.getAsJsonObject().get("gameId").getAsInt() == r.i("gameid")) {
                e.getAsJsonObject().addProperty("token", SignUtil.encode(r.s("curuseridx") + r.s("usertoken")));
                list.add(e);
            }
        return list.size() == 0 ? json(EMPTY, "no such game", null) : ok(list);
    }

    private Answer signed(Req r, String field, String phrase, String what) {
        if (!SignUtil.sign(phrase).equalsIgnoreCase(r.s(field)))
            return json(FAIL, "bad request signature", null);
        state.record(what + " " + new TreeMap<>(r.params));
        return ok(null);
    }

    // ---- web pages

    private Answer page(Req r) {
        String p = r.path;
        if (p.equals("/privilege") || p.equals("/privilege/livepreview"))
            return userPage("VIP privileges", r.i("useridx"), "<p>Levels and privileges of the account.</p>");
        if (p.equals("/about/useragreement"))
            return html("User agreement", "<p>The terms for using the live video service.</p>");
        if (p.equals("/about/anchoragreement"))
            return html("Anchor agreement", "<p>The terms for broadcasting as an anchor.</p>");
        if (p.equals("/about/privacy"))
            return html("Privacy policy", "<p>Which data the service keeps and why.</p>");
        if (p.equals("/pay/devote") || p.equals("/pay/exchange") || p.equals("/rank/mylevel")) {
            User u = state.user(r.i("useridx"));
            if (u == null || !SignUtil.sign(CHECK_SALT + u.uid).equalsIgnoreCase(r.s("chkcode")))
                return html("Not signed in", "<p>The check code does not match this account.</p>");
            if (p.equals("/rank/mylevel"))
                return userPage("My level", u.idx, "<p>Level " + u.level + ", grade " + u.grade + "</p>");
            return userPage(p.equals("/pay/devote") ? "Contribution" : "Exchange", u.idx,
                    "<p>Balance " + u.cash + " coins, " + u.catFood + " cat food. Unpaid: recharge is not available.</p>");
        }
        if (p.equals("/rank/totalrank") || p.equals("/rank/giftstarrank"))
            return rankPage(p.equals("/rank/giftstarrank") ? "Gift star ranking" : "Total ranking", p.equals("/rank/giftstarrank"));
        if (p.equals("/rank/userweekrank"))
            return userPage("Weekly ranking", r.i("UserIdx"), giversList(state.givers(0, r.i("UserIdx"))));
        if (p.equals("/rank/roomrank")) {
            Room room = state.room(r.i("roomid"));
            return html("Room ranking" + (room == null ? "" : " of room " + room.roomId),
                    giversList(room == null ? new ArrayList<>() : state.givers(room.roomId, 0)));
        }
        if (p.equals("/index.php"))
            return html("Game center", "<p>Lucky wheel" + (r.s("key").isEmpty() ? "" : " for key " + esc(r.s("key")))
                    + (state.user(r.i("curuseridx")) == null ? "" : " for " + esc(state.user(r.i("curuseridx")).nickname)) + "</p>");
        if (p.equals("/share/play")) {
            Room room = state.room(r.i("Idx"));
            return html("Shared live room", room == null ? "<p>Room not found.</p>"
                    : "<p>" + esc(state.user(room.anchorIdx).nickname) + " in room " + room.roomId + "</p>");
        }
        return null;
    }

    private Answer userPage(String title, int idx, String body) {
        User u = state.user(idx);
        return html(title, (u == null ? "<p>Unknown user.</p>" : "<p>" + esc(u.nickname) + " (" + u.idx + ")</p>") + body);
    }

    /** A ranking of givers with the coins each gave. */
    private String giversList(List<long[]> givers) {
        StringBuilder sb = new StringBuilder("<ol>");
        for (long[] giver : givers)
            sb.append("<li>").append(esc(state.user((int) giver[0]).nickname)).append(" ").append(giver[1]).append("</li>");
        return sb.append("</ol>").toString();
    }

    private Answer rankPage(String title, boolean byIncome) {
        List<User> users = state.users();
        users.sort(Comparator.comparingLong((User u) -> byIncome ? -u.catFood : -u.consume));
        StringBuilder sb = new StringBuilder("<ol>");
        for (User u : users)
            sb.append("<li>").append(esc(u.nickname)).append(" ").append(byIncome ? u.catFood : u.consume).append("</li>");
        return html(title, sb.append("</ol>").toString());
    }
}
