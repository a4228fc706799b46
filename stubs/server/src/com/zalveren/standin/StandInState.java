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
        /** 1 when the room has a voice tab (CheckRoomExist gives it as theVoice). */
        public int theVoice;
        public List<Integer> tabs = new ArrayList<>();
        public LinkedHashSet<Integer> audience = new LinkedHashSet<>();
        /** The room's managers (the anchor names them; a dismissal takes one off). */
        public LinkedHashSet<Integer> managers = new LinkedHashSet<>();
        /** Who came to watch since the room last went on the air, the anchor aside. */
        public transient Set<Integer> viewers = new LinkedHashSet<>();
        /** Idx of the anchor; filled from the owning user. */
        public transient int anchorIdx;
        /** Users on a mic of the room (the anchor too once it went up): idx to 0 public, 1 private. */
        public transient LinkedHashMap<Integer, Integer> mics = new LinkedHashMap<>();
        /**
         * When each mic holder went up: {millis, cat food then, gifts received then, millis its push
         * paused (0 while pushing), millis paused in all}.
         */
        public transient Map<Integer, long[]> micStart = new LinkedHashMap<>();
        public transient Set<Integer> kicked = new LinkedHashSet<>();
        public transient Set<Integer> muted = new LinkedHashSet<>();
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
        public boolean notifyLive = true;
        /** A frozen account is refused at log-in with onNotifyAccountFreezed (its idx). */
        public boolean frozen;
        /** A signed anchor (GetUserInfo's isSign). */
        public boolean signedAnchor;
        /** Real-name reminder: 1 when verifying is forced, and the postponements left. */
        public int realNameForce;
        public int realNameLeft = 3;
        /** VIP level (0 none) and its expiry, given in the seed as days from the stand-in's start. */
        public int vipLevel;
        public int vipDays;
        public transient long vipExpires;
        public transient int giftsReceived;
        public transient int shareCount;
        public transient int signDays;
        public transient boolean signedToday;
        /** Task id to 1 done (reward ready) or 2 rewarded; absent is 0, not done. */
        public transient Map<Integer, Integer> taskStatus = new LinkedHashMap<>();
    }

    private static class Seed {
        List<User> users = new ArrayList<>();
        Map<String, List<Integer>> follows = new LinkedHashMap<>();
        Map<String, List<Integer>> guards = new LinkedHashMap<>();
        /** Every gift given: in which room, from whom, to whom, how many coins. */
        List<Given> giftLog = new ArrayList<>();
        JsonArray tabs, giftTabs, gifts, cities, hotCities, ads, banners, tasks, taskTypes, games, contacts, liveConfig, recharges;
        int giftVer;
        JsonObject bigGift;
    }

    private static class Given {
        int roomId;
        int from;
        int to;
        long coins;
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
            user.vipExpires = System.currentTimeMillis() + user.vipDays * DAY;
            if (user.room != null && user.room.live)
                user.room.viewers.addAll(user.room.audience);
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

    /** The account's user by uid, or by idx when userId is a number short enough to be one. */
    public synchronized User findUser(String userId) {
        User user = userByUid(userId);
        if (user == null && userId != null && userId.matches("\\d{1,9}"))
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
        if (room != null && live && !room.live)
            tellFansLive(room);
        if (room != null && live && !room.live)
            room.viewers.clear();
        if (room != null)
            room.live = live;
    }

    /** A room goes on the air: its anchor's fans who take live notices are told. */
    private void tellFansLive(Room room) {
        User anchor = users.get(room.anchorIdx);
        for (int fan : fans(room.anchorIdx))
            if (users.get(fan) != null && users.get(fan).notifyLive) {
                byte[] packet = SocketPackets.followedUp(anchor, room.roomId, room.serverId);
                send(fan, "onNotifyFollowedStarUpPhone", packet, packet.length);
            }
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

    /**
     * Who gave how many coins, most first: of the gifts given in the room (roomId 0 for any) to
     * the user (toIdx 0 for anyone). Each entry is {idx, coins}.
     */
    public synchronized List<long[]> givers(int roomId, int toIdx) {
        Map<Integer, Long> sums = new LinkedHashMap<>();
        for (Given g : seed.giftLog)
            if ((roomId == 0 || g.roomId == roomId) && (toIdx == 0 || g.to == toIdx) && users.containsKey(g.from))
                sums.merge(g.from, g.coins, Long::sum);
        List<long[]> list = new ArrayList<>();
        for (Map.Entry<Integer, Long> e : sums.entrySet())
            list.add(new long[]{e.getKey(), e.getValue()});
        list.sort((a, b) -> Long.compare(b[1], a[1]));
        return list;
    }

    /** The room the user manages, or null. */
    public synchronized Room managedRoom(int idx) {
        for (Room room : rooms())
            if (room.managers.contains(idx))
                return room;
        return null;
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

    // ---- the room socket: connected clients, room members and the events they receive

    /** Coins a daily sign-in gives. */
    public static final int SIGN_REWARD = 10;
    /** Shares a day that count for the share task. */
    public static final int SHARES_PER_DAY = 3;
    private static final long DAY = 24L * 60 * 60 * 1000;
    /** A red packet is split into this many equal shares. */
    public static final int RED_PACKET_SHARES = 5;
    /** Watching a live room this long does the "watch" task. */
    public static final long WATCH_TASK_MILLIS = 5 * 60 * 1000;

    /** One BaseSocket callback for a client to run: the method's name and its arguments. */
    public static class SocketEvent {
        public final String callback;
        public final Object[] args;

        public SocketEvent(String callback, Object... args) {
            this.callback = callback;
            this.args = args;
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder(callback).append('(');
            for (int i = 0; i < args.length; i++) {
                Object a = args[i];
                sb.append(i > 0 ? ", " : "").append(a instanceof byte[] ? "byte[" + ((byte[]) a).length + "]" : a);
            }
            return sb.append(')').toString();
        }
    }

    /** A connected app: the socket stand-in of the user who logged in through BaseSocket. */
    public interface SocketClient {
        void deliver(SocketEvent event);
    }

    private static class RedPacket {
        int index;
        int sender;
        int roomId;
        int total;
        int left;
        final Map<Integer, Integer> grabbed = new LinkedHashMap<>();
    }

    private final Map<Integer, SocketClient> clients = new LinkedHashMap<>();
    private final Map<Integer, List<SocketEvent>> inbox = new LinkedHashMap<>();
    private final Map<Integer, String> pushTokens = new LinkedHashMap<>();
    private final Map<Integer, RedPacket> redPackets = new LinkedHashMap<>();
    private final Map<Integer, Long> watchStart = new LinkedHashMap<>();
    private int nextRedPacket = 1;
    private int nextFirework = 1;
    private final Map<Integer, List<Integer>> wormholeTravels = new LinkedHashMap<>();

    /** Sends a callback to a user: kept in its inbox and run by its client when one is connected. */
    public synchronized void send(int idx, String callback, Object... args) {
        SocketEvent event = new SocketEvent(callback, args);
        inbox.computeIfAbsent(idx, k -> new ArrayList<>()).add(event);
        SocketClient client = clients.get(idx);
        if (client != null)
            client.deliver(event);
    }

    /** Sends a callback to every member of a room but one (-1 for none). */
    public synchronized void broadcast(int roomId, int exceptIdx, String callback, Object... args) {
        for (int idx : members(roomId))
            if (idx != exceptIdx)
                send(idx, callback, args);
    }

    /** The callbacks a user was sent, oldest first (tests read what server-side users got here). */
    public synchronized List<SocketEvent> events(int idx) {
        List<SocketEvent> list = inbox.get(idx);
        return list == null ? new ArrayList<>() : new ArrayList<>(list);
    }

    public synchronized void connect(int idx, SocketClient client) {
        clients.put(idx, client);
    }

    public synchronized void disconnect(int idx) {
        clients.remove(idx);
    }

    public synchronized boolean isConnected(int idx) {
        return clients.containsKey(idx);
    }

    /** Who is in a room: its anchor while live, then the audience. */
    public synchronized List<Integer> members(int roomId) {
        Room room = room(roomId);
        LinkedHashSet<Integer> set = new LinkedHashSet<>();
        if (room == null)
            return new ArrayList<>();
        if (room.live)
            set.add(room.anchorIdx);
        set.addAll(room.audience);
        return new ArrayList<>(set);
    }

    /** The room a user is in: the one it watches, else its own while live; null for none. */
    public synchronized Room roomOfMember(int idx) {
        Room room = roomOfViewer(idx);
        User user = users.get(idx);
        if (room == null && user != null && user.room != null && user.room.live)
            room = user.room;
        return room;
    }

    private static String streamOf(int idx) {
        return "rtmp://stream.example/live/" + idx;
    }

    private byte[] userPacket(User u, Room room) {
        return SocketPackets.user(u, fans(u.idx).size(), following(u.idx).size(),
                room != null && room.live && u.idx == room.anchorIdx && room.mics.getOrDefault(u.idx, 0) == 0, led(u, room));
    }

    /** The user's level in the room (the card's led): 100 its anchor, 50 a manager, else 0. */
    private static int led(User u, Room room) {
        return room == null ? 0 : room.anchorIdx == u.idx ? 100 : room.managers.contains(u.idx) ? 50 : 0;
    }

    /**
     * The real-name state: 2 verified, else 0 with the forced flag and the postponements left at
     * 16 and 20.
     */
    private void sendCertification(User u) {
        send(u.idx, "onNotifyCertification", u.realNameState == 2 ? 2 : 0, 0,
                SocketPackets.ints(0, 0, 0, 0, u.realNameForce, u.realNameLeft), 24);
    }

    private void sendText(int idx, int code, String text) {
        byte[] bytes = SocketPackets.encoded(text);
        send(idx, "onNotifyErrorMsg", code, bytes, bytes.length);
    }

    /**
     * Log-in of an app client (BaseSocket.login and startServer): checks the account as
     * {@link #checkLogin} does, connects the client and sends the profile, cash and settings; or
     * sends onLoginFailed, or onNotifyAccountFreezed for a frozen account. Gives the user, or null.
     */
    public synchronized User socketLogin(String userId, String password, int loginType, SocketClient client) {
        User u = checkLogin(userId, password, loginType);
        if (u == null) {
            client.deliver(new SocketEvent("onLoginFailed", 1, SocketPackets.encoded("wrong account or password")));
            return null;
        }
        if (u.frozen) {
            client.deliver(new SocketEvent("onNotifyAccountFreezed", u.idx));
            return null;
        }
        connect(u.idx, client);
        // a VIP is told when its expiry is a week away or less, or past: before the log-in
        // succeeds, so the home screen it opens finds the notice
        if (u.vipLevel > 0 && vipDaysLeft(u) <= 0)
            send(u.idx, "onNotifyVipOverdue");
        else if (u.vipLevel > 0 && vipDaysLeft(u) <= 7)
            send(u.idx, "onNotifyVipDeadline", vipDaysLeft(u), u.vipLevel);
        send(u.idx, "onLoginSuccess", SocketPackets.login(u, fans(u.idx).size(), following(u.idx).size(), led(u, u.room)),
                SocketPackets.LOGIN_SIZE);
        send(u.idx, "onInitCash", u.cash);
        send(u.idx, "onSetBindPhoneStatus", u.phone != null && !u.phone.isEmpty());
        send(u.idx, "onSetNotifyLiveStatus", u.notifyLive);
        send(u.idx, "onSetPresideOnline", u.room != null && u.room.live ? 1 : 0);
        send(u.idx, "onNotifyExtraLoginInfo", SocketPackets.ints(u.grade, (int) u.consume,
                (u.grade + 1) * (u.grade + 1) * 1000), 12);
        sendCertification(u);
        send(u.idx, "onSetRTMPServer", u.idx, streamOf(u.idx) + "?token=%s");
        return u;
    }

    /** Whole days, counted up, until a VIP's expiry: 0 or below once past, 0 for a user who is no VIP. */
    public synchronized int vipDaysLeft(User u) {
        return u.vipLevel == 0 ? 0 : (int) Math.ceil((u.vipExpires - System.currentTimeMillis()) / (double) DAY);
    }

    /** Log-out: leaves the room and disconnects. */
    public synchronized void socketLogout(int idx) {
        roomExit(idx);
        disconnect(idx);
    }

    public synchronized void setPushToken(int idx, String token) {
        pushTokens.put(idx, token);
    }

    public synchronized String pushToken(int idx) {
        return pushTokens.get(idx);
    }

    /**
     * A user enters a room: the result (0 entered, 1 no such room, 2 no anchor live: a viewer
     * stays out, 4 kicked out), then the members, the mics and the online count; the others are
     * told.
     */
    public synchronized void roomEnter(int idx, int roomId) {
        Room room = room(roomId);
        User u = users.get(idx);
        if (room == null || u == null) {
            send(idx, "onEnterRoomFailed", 1);
            return;
        }
        if (room.kicked.contains(idx)) {
            send(idx, "onEnterRoomFailed", 4);
            return;
        }
        if (!room.live && idx != room.anchorIdx) {
            send(idx, "onEnterRoomFailed", 2);
            return;
        }
        Room old = roomOfViewer(idx);
        if (old != null && old != room)
            roomExit(idx);
        boolean known = members(roomId).contains(idx);
        enterRoom(roomId, idx);
        if (room.live)
            watchStart.put(idx, System.currentTimeMillis());
        if (room.live && idx != room.anchorIdx)
            room.viewers.add(idx);
        send(idx, "onEnterRoomSuccess");
        List<byte[]> list = new ArrayList<>();
        for (int m : members(roomId))
            list.add(userPacket(users.get(m), room));
        send(idx, "onInitUserList", list.size(), SocketPackets.concat(list), list.size() * SocketPackets.USER_SIZE);
        List<byte[]> phones = phoneList(room);
        send(idx, "onInitPhoneList", phones.size(), SocketPackets.concat(phones), phones.size() * SocketPackets.PHONE_SIZE);
        if (!known)
            broadcast(roomId, idx, "onNotifyUserEnterRoom", userPacket(u, room), SocketPackets.USER_SIZE);
        broadcast(roomId, -1, "onRecvOnlineNum", members(roomId).size());
    }

    /** The room's mics: its anchor (online while live), then the others who went up. */
    private List<byte[]> phoneList(Room room) {
        List<byte[]> phones = new ArrayList<>();
        long now = System.currentTimeMillis();
        User anchor = users.get(room.anchorIdx);
        phones.add(SocketPackets.phone(anchor, room.mics.getOrDefault(anchor.idx, 0) == 0, room.live,
                seconds(room, anchor.idx, now), StandInServer.flv(room)));
        for (Map.Entry<Integer, Integer> e : room.mics.entrySet())
            if (e.getKey() != room.anchorIdx)
                phones.add(SocketPackets.phone(users.get(e.getKey()), e.getValue() == 0, true,
                        seconds(room, e.getKey(), now), streamOf(e.getKey())));
        return phones;
    }

    private static int seconds(Room room, int idx, long now) {
        long[] start = room.micStart.get(idx);
        return start == null ? 0 : (int) ((now - start[0]) / 1000);
    }

    /** A user leaves the room it watches; the others are told. */
    public synchronized void roomExit(int idx) {
        Room room = roomOfViewer(idx);
        if (room == null)
            return;
        exitRoom(room.roomId, idx);
        Long start = watchStart.remove(idx);
        if (start != null && System.currentTimeMillis() - start >= WATCH_TASK_MILLIS)
            progressTask(idx, "watch");
        if (!members(room.roomId).contains(idx)) {
            broadcast(room.roomId, idx, "onNotifyUserLeaveRoom", idx);
            broadcast(room.roomId, idx, "onRecvOnlineNum", members(room.roomId).size());
        }
    }

    /** A public chat from a user to a room (a test can make a server-side user talk). */
    public synchronized void roomChat(int fromIdx, int roomId, String text) {
        chat(roomId, fromIdx, 0, 0, text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * A chat: public (privateFlag 0) to the whole room, else only to the sender and toIdx. A user
     * blocked in the room gets a notice instead.
     */
    public synchronized void chat(int roomId, int fromIdx, int toIdx, int privateFlag, byte[] content) {
        Room room = room(roomId);
        User from = users.get(fromIdx);
        if (room == null || from == null)
            return;
        if (room.muted.contains(fromIdx)) {
            byte[] text = "You may not chat in this room".getBytes(StandardCharsets.UTF_8);
            send(fromIdx, "onNotifySystemMsg", 102, text, text.length);
            return;
        }
        if (privateFlag == 0) {
            broadcast(roomId, -1, "onChat", fromIdx, toIdx, 0, content, from.grade);
        } else {
            send(fromIdx, "onChat", fromIdx, toIdx, privateFlag, content, from.grade);
            if (toIdx != fromIdx)
                send(toIdx, "onChat", fromIdx, toIdx, privateFlag, content, from.grade);
        }
    }

    /** Like {@link #gift} with the gift going to the room's anchor. */
    public synchronized int roomGift(int fromIdx, int roomId, int giftId, int count) {
        Room room = room(roomId);
        return room == null ? 101 : gift(roomId, fromIdx, room.anchorIdx, giftId, count);
    }

    /**
     * A gift in a room: paid from the sender's cash and shown to the whole room. Gives 0, 101 for
     * an unknown gift or user, or 102 when the cash does not cover it (the sender is told).
     */
    public synchronized int gift(int roomId, int fromIdx, int toIdx, int giftId, int count) {
        JsonObject gift = gift(giftId);
        User from = users.get(fromIdx);
        User to = users.get(toIdx);
        if (room(roomId) == null || gift == null || from == null || to == null || count <= 0) {
            sendText(fromIdx, 101, "unknown gift");
            return 101;
        }
        if (from.cash < gift.get("price").getAsLong() * count) {
            sendText(fromIdx, 102, "not enough coins");
            return 102;
        }
        sendGift(fromIdx, toIdx, giftId, count);
        to.giftsReceived += count;
        Given given = new Given();
        given.roomId = roomId;
        given.from = fromIdx;
        given.to = toIdx;
        given.coins = gift.get("price").getAsLong() * count;
        seed.giftLog.add(given);
        broadcast(roomId, -1, "onNotifyUserRecvGift",
                SocketPackets.ints(fromIdx, toIdx, giftId, count, gift.get("giftType").getAsInt()), 20);
        send(fromIdx, "onCashChanged", from.cash);
        broadcast(roomId, -1, "onNotifyPresideFoodChanged", toIdx, to.catFood);
        progressTask(fromIdx, "gift");
        return 0;
    }

    /** Likes from a user to the room's anchor (toIdx 0 or below) or to toIdx. */
    public synchronized void roomLike(int fromIdx, int roomId, int toIdx, int count) {
        Room room = room(roomId);
        if (room != null)
            broadcast(roomId, -1, "onLike", SocketPackets.ints(fromIdx, toIdx > 0 ? toIdx : room.anchorIdx, count), 12);
    }

    /** A barrage: costs the sender cost coins (as the app gives it) and flies over the whole room. */
    public synchronized void roomBarrage(int fromIdx, int roomId, int cost, byte[] content) {
        Room room = room(roomId);
        User from = users.get(fromIdx);
        if (room == null || from == null)
            return;
        if (from.cash < cost) {
            sendText(fromIdx, 102, "not enough coins");
            return;
        }
        from.cash -= Math.max(cost, 0);
        from.consume += Math.max(cost, 0);
        // barrage text goes out URL-encoded twice: the app decodes it twice
        String once = new String(SocketPackets.encoded(new String(content, StandardCharsets.UTF_8).trim()),
                StandardCharsets.UTF_8);
        broadcast(roomId, -1, "onNotifyShotBarrage", fromIdx, room.anchorIdx, SocketPackets.encoded(once));
        send(fromIdx, "onCashChanged", from.cash);
    }

    private boolean owns(Room room, int idx) {
        return room != null && room.anchorIdx == idx;
    }

    private boolean manages(Room room, int idx) {
        return owns(room, idx) || room != null && room.managers.contains(idx);
    }

    /**
     * Why byIdx may not kick or mute idx, or null when it may: the anchor or a manager may, but
     * nobody acts on the anchor or on oneself, and a manager not on another manager (the user
     * card's rule).
     */
    private String refusal(Room room, int byIdx, int idx) {
        if (!manages(room, byIdx))
            return "only the anchor or a manager may do this";
        if (owns(room, idx))
            return "the anchor can't be kicked or muted";
        if (idx == byIdx)
            return "you can't kick or mute yourself";
        if (!owns(room, byIdx) && room.managers.contains(idx))
            return "a manager can't kick or mute another manager";
        return null;
    }

    /** The room's anchor puts a user out of the room; it may not come back. */
    public synchronized void roomKick(int byIdx, int roomId, int idx) {
        Room room = room(roomId);
        String refusal = refusal(room, byIdx, idx);
        if (refusal != null) {
            sendText(byIdx, 101, refusal);
            return;
        }
        // the kicker first, the kicked user second, as the room reads them
        broadcast(roomId, -1, "onNotifyKickOutUser", byIdx, idx);
        room.kicked.add(idx);
        exitRoom(roomId, idx);
        broadcast(roomId, -1, "onRecvOnlineNum", members(roomId).size());
    }

    /** The room's anchor stops a user chatting in the room. */
    public synchronized void roomBlockChat(int byIdx, int roomId, int idx) {
        Room room = room(roomId);
        String refusal = refusal(room, byIdx, idx);
        if (refusal != null) {
            sendText(byIdx, 101, refusal);
            return;
        }
        room.muted.add(idx);
        broadcast(roomId, -1, "onNotifyBlockChat", byIdx, idx);
    }

    /**
     * Asks a user up to a mic (type 0 public, 1 private); asking oneself goes up at once. The
     * invitee is told with result 2 when the inviter has a room of its own, else 1.
     */
    public synchronized void inviteUp(int fromIdx, int roomId, int toIdx, int type) {
        if (toIdx == fromIdx) {
            upMic(roomId, fromIdx, fromIdx, type);
            return;
        }
        User from = users.get(fromIdx);
        send(toIdx, "onRecvUpMicRequest", SocketPackets.ints(fromIdx, toIdx, type,
                from != null && from.room != null ? 2 : 1), 16);
    }

    /** The answer to an invitation: 1 goes up to the mic, 0 declines. */
    public synchronized void replyUp(int idx, int roomId, int inviterIdx, int type, int result) {
        if (result == 1)
            upMic(roomId, inviterIdx, idx, type);
    }

    /** Puts a user on a mic of the room (its anchor: the room goes live) and tells the room. */
    public synchronized void upMic(int roomId, int fromIdx, int idx, int type) {
        Room room = room(roomId);
        User u = users.get(idx);
        if (room == null || u == null)
            return;
        room.mics.put(idx, type);
        room.micStart.put(idx, new long[]{System.currentTimeMillis(), u.catFood, u.giftsReceived, 0, 0});
        if (idx == room.anchorIdx && !room.live)
            tellFansLive(room);
        if (idx == room.anchorIdx && !room.live)
            room.viewers.clear();
        // going on the air unverified uses up one postponement of the real-name check
        if (idx == room.anchorIdx && !room.live && u.realNameState != 2 && u.realNameLeft > 0) {
            u.realNameLeft--;
            sendCertification(u);
        }
        if (idx == room.anchorIdx)
            room.live = true;
        broadcast(roomId, -1, "onNotifyUpMicSuccess", SocketPackets.anchorUp(fromIdx, idx, type, 1,
                idx == room.anchorIdx ? StandInServer.flv(room) : streamOf(idx)), 272);
    }

    /** Takes a user off its mic (its anchor: the room goes off the air) with the show's totals. */
    public synchronized void downMic(int roomId, int byIdx, int idx) {
        Room room = room(roomId);
        User u = users.get(idx);
        if (room == null || u == null)
            return;
        long[] start = room.micStart.remove(idx);
        long now = System.currentTimeMillis();
        if (start == null)
            start = new long[]{now, u.catFood, u.giftsReceived, 0, 0};
        int seconds = (int) ((now - start[0]) / 1000);
        int pushed = (int) ((now - start[0] - start[4] - (start[3] == 0 ? 0 : now - start[3])) / 1000);
        int users = room.viewers.size();
        room.mics.remove(idx);
        if (idx == room.anchorIdx)
            room.live = false;
        byte[] leave = SocketPackets.leave(byIdx, idx, pushed, (int) (u.catFood - start[1]),
                (int) (u.giftsReceived - start[2]), users, seconds);
        List<Integer> members = members(roomId);
        if (!members.contains(idx))
            members.add(idx);
        for (int m : members)
            send(m, "onNotifyDownMicSuccess", leave, 28);
    }

    /** A mic holder's show is paused (true) or goes on. */
    public synchronized void pauseLive(int roomId, int idx, boolean pause) {
        Room room = room(roomId);
        long[] start = room == null ? null : room.micStart.get(idx);
        long now = System.currentTimeMillis();
        if (start != null && pause && start[3] == 0)
            start[3] = now;
        if (start != null && !pause && start[3] != 0) {
            start[4] += now - start[3];
            start[3] = 0;
        }
        broadcast(roomId, -1, pause ? "onNotifyPauseLive" : "onNotifyResumeLive", idx);
    }

    public synchronized void audioStatus(int roomId, int idx, boolean on) {
        broadcast(roomId, -1, "onNotifyAudioStatusChanged", idx, on);
    }

    /** The anchor moves the public mic from lastIdx to idx. */
    public synchronized void changeMajorMic(int roomId, int byIdx, int idx, int lastIdx) {
        Room room = room(roomId);
        if (!owns(room, byIdx))
            return;
        if (room.mics.containsKey(lastIdx))
            room.mics.put(lastIdx, 1);
        if (room.mics.containsKey(idx) || idx == room.anchorIdx)
            room.mics.put(idx, 0);
        broadcast(roomId, -1, "onNotifyChangeMajorMic", lastIdx, idx);
    }

    /** A viewer starts watching an anchor of the room (previous is the one before, -1 none). */
    public synchronized void watchAnchor(int roomId, int previous, int anchorIdx, int idx) {
        broadcast(roomId, -1, "onNotifyUserEnterLiveRoom", previous, anchorIdx, idx);
    }

    /** Follows or unfollows; a new follower of the anchor of the user's room is shown to the room. */
    public synchronized boolean follow(int idx, int target, boolean follow) {
        boolean done = setFollowing(idx, target, follow);
        Room room = roomOfMember(idx);
        if (done && follow && room != null && room.anchorIdx == target)
            broadcast(room.roomId, -1, "onNotifyAttentionPreside", idx, target);
        return done;
    }

    /** A user shared a room: the room is told, the user gets its share count. */
    public synchronized void share(int idx, int roomId) {
        User u = users.get(idx);
        if (u == null)
            return;
        u.shareCount++;
        if (room(roomId) != null)
            broadcast(roomId, -1, "onNotifyShareLive", SocketPackets.ints(idx, 0), 8);
        send(idx, "onNotifyWeiXinShareInfo", SocketPackets.ints(Math.min(u.shareCount, SHARES_PER_DAY),
                SHARES_PER_DAY, 0, 1), 16);
        progressTask(idx, "share");
    }

    /**
     * A dismissal in a room: its anchor dismisses the manager targetIdx, or a manager gives up
     * managing (targetIdx the anchor).
     */
    public synchronized void dismissManager(int idx, int targetIdx, int roomId) {
        Room room = room(roomId);
        int dismissed = room == null ? 0 : owns(room, idx) ? targetIdx : targetIdx == room.anchorIdx ? idx : 0;
        if (room == null || !room.managers.remove(dismissed)) {
            send(idx, "onNotifyDismissManager2Lobby", false, "not a manager of this room");
            return;
        }
        send(idx, "onNotifyDismissManager2Lobby", true, "");
        broadcast(roomId, -1, "onNotifyDismissManager2Room", idx, dismissed);
    }

    /** A user lights a firework in a room: every member sees it. */
    public synchronized void firework(int fromIdx, int roomId) {
        User from = users.get(fromIdx);
        Room room = room(roomId);
        if (from == null || room == null)
            return;
        byte[] packet = SocketPackets.firework(from, nextFirework++, users.get(room.anchorIdx).nickname);
        broadcast(roomId, -1, "onNotifyRecvFirework", packet, packet.length);
    }

    /**
     * A firework's wormhole: every connected user outside the room is shown the way into it, from
     * the firework's sender to the room's anchor.
     */
    public synchronized void wormhole(int fromIdx, int roomId) {
        User from = users.get(fromIdx);
        Room room = room(roomId);
        if (from == null || room == null)
            return;
        byte[] packet = SocketPackets.wormhole(from, users.get(room.anchorIdx), room.roomId, room.serverId);
        List<Integer> members = members(roomId);
        for (int idx : new ArrayList<>(clients.keySet()))
            if (!members.contains(idx))
                send(idx, "onNotifyRecvFireworkWormhole", packet, packet.length);
    }

    /** A user came into a room through the wormhole of fromIdx's firework. */
    public synchronized void travelWormhole(int idx, int fromIdx) {
        wormholeTravels.computeIfAbsent(fromIdx, k -> new ArrayList<>()).add(idx);
    }

    /** Who came through the wormholes of fromIdx's fireworks, in order. */
    public synchronized List<Integer> wormholeTravels(int fromIdx) {
        return new ArrayList<>(wormholeTravels.getOrDefault(fromIdx, new ArrayList<>()));
    }

    /**
     * The room's activities change: the room gets their list (a JSON array of link, smallpic,
     * the widget's HTML, and its size x, y in dp).
     */
    public synchronized void roomActive(int roomId, String json) {
        byte[] content = SocketPackets.encoded(json);
        if (room(roomId) != null)
            broadcast(roomId, -1, "onNotifyRoomActive", content, content.length);
    }

    /** A lucky gift won: the room sees the win beside the gift (LuckyWinPacket). */
    public synchronized void luckyWin(int roomId, int fromIdx, int toIdx, int giftId, int winCount) {
        if (room(roomId) != null)
            broadcast(roomId, -1, "onLuckyWin", SocketPackets.ints(fromIdx, toIdx, giftId, winCount, 0, 0), 24);
    }

    /** A red packet of cash coins for the room, split into RED_PACKET_SHARES shares. */
    public synchronized void sendRedPacket(int idx, int roomId, int cash) {
        User u = users.get(idx);
        if (u == null || room(roomId) == null || cash <= 0)
            return;
        if (u.cash < cash) {
            sendText(idx, 102, "not enough coins");
            return;
        }
        u.cash -= cash;
        u.consume += cash;
        RedPacket packet = new RedPacket();
        packet.index = nextRedPacket++;
        packet.sender = idx;
        packet.roomId = roomId;
        packet.total = cash;
        packet.left = cash;
        redPackets.put(packet.index, packet);
        send(idx, "onCashChanged", u.cash);
        broadcast(roomId, -1, "onNotifySendRedPackage", idx, packet.index);
    }

    /** Takes one share of a red packet (0 when it is empty or the user had one). */
    public synchronized void unpackRedPacket(int idx, int index) {
        RedPacket packet = redPackets.get(index);
        User u = users.get(idx);
        if (u == null)
            return;
        int amount = 0;
        if (packet != null && !packet.grabbed.containsKey(idx) && packet.grabbed.size() < RED_PACKET_SHARES) {
            amount = packet.grabbed.size() == RED_PACKET_SHARES - 1 ? packet.left : packet.total / RED_PACKET_SHARES;
            packet.left -= amount;
            packet.grabbed.put(idx, amount);
            u.cash += amount;
        }
        send(idx, "onNotifyUnpackRedPackage", amount);
        if (amount > 0)
            send(idx, "onCashChanged", u.cash);
    }

    /** Who got how much of a red packet. */
    public synchronized void redPacketResult(int idx, int index) {
        RedPacket packet = redPackets.get(index);
        List<byte[]> ranks = new ArrayList<>();
        if (packet != null)
            for (Map.Entry<Integer, Integer> e : packet.grabbed.entrySet())
                ranks.add(SocketPackets.redPacketRank(e.getKey(), users.get(e.getKey()).nickname, e.getValue()));
        int own = packet == null ? 0 : packet.grabbed.getOrDefault(idx, 0);
        send(idx, "onNotifyRedPackageResult", own, index, ranks.size(), SocketPackets.concat(ranks),
                ranks.size() * SocketPackets.RED_PACKET_RANK_SIZE);
    }

    public synchronized void modifyNickname(int idx, String nickname) {
        User u = users.get(idx);
        boolean ok = u != null && !nickname.trim().isEmpty() && nickname.getBytes(StandardCharsets.UTF_8).length < 64;
        if (ok)
            u.nickname = nickname.trim();
        send(idx, "onFeedback4ModifyNickName", ok, SocketPackets.encoded(ok ? u.nickname : nickname));
    }

    public synchronized void modifySign(int idx, String sign) {
        User u = users.get(idx);
        boolean ok = u != null && sign.getBytes(StandardCharsets.UTF_8).length < 128;
        if (ok)
            u.sign = sign.trim();
        send(idx, "onFeedback4ModifySignature", ok, SocketPackets.encoded(ok ? u.sign : sign));
    }

    public synchronized void updateHeadPhoto(int idx, String url) {
        User u = users.get(idx);
        if (u == null)
            return;
        u.smallPic = url;
        byte[] bytes = url.getBytes(StandardCharsets.UTF_8);
        send(idx, "onNotifyUpdateHeadPhoto", bytes.length, 0, bytes);
    }

    public synchronized void setNotifyLive(int idx, boolean on) {
        User u = users.get(idx);
        if (u == null)
            return;
        u.notifyLive = on;
        send(idx, "onSetNotifyLiveStatus", on);
    }

    /** A full-server message: every connected client sees it. */
    public synchronized void fullServerMessage(byte[] content) {
        for (int idx : new ArrayList<>(clients.keySet()))
            send(idx, "onNotifyFullServerMsg", content, content.length);
    }

    // ---- tasks and sign-in

    /** The sign-in state, the task types and the user's tasks with their status. */
    public synchronized void taskInfo(int idx) {
        User u = users.get(idx);
        if (u == null)
            return;
        // in the order MyTask.setSignInfo takes them: signed today, days, most coins
        send(idx, "onNotifyEveryDayTask", u.signedToday ? 1 : 0, u.signDays, SIGN_REWARD);
        for (JsonElement e : seed.taskTypes == null ? new JsonArray() : seed.taskTypes) {
            byte[] title = SocketPackets.encoded(e.getAsJsonObject().get("title").getAsString());
            send(idx, "onNotifyUserNormalTaskTitle", e.getAsJsonObject().get("type").getAsInt(), title, title.length);
        }
        for (int i = 0; i < seed.tasks.size(); i++) {
            JsonObject t = seed.tasks.get(i).getAsJsonObject();
            int id = t.get("taskId").getAsInt();
            int status = u.taskStatus.getOrDefault(id, 0);
            String title = t.get("title").getAsString();
            send(idx, "onNotifyUserNormalTaskInfo", SocketPackets.task(id, status > 0 ? 1 : 0, 1, status,
                    i == seed.tasks.size() - 1, "+" + t.get("reward").getAsInt(), title, title,
                    t.get("type").getAsInt()), SocketPackets.TASK_SIZE);
        }
    }

    /** Marks the user's tasks done on the given action ("gift", "share", "watch"); tells the user. */
    public synchronized void progressTask(int idx, String action) {
        User u = users.get(idx);
        if (u == null)
            return;
        for (JsonElement e : seed.tasks) {
            JsonObject t = e.getAsJsonObject();
            int id = t.get("taskId").getAsInt();
            if (t.has("action") && t.get("action").getAsString().equals(action) && !u.taskStatus.containsKey(id)) {
                u.taskStatus.put(id, 1);
                send(idx, "onNotifyTaskCompleted", id, 1);
            }
        }
    }

    /** The reward of a done task; nothing for a task not done or already rewarded. */
    public synchronized void taskReward(int idx, int taskId) {
        User u = users.get(idx);
        if (u == null || u.taskStatus.getOrDefault(taskId, 0) != 1)
            return;
        for (JsonElement e : seed.tasks)
            if (e.getAsJsonObject().get("taskId").getAsInt() == taskId) {
                int reward = e.getAsJsonObject().get("reward").getAsInt();
                u.taskStatus.put(taskId, 2);
                u.cash += reward;
                send(idx, "onNotifyTaskReward", taskId, reward);
                send(idx, "onCashChanged", u.cash);
            }
    }

    /** The daily sign-in: once a day, SIGN_REWARD coins. */
    public synchronized void signIn(int idx) {
        User u = users.get(idx);
        if (u == null || u.signedToday)
            return;
        u.signedToday = true;
        u.signDays++;
        u.cash += SIGN_REWARD;
        send(idx, "onNotifyEveryDayTask", 1, u.signDays, SIGN_REWARD);
        send(idx, "onNotifySignSuccess", u.signDays);
        send(idx, "onNotifyTaskReward", 0, SIGN_REWARD);
        send(idx, "onCashChanged", u.cash);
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

    /** The banner ads of a home tab. */
    public synchronized JsonArray banners(int tabId) {
        JsonArray list = new JsonArray();
        for (JsonElement e : seed.banners)
            if (e.getAsJsonObject().get("tabid").getAsInt() == tabId)
                list.add(e.deepCopy());
        return list;
    }

    public synchronized JsonArray tasks() { return seed.tasks.deepCopy(); }

    public synchronized JsonArray games() { return seed.games.deepCopy(); }

    public synchronized JsonArray contacts() { return seed.contacts.deepCopy(); }

    public synchronized JsonArray recharges() { return seed.recharges == null ? new JsonArray() : seed.recharges.deepCopy(); }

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
