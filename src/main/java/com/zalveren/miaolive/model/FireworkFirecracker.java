/*
 * Decodes a firecracker record laid out as fromIdx at offset 0, a 64-byte name at 4, then
 * fromLevel at 68, fromGreadLevel at 72, sex at 76 and lastTime at 80, for 84 bytes in all. The
 * name getter decodes the fixed field and trims its padding.
 */
package com.zalveren.miaolive.model;

import com.zalveren.miaolive.util.ByteUtils;

public class FireworkFirecracker {
    private int fromIdx;
    private byte[] fromName = new byte[64];
    private int sex;
    private int fromLevel;
    private int lastTime;
    private int fromGreadLevel;

    public void fillBuffer(byte[] buffer) {
        int readPosition = 0;
        fromIdx = ByteUtils.readInt(buffer, readPosition);
        readPosition += 4;

        ByteUtils.copyBytes(buffer, readPosition, this.fromName, 0, this.fromName.length);

        readPosition += this.fromName.length;

        // After the 4-byte index and the 64-byte name, reading resumes at offset 68.
        fromLevel = ByteUtils.readInt(buffer, readPosition);
        readPosition += 4;
        fromGreadLevel = ByteUtils.readInt(buffer, readPosition);
        readPosition += 4;

        // sex follows both level fields in the buffer, unlike the declaration order, and lastTime
        // is the final int.
        sex = ByteUtils.readInt(buffer, readPosition);
        readPosition += 4;
        lastTime = ByteUtils.readInt(buffer, readPosition);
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

    public String getFromName() {
        return new String(fromName).trim();
    }

    public int getLastTime() {
        return lastTime;
    }

    public int getSex() {
        return sex;
    }
}
