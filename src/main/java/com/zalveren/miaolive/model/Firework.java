/*
 * Decodes a firework record from a fixed 400-byte layout: four ints (16 bytes), then a 64-byte
 * fromName, a 256-byte fromPhoto and a 64-byte toName. The string getters decode those fixed
 * fields with the default charset and trim their padding.
 */
package com.zalveren.miaolive.model;

import com.zalveren.miaolive.util.ByteUtils;

public class Firework {
    private int fromIdx;
    private int index;
    private byte[] fromName = new byte[64];
    private byte[] fromPhoto = new byte[256];
    private byte[] toName = new byte[64];
    private int pos;
    private int fromLevel;

    public void fillBuffer(byte[] buffer) {
        int readPosition = 0;
        fromIdx = ByteUtils.readInt(buffer, readPosition);
        readPosition += 4;
        index = ByteUtils.readInt(buffer, readPosition);
        readPosition += 4;
        // In the buffer, pos comes before fromLevel, which differs from the declaration order.
        pos = ByteUtils.readInt(buffer, readPosition);
        readPosition += 4;
        fromLevel = ByteUtils.readInt(buffer, readPosition);
        readPosition += 4;

        // The text fields start at offsets 16, 80 and 336, and toName ends at byte 400.
        ByteUtils.copyBytes(buffer, readPosition, this.fromName, 0, this.fromName.length);
        readPosition += this.fromName.length;

        ByteUtils.copyBytes(buffer, readPosition, this.fromPhoto, 0, this.fromPhoto.length);
        readPosition += this.fromPhoto.length;

        ByteUtils.copyBytes(buffer, readPosition, this.toName, 0, this.toName.length);
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getPos() {
        return pos;
    }

    public void setPos(int pos) {
        this.pos = pos;
    }

    public int getFromIdx() {
        return fromIdx;
    }

    public String getFromPhoto() {
        return new String(fromPhoto).trim();
    }

    public int getFromLevel() {
        return fromLevel;
    }

    public void setFromLevel(int fromLevel) {
        this.fromLevel = fromLevel;
    }

    public String getFromName() {
        return new String(fromName).trim();
    }

    public String getToName() {
        return new String(toName).trim();
    }
}
