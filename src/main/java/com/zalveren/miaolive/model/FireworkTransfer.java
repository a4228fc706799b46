/*
 * Decodes one fixed-layout binary record that describes a sender and a receiver, plus a room id
 * and a server id, into private fields. fillBuffer must run before the getters. Until it does, the
 * ints read 0 and the string getters return "", because zero-filled arrays trim to nothing. The
 * string getters build a new String from the stored bytes on every call.
 */
package com.zalveren.miaolive.model;

import com.zalveren.miaolive.util.ByteUtils;

public class FireworkTransfer {

    private int fromIdx;
    private byte[] fromName = new byte[64];
    private byte[] fromPhoto = new byte[256];
    private int fromLevel;
    private int fromGreadLevel;
    private int fromSex;
    private int toIdx;
    private byte[] toName = new byte[64];
    private byte[] toPhoto = new byte[256];
    private int toLevel;
    private int toGreadLevel;
    private int toSex;
    private int roomid;
    private int serverid;

    /**
     * The offsets come from laying the fields end to end: a 4-byte id at 0, a 64-byte name at 4, a
     * 256-byte photo at 68 (4 + 64), then three ints at 324, 328 and 332. The receiver block
     * repeats the same shape from 336, and roomid and serverid follow at 672 and 676. Changing one
     * array size shifts every later offset.
     */
    public void fillBuffer(byte[] srcBuffer) {
        fromIdx = ByteUtils.readInt(srcBuffer, 0);
        ByteUtils.copyBytes(srcBuffer, 4, fromName, 0, fromName.length);
        ByteUtils.copyBytes(srcBuffer, 68, fromPhoto, 0, fromPhoto.length);
        fromLevel = ByteUtils.readInt(srcBuffer, 324);
        fromGreadLevel = ByteUtils.readInt(srcBuffer, 328);
        fromSex = ByteUtils.readInt(srcBuffer, 332);
        toIdx = ByteUtils.readInt(srcBuffer, 336);
        ByteUtils.copyBytes(srcBuffer, 340, toName, 0, toName.length);
        ByteUtils.copyBytes(srcBuffer, 404, toPhoto, 0, toPhoto.length);
        toLevel = ByteUtils.readInt(srcBuffer, 660);
        toGreadLevel = ByteUtils.readInt(srcBuffer, 664);
        toSex = ByteUtils.readInt(srcBuffer, 668);
        roomid = ByteUtils.readInt(srcBuffer, 672);
        serverid = ByteUtils.readInt(srcBuffer, 676);
    }

    public int getFromGreadLevel() {
        return fromGreadLevel;
    }

    public int getFromIdx() {
        return fromIdx;
    }

    public int getFromLevel() {
        return fromLevel;
    }

    /**
     * Decodes with the platform default charset. String.trim removes every char up to U+0020, so
     * the NUL padding after a short name is dropped.
     */
    public String getFromName() {
        return new String(fromName).trim();
    }

    public String getFromPhoto() {
        return new String(fromPhoto).trim();
    }

    public int getFromSex() {
        return fromSex;
    }

    public int getRoomid() {
        return roomid;
    }

    public int getServerid() {
        return serverid;
    }

    public int getToIdx() {
        return toIdx;
    }

    public int getToLevel() {
        return toLevel;
    }

    public int getToGreadLevel() {
        return toGreadLevel;
    }

    public String getToName() {
        return new String(toName).trim();
    }

    public String getToPhoto() {
        return new String(toPhoto).trim();
    }

    public int getToSex() {
        return toSex;
    }
}
