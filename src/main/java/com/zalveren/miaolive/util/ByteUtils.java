package com.zalveren.miaolive.util;

/**
 * Reads the socket's packed structs. Numbers are little-endian, the order the room socket library
 * lays its C structs out in memory.
 */
public class ByteUtils {

    private ByteUtils() {
    }

    /**
     * Four bytes at offset, lowest byte first.
     */
    public static int readInt(byte[] data, int offset) {
        return (data[offset] & 0xFF)
                | (data[offset + 1] & 0xFF) << 8
                | (data[offset + 2] & 0xFF) << 16
                | (data[offset + 3] & 0xFF) << 24;
    }

    /**
     * Eight bytes at offset, lowest byte first.
     */
    public static long readLong(byte[] data, int offset) {
        long low = readInt(data, offset) & 0xFFFFFFFFL;
        long high = readInt(data, offset + 4) & 0xFFFFFFFFL;
        return high << 32 | low;
    }

    public static void copyBytes(byte[] src, int srcPos, byte[] dst, int dstPos, int length) {
        System.arraycopy(src, srcPos, dst, dstPos, length);
    }
}
