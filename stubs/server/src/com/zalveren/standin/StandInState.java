package com.zalveren.standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zalveren.miaolive.crypto.SignUtil;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The stand-in server's state: users, rooms, follows and the catalogues (tabs, gifts, cities,
 * ads, tasks, games), loaded from the seed JSON and changed by requests. Every method is
 * synchronized, so the HTTP handler threads and the socket stand-in can share one instance.
 */
public class StandInState {

    /** Key of the requests sent before a web token exists (ApiClient's default key). */
    public static final String DEFAULT_KEY = "DEFAULT_CIPHER_KEY_PLACEHOLDER__";

    public static class Room {
        public int roomId;
        public int serverId;
        public String city = "";
        public double lon;
        public double lat;
        public boolean live;
        public List<Integer> tabs = new ArrayList<>();
        public LinkedHashSet<Integer> audience = new LinkedHashSet<>();
        /** Idx of the anchor; filled from the owning user. */
        public transient int anchorIdx;
    }

    public static class User {
        public int idx;
        public String uid;
        public String password;
        public String nickname;
        public int gender;
        public int level;
        public int grade;
        public int starLevel;
        public long cash;
        public long consume;
        public long catFood;
        public String sign = "";
        public String nation = "";
        public String phone = "";
        public String smallPic;
        public String bigPic;
        /** Security questions for phone binding: pairs of question and answer. */
        public List<List<String>> questions = new ArrayList<>();
        public Room room;
        /** ID-card or Zhima verification state: 0 none, 1 submitted, 2 verified. */
        public int realNameState;
    }

    private static class Seed {
        List<User> users = new ArrayList<>();
        Map<String, List<Integer>> follows = new LinkedHashMap<>();
        Map<String, List<Integer>> guards = new LinkedHashMap<>();
        JsonArray tabs, giftTabs, gifts, cities, hotCities, ads, banners, tasks, games, contacts, liveConfig;
        int giftVer;
        JsonObject bigGift;
    }

    private final Seed seed;
    private final Map<Integer, User> users = new LinkedHashMap<>();
    private final Map<Integer, LinkedHashSet<Integer>> follows = new LinkedHashMap<>();
    private final Map<String, Integer> loginTokens = new LinkedHashMap<>();
    private final Map<Integer, String> webTokens = new LinkedHashMap<>();
    private final Map<String, String> smsCodes = new LinkedHashMap<>();
    private final Set<String> challenges = new LinkedHashSet<>();
    private final List<String> records = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();
    private int nextIdx = 20001;

    private StandInState(Seed seed) {
        this.seed = seed;
        for (User user : seed.users) {
            if (user.smallPic == null)
                user.smallPic = "http://files.example/pic/" + user.idx + "_250.png";
            if (user.bigPic == null)
                user.bigPic = "http://files.example/pic/" + user.idx + "_640.png";
            if (user.room != null)
                user.room.anchorIdx = user.idx;
            users.put(user.idx, user);
            nextIdx = Math.max(nextIdx, user.idx + 1);
        }
        for (Map.Entry<String, List<Integer>> e : seed.follows.entrySet())
            follows.put(Integer.valueOf(e.getKey()), new LinkedHashSet<>(e.getValue()));
    }

    public static StandInState load(Reader reader) {
        return new StandInState(new Gson().fromJson(reader, Seed.class));
    }

    /**
     * Loads the given seed file, or else stubs/server/seed.json under the working directory, or
     * else the seed.json resource beside this class.
     */
    public static StandInState load(Path seedFile) throws Exception {
        Path path = seedFile != null ? seedFile : Path.of("stubs", "server", "seed.json");
        if (Files.exists(path))
            try (Reader reader = Files.newBufferedReader(path, StandardCharsets.UTF_8)) {
                return load(reader);
            }
        try (Reader reader = new InputStreamReader(
                StandInState.class.getResourceAsStream("seed.json"), StandardCharsets.UTF_8)) {
            return load(reader);
        }
    }

    // ---- users and log-in

    public synchronized User user(int idx) {
        return users.get(idx);
    }

    public synchronized User userByUid(String uid) {
        for (User user : users.values())
            if (user.uid != null && user.uid.equalsIgnoreCase(uid))
                return user;
        return null;
    }

    public synchronized User userByPhone(String phone) {
        for (User user : users.values())
            if (phone != null && !phone.isEmpty() && phone.equals(user.phone))
                return user;
        return null;
    }

    public synchronized List<User> users() {
        return new ArrayList<>(users.values());
    }

    /** The account's user by uid, or by idx when userId is a number. */
    public synchronized User findUser(String userId) {
        User user = userByUid(userId);
        if (user == null && userId != null && userId.matches("\\d+"))
            user = users.get(Integer.parseInt(userId));
        return user;
    }

    /**
     * The socket log-in check. Type 0 carries SignUtil.encode of the account password; every other
     * type carries a log-in token this server issued for that user (account, phone or third-party
     * log-in). Gives the user, or null when the check fails.
     */
    public synchronized User checkLogin(String userId, String password, int loginType) {
        User user = findUser(userId);
        if (user == null || password == null)
            return null;
        if (loginType == 0)
            return SignUtil.encode(user.password).equals(password) ? user : null;
        Integer owner = loginTokens.get(password);
        return owner != null && owner == user.idx ? user : null;
    }

    /** Checks an account password against HTTP log-in's SignUtil.sign form. */
    public synchronized User checkSignedPassword(String uid, String signedPassword) {
        User user = userByUid(uid);
        return user != null && SignUtil.sign(user.password).equalsIgnoreCase(signedPassword) ? user : null;
    }

    /** Issues a new log-in token for the user (what ThirdUser.token and PhoneUser.password carry). */
    public synchronized String issueLoginToken(int idx) {
        String token = randomHex(16);
        loginTokens.put(token, idx);
        return token;
    }

    public synchronized Integer userOfToken(String token) {
        return token == null ? null : loginTokens.get(token);
    }

    /**
     * The user's web token, the AES key of its HTTP requests (32 characters, so an AES-256 key).
     * The socket stand-in hands it to the app as BaseSocket.getWebToken().
     */
    public synchronized String webToken(int idx) {
        String token = webTokens.get(idx);
        if (token == null) {
            token = randomHex(16);
            webTokens.put(idx, token);
        }
        return token;
    }

    /** The AES keys a request may be encrypted with: the default key, then every web token. */
    public synchronized List<String> requestKeys() {
        List<String> keys = new ArrayList<>();
        keys.add(DEFAULT_KEY);
        keys.addAll(webTokens.values());
        return keys;
    }

    public synchronized User register(String phone, String password, String nickname, int gender) {
        User user = new User();
        user.idx = nextIdx++;
        user.uid = "m" + user.idx;
        user.password = password;
        user.nickname = nickname;
        user.gender = gender;
        user.phone = phone;
        user.smallPic = "http://files.example/pic/" + user.idx + "_250.png";
        user.bigPic = "http://files.example/pic/" + user.idx + "_640.png";
        users.put(user.idx, user);
        return user;
    }

    /** Finds the user a third-party account maps to, creating it on first use. */
    public synchronized User thirdPartyUser(String platform, String openId, String nickname, boolean[] created) {
        String uid = platform + "_" + openId;
        User user = userByUid(uid);
        created[0] = user == null;
        if (user == null) {
            user = register("", randomHex(8), nickname == null || nickname.isEmpty() ? uid : nickname, 1);
            user.uid = uid;
        }
        return user;
    }

    // ---- SMS codes and captcha

    public synchronized String newChallenge() {
        String challenge = randomHex(16);
        challenges.add(challenge);
        return challenge;
    }

    /** The validate value the captcha page gives for a challenge it passed. */
    public static String validateOf(String challenge) {
        return SignUtil.encode(challenge + "geetest");
    }

    public synchronized boolean checkCaptcha(String challenge, String validate) {
        return challenge != null && challenges.contains(challenge) && validateOf(challenge).equals(validate);
    }

    public synchronized String sendSmsCode(String phone) {
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(phone, code);
        System.out.println("[stand-in] SMS code for " + phone + ": " + code);
        return code;
    }

    /** The last SMS code sent to a phone (tests read it here in place of a handset). */
    public synchronized String lastSmsCode(String phone) {
        return smsCodes.get(phone);
    }

    public synchronized boolean checkSmsCode(String phone, String code) {
        return code != null && code.equals(smsCodes.get(phone));
    }

    // ---- rooms

    public synchronized List<Room> rooms() {
        List<Room> rooms = new ArrayList<>();
        for (User user : users.values())
            if (user.room != null)
                rooms.add(user.room);
        return rooms;
    }

    public synchronized Room room(int roomId) {
        for (Room room : rooms())
            if (room.roomId == roomId)
                return room;
        return null;
    }

    /** Adds the user to the room's audience; gives the audience after the change, or null. */
    public synchronized List<Integer> enterRoom(int roomId, int idx) {
        Room room = room(roomId);
        if (room == null)
            return null;
        for (Room other : rooms())
            other.audience.remove(idx);
        room.audience.add(idx);
        return new ArrayList<>(room.audience);
    }

    public synchronized List<Integer> exitRoom(int roomId, int idx) {
        Room room = room(roomId);
        if (room == null)
            return null;
        room.audience.remove(idx);
        return new ArrayList<>(room.audience);
    }

    public synchronized List<Integer> audience(int roomId) {
        Room room = room(roomId);
        return room == null ? new ArrayList<>() : new ArrayList<>(room.audience);
    }

    /** The room the user is watching, or null. */
    public synchronized Room roomOfViewer(int idx) {
        for (Room room : rooms())
            if (room.audience.contains(idx))
                return room;
        return null;
    }

    public synchronized void setLive(int roomId, boolean live) {
        Room room = room(roomId);
        if (room != null)
            room.live = live;
    }

    // ---- follows, gifts, money

    public synchronized List<Integer> following(int idx) {
        LinkedHashSet<Integer> set = follows.get(idx);
        return set == null ? new ArrayList<>() : new ArrayList<>(set);
    }

    public synchronized List<Integer> fans(int idx) {
        List<Integer> fans = new ArrayList<>();
        for (Map.Entry<Integer, LinkedHashSet<Integer>> e : follows.entrySet())
            if (e.getValue().contains(idx))
                fans.add(e.getKey());
        return fans;
    }

    public synchronized boolean isFollowing(int self, int friend) {
        return following(self).contains(friend);
    }

    /** Follows or unfollows; false when a user is unknown or a user follows itself. */
    public synchronized boolean setFollowing(int self, int friend, boolean follow) {
        if (!users.containsKey(self) || !users.containsKey(friend) || self == friend)
            return false;
        LinkedHashSet<Integer> set = follows.get(self);
        if (set == null)
            follows.put(self, set = new LinkedHashSet<>());
        if (follow)
            set.add(friend);
        else
            set.remove(friend);
        return true;
    }

    public synchronized List<Integer> guards(int idx) {
        List<Integer> list = seed.guards.get(String.valueOf(idx));
        return list == null ? new ArrayList<>() : new ArrayList<>(list);
    }

    public synchronized JsonObject gift(int giftId) {
        for (JsonElement e : seed.gifts)
            if (e.getAsJsonObject().get("giftId").getAsInt() == giftId)
                return e.getAsJsonObject();
        return null;
    }

    /**
     * Sends count of a gift from one user to another: the price is taken from the sender's cash
     * and added to the receiver's cat food. False when a user or the gift is unknown or the cash
     * does not cover it.
     */
    public synchronized boolean sendGift(int fromIdx, int toIdx, int giftId, int count) {
        User from = users.get(fromIdx);
        User to = users.get(toIdx);
        JsonObject gift = gift(giftId);
        if (from == null || to == null || gift == null || count <= 0)
            return false;
        long cost = gift.get("price").getAsLong() * count;
        if (from.cash < cost)
            return false;
        from.cash -= cost;
        from.consume += cost;
        to.catFood += cost;
        return true;
    }

    // ---- catalogues and records

    public synchronized JsonArray tabs() { return seed.tabs.deepCopy(); }

    public synchronized JsonArray giftTabs() { return seed.giftTabs.deepCopy(); }

    public synchronized JsonArray gifts() { return seed.gifts.deepCopy(); }

    public synchronized int giftVer() { return seed.giftVer; }

    public synchronized JsonObject bigGift() { return seed.bigGift.deepCopy(); }

    public synchronized JsonArray liveConfig() { return seed.liveConfig.deepCopy(); }

    public synchronized JsonArray cities() { return seed.cities.deepCopy(); }

    public synchronized JsonArray hotCities() { return seed.hotCities.deepCopy(); }

    public synchronized JsonArray ads() { return seed.ads.deepCopy(); }

    public synchronized JsonArray banners() { return seed.banners.deepCopy(); }

    public synchronized JsonArray tasks() { return seed.tasks.deepCopy(); }

    public synchronized JsonArray games() { return seed.games.deepCopy(); }

    public synchronized JsonArray contacts() { return seed.contacts.deepCopy(); }

    /** Notes a report the app sent (promo, share, ad click), e.g. "promo_activate useridx=1". */
    public synchronized void record(String entry) {
        records.add(entry);
    }

    public synchronized List<String> records() {
        return new ArrayList<>(records);
    }

    private String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b)
            sb.append(String.format("%02x", x));
        return sb.toString();
    }
}
