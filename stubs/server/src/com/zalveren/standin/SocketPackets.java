package com.zalveren.standin;

import com.zalveren.standin.StandInState.User;

import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

/**
 * The room socket's packets as the native library hands them to BaseSocket's callbacks:
 * little-endian ints and longs, UTF-8 text NUL-padded to its field (the layouts of
 * net.PacketStructs).
 */
public final class SocketPackets {

    public static final int LOGIN_SIZE = 700;
    public static final int USER_SIZE = 424;
    public static final int PHONE_SIZE = 572;
    public static final int TASK_SIZE = 480;
    public static final int RED_PACKET_RANK_SIZE = 72;
    public static final int FIREWORK_SIZE = 400;

    private SocketPackets() {
    }

    private static ByteBuffer buffer(int size) {
        return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
    }

    /** Text as UTF-8 in a field of len bytes, cut to len - 1 so a NUL always ends it. */
    private static void text(ByteBuffer b, int offset, String text, int len) {
        byte[] bytes = (text == null ? "" : text).getBytes(StandardCharsets.UTF_8);
        b.position(offset);
        b.put(bytes, 0, Math.min(bytes.length, len - 1));
    }

    /** URL-encoded UTF-8 bytes: the form of the texts BaseSocket reads through StringUtils2.decode. */
    public static byte[] encoded(String text) {
        return URLEncoder.encode(text == null ? "" : text, StandardCharsets.UTF_8).getBytes(StandardCharsets.UTF_8);
    }

    public static byte[] ints(int... values) {
        ByteBuffer b = buffer(values.length * 4);
        for (int v : values)
            b.putInt(v);
        return b.array();
    }

    /** LoginPacket: the logged-in user's profile; led 100 owns a room. */
    public static byte[] login(User u, int fans, int follows, int led) {
        ByteBuffer b = buffer(LOGIN_SIZE);
        b.putInt(0, u.idx);
        text(b, 4, u.nickname, 64);
        b.putInt(68, u.level);
        text(b, 72, u.sign, 128);
        b.putInt(200, fans);
        b.putInt(204, follows);
        text(b, 208, u.smallPic, 200);
        b.putInt(408, u.gender);
        b.putInt(412, 1);
        b.putInt(416, led);
        b.putLong(420, 0L);
        text(b, 428, u.uid, 64);
        b.putInt(492, 0);
        b.putInt(496, 0);
        text(b, 500, u.bigPic, 200);
        return b.array();
    }

    /** UserInfoPacket: one member of a room; phoneType 0 marks the public mic; led 100 its anchor, 50 a manager. */
    public static byte[] user(User u, int fans, int follows, boolean publicMic, int led) {
        ByteBuffer b = buffer(USER_SIZE);
        b.putInt(0, u.idx);
        text(b, 4, u.nickname, 64);
        b.putInt(68, u.level);
        text(b, 72, u.sign, 128);
        b.putInt(200, fans);
        b.putInt(204, follows);
        text(b, 208, u.smallPic, 200);
        b.putInt(408, u.gender);
        b.putInt(412, publicMic ? 0 : 1);
        b.putInt(416, led);
        b.putInt(420, u.grade);
        return b.array();
    }

    /** PhoneUserPacket: one anchor on a mic of a room (online 1) or its owner off the air (0). */
    public static byte[] phone(User u, boolean publicMic, boolean online, int seconds, String flv) {
        ByteBuffer b = buffer(PHONE_SIZE);
        b.putInt(0, u.idx);
        b.putInt(4, u.level);
        text(b, 8, u.smallPic, 200);
        b.putInt(208, publicMic ? 0 : 1);
        b.putInt(212, seconds);
        text(b, 216, u.nickname, 64);
        text(b, 280, flv, 256);
        b.putInt(536, online ? 1 : 0);
        b.putInt(540, online ? 1 : 0);
        b.putLong(544, u.catFood);
        b.putInt(552, 0);
        b.putInt(556, u.starLevel);
        b.putInt(568, u.starLevel > 0 ? 1 : 0);
        return b.array();
    }

    /** A firework lit in a room (Firework.fillBuffer): sender, its index and level, names, photo. */
    public static byte[] firework(User from, int index, String toName) {
        ByteBuffer b = buffer(FIREWORK_SIZE);
        b.putInt(0, from.idx);
        b.putInt(4, index);
        b.putInt(8, 0);
        b.putInt(12, from.level);
        text(b, 16, from.nickname, 64);
        text(b, 80, from.smallPic, 256);
        text(b, 336, toName, 64);
        return b.array();
    }

    /** A firework's wormhole (FireworkTransfer.fillBuffer): sender, the room's anchor, the room. */
    public static byte[] wormhole(User from, User to, int roomId, int serverId) {
        ByteBuffer b = buffer(680);
        for (User u : new User[]{from, to}) {
            int at = u == from ? 0 : 336;
            b.putInt(at, u.idx);
            text(b, at + 4, u.nickname, 64);
            text(b, at + 68, u.smallPic, 256);
            b.putInt(at + 324, u.level);
            b.putInt(at + 328, u.grade);
            b.putInt(at + 332, u.gender);
        }
        b.putInt(672, roomId);
        b.putInt(676, serverId);
        return b.array();
    }

    /** AnchorUpPacket: who put whom on a mic, 0 for the public mic, the result and the stream. */
    public static byte[] anchorUp(int from, int to, int type, int ret, String flv) {
        ByteBuffer b = buffer(272);
        b.putInt(0, from);
        b.putInt(4, to);
        b.putInt(8, type);
        b.putInt(12, ret);
        text(b, 16, flv, 256);
        return b.array();
    }

    /** FollowedUpPhone: a followed anchor went live (idx, room, server, name, photo). */
    public static byte[] followedUp(User u, int roomId, int serverId) {
        ByteBuffer b = buffer(276);
        b.putInt(0, u.idx);
        b.putInt(4, roomId);
        b.putInt(8, serverId);
        text(b, 12, u.nickname, 64);
        text(b, 76, u.smallPic, 200);
        return b.array();
    }

    /** LeavePacket in the slots LeaveInfo reads. */
    public static byte[] leave(int from, int anchor, int validTime, int cash, int gifts, int users, int liveTime) {
        return ints(from, anchor, validTime, cash, gifts, users, liveTime);
    }

    /** EveryDayTask: one task of the task list; startTime 100 marks the last record. */
    public static byte[] task(int id, int completion, int allCpt, int status, boolean last, String content,
                              String name, String title, int type) {
        ByteBuffer b = buffer(TASK_SIZE);
        b.putInt(0, id);
        b.putInt(4, completion);
        b.putInt(8, allCpt);
        b.putInt(12, status);
        b.putInt(16, last ? 100 : 0);
        text(b, 20, content, 128);
        text(b, 148, name, 64);
        text(b, 412, title, 64);
        b.putInt(476, type);
        return b.array();
    }

    /** RedPacketRankPacket: a user's share of a red packet, the nickname URL-encoded. */
    public static byte[] redPacketRank(int idx, String nickname, int cash) {
        ByteBuffer b = buffer(RED_PACKET_RANK_SIZE);
        b.putInt(0, idx);
        byte[] name = encoded(nickname);
        b.position(4);
        b.put(name, 0, Math.min(name.length, 63));
        b.putInt(68, cash);
        return b.array();
    }

    public static byte[] concat(java.util.List<byte[]> parts) {
        int size = 0;
        for (byte[] p : parts)
            size += p.length;
        ByteBuffer b = ByteBuffer.allocate(size);
        for (byte[] p : parts)
            b.put(p);
        return b.array();
    }
}
