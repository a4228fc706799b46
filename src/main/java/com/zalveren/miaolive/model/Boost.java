/*
 * Decodes a boost record from a byte buffer. Four 4-byte ints (room, prePreside, anchor and user
 * indices) always come first, and a share user index and a 64-byte nickname follow only in the
 * longer form. fillBuffer must run before the getters mean anything.
 */
package com.zalveren.miaolive.model;

import com.zalveren.miaolive.util.ByteUtils;

public class Boost {

    private int roomId;
    private int prePresideIdx;
    private int anchorIdx;
    private int userIdx;
    /**
     * -1 marks a record without share fields; it stays so when fillBuffer gets the short form.
     */
    private int shareUserIdx = -1;
    private byte shareNickName[] = new byte[64];

    public void fillBuffer(byte[] buffer) {
        int readPosition = 0;
        roomId = ByteUtils.readInt(buffer, readPosition);
        readPosition += 4;
        prePresideIdx = ByteUtils.readInt(buffer, readPosition);
        readPosition += 4;
        anchorIdx = ByteUtils.readInt(buffer, readPosition);
        readPosition += 4;
        userIdx = ByteUtils.readInt(buffer, readPosition);
        readPosition += 4;

        // Share fields are only present in the longer packet
        if (buffer.length >= 84) {
            shareUserIdx = ByteUtils.readInt(buffer, readPosition);
            readPosition += 4;
            ByteUtils.copyBytes(buffer, readPosition, this.shareNickName, 0, this.shareNickName.length);
        }
    }

    public int getAnchorIdx() {
        return anchorIdx;
    }

    public String getShareNickName() {
        // Decoded with the platform default charset; trim strips the NUL padding of the fixed
        // 64-byte field.
        return new String(shareNickName).trim();
    }

    public int getPrePresideIdx() {
        return prePresideIdx;
    }

    public int getRoomId() {
        return roomId;
    }

    public int getShareUserIdx() {
        return shareUserIdx;
    }

    public int getUserIdx() {
        return userIdx;
    }
}
