/*
 * Decodes a binary record into fields: three ints at offsets 0, 4 and 8 (user index, room id,
 * server id), a 64-byte nickname at 12, and a 200-byte photo at 76 (12 + 64). fillBuffer must run
 * before the getters. The string getters decode with the default charset and trim off the NUL
 * padding.
 */
package com.zalveren.miaolive.model;

import com.zalveren.miaolive.util.ByteUtils;

public class FollowedUpPhone {

    private int userIdx;

    private byte[] nickName = new byte[64];

    private byte[] photo = new byte[200];

    private int roomId;

    private int serverId;

    public void fillBuffer(byte[] rawBuffer) {
        this.userIdx = ByteUtils.readInt(rawBuffer, 0);
        this.roomId = ByteUtils.readInt(rawBuffer, 4);
        this.serverId = ByteUtils.readInt(rawBuffer, 8);
        ByteUtils.copyBytes(rawBuffer, 12, nickName, 0, nickName.length);
        ByteUtils.copyBytes(rawBuffer, 76, photo, 0, photo.length);
    }

    public String getNickName() {
        return new String(nickName).trim();
    }

    public String getPhoto() {
        return new String(photo).trim();
    }

    public int getRoomId() {
        return roomId;
    }

    public int getServerId() {
        return serverId;
    }

    public int getUserIdx() {
        return userIdx;
    }
}
