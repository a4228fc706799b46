/*
 * Fixed-layout binary records. Each nested class except ChatPacket has an unpack method that reads
 * 4-byte ints (and in two classes an 8-byte long) at fixed offsets through ByteUtils. The same
 * methods copy fixed-size byte fields into arrays allocated with the object. Every unpack reads
 * from index 0 of the array it is given, so the caller must pass a buffer that starts at the
 * record and holds at least the record's size. Unpack overwrites fields in place, so one object
 * can be reused, but earlier values are lost.
 */
package com.zalveren.miaolive.net;

import com.zalveren.miaolive.util.ByteUtils;

public class PacketStructs {
    /**
     * 16字节结构
     */
    public static class ExperiencePacket {
        /**
         * Four consecutive ints at offsets 0, 4, 8 and 12, giving 4 × 4 = 16 bytes.
         */
        public int type;
        public int sequence;
        public int size;
        public int flags;

        /**
         * The result depends only on data from 0 to 15. Anything before the record in a larger
         * buffer must be stripped first.
         */
        public void unpack(byte[] data) {
            this.type = ByteUtils.readInt(data, 0);
            this.sequence = ByteUtils.readInt(data, 4);
            this.size = ByteUtils.readInt(data, 8);
            this.flags = ByteUtils.readInt(data, 12);
        }
    }

    /**
     * 16字节结构
     */
    public static class InvitePacket {
        public int type;
        public int sequence;
        public int size;
        public int flags;

        /**
         * Same 16-byte layout as ExperiencePacket.
         */
        public void unpack(byte[] data) {
            this.type = ByteUtils.readInt(data, 0);
            this.sequence = ByteUtils.readInt(data, 4);
            this.size = ByteUtils.readInt(data, 8);
            this.flags = ByteUtils.readInt(data, 12);
        }
    }

    /**
     * 72字节结构
     */
    public static class RedPacketRankPacket {
        /**
         * 4 for userId, 64 for token and 4 for checksum give 72.
         */
        public static int SIZE = 72;
        public int userId;
        /**
         * Allocated once per object. unpack copies into this same array, so a later unpack
         * replaces the bytes any earlier reader still holds.
         */
        public byte[] token = new byte[64];
        public int checksum;

        public void unpack(byte[] data) {
            this.userId = ByteUtils.readInt(data, 0);
            // Token fills bytes 4 to 67, which is why checksum is read at 68.
            ByteUtils.copyBytes(data, 4, this.token, 0, this.token.length);
            this.checksum = ByteUtils.readInt(data, 68);
        }
    }

    /**
     * 16字节头 + 256字节数据
     */
    public static class AnchorUpPacket {
        public int type;
        public int sequence;
        public int size;
        public int flags;
        /**
         * Allocated at its full 256 bytes. unpack always copies all of them, whatever the header's
         * size field says.
         */
        public byte[] key = new byte[256];

        /**
         * A 16-byte header laid out like ExperiencePacket, then the key at 16, so data must hold 16 +
         * 256 = 272 bytes.
         */
        public void unpack(byte[] data) {
            this.type = ByteUtils.readInt(data, 0);
            this.sequence = ByteUtils.readInt(data, 4);
            this.size = ByteUtils.readInt(data, 8);
            this.flags = ByteUtils.readInt(data, 12);
            ByteUtils.copyBytes(data, 16, this.key, 0, this.key.length);
        }
    }

    /**
     * 24字节结构
     */
    public static class LuckyWinPacket {
        /**
         * Six ints at 0, 4, …, 20, giving 6 × 4 = 24 bytes.
         */
        public int roomId;
        public int type;
        public int level;
        public int count;
        public int flags;
        public int status;

        public void unpack(byte[] data) {
            this.roomId = ByteUtils.readInt(data, 0);
            this.type = ByteUtils.readInt(data, 4);
            this.level = ByteUtils.readInt(data, 8);
            this.count = ByteUtils.readInt(data, 12);
            this.flags = ByteUtils.readInt(data, 16);
            this.status = ByteUtils.readInt(data, 20);
        }
    }

    /**
     * 28字节结构
     */
    public static class LeavePacket {
        /**
         * Seven ints at 0 to 24, giving 7 × 4 = 28 bytes.
         */
        public int code;
        public int userId;
        public int type;
        public int level;
        public int count;
        public int flags;
        public int extra;

        public void unpack(byte[] data) {
            this.code = ByteUtils.readInt(data, 0);
            this.userId = ByteUtils.readInt(data, 4);
            this.type = ByteUtils.readInt(data, 8);
            this.level = ByteUtils.readInt(data, 12);
            this.count = ByteUtils.readInt(data, 16);
            this.flags = ByteUtils.readInt(data, 20);
            this.extra = ByteUtils.readInt(data, 24);
        }
    }

    /**
     * No unpack here, and chatContent starts null, so whatever fills this class must also allocate
     * that array.
     */
    public static class ChatPacket {
        public int userIdx;
        public int forUserIdx;
        public int chatLen;
        public byte[] chatContent;
        public int consumeLevel;
    }

    /**
     * 20字节结构
     */
    public static class GiftPacket {
        public int type;
        public int sequence;
        public int size;
        public int flags;
        public int extra;

        /**
         * Five ints, 5 × 4 = 20 bytes. The first four use ExperiencePacket's offsets.
         */
        public void unpack(byte[] data) {
            this.type = ByteUtils.readInt(data, 0);
            this.sequence = ByteUtils.readInt(data, 4);
            this.size = ByteUtils.readInt(data, 8);
            this.flags = ByteUtils.readInt(data, 12);
            this.extra = ByteUtils.readInt(data, 16);
        }
    }

    /**
     * 572字节结构
     */
    public static class PhoneUserPacket {
        /**
         * Must match the sum of the field widths read by unpack.
         */
        public static int SIZE = 572;
        public int version;
        public int type;
        /**
         * The raw 200 bytes are kept as they are. No text decoding happens here.
         */
        public byte[] header = new byte[200];
        public int width;
        public int height;
        public byte[] token = new byte[64];
        public byte[] body = new byte[256];
        public int offset;
        public int length;
        /**
         * The only 8-byte field. readLong at 544 covers bytes 544 to 551, which is why flags
         * starts at 552.
         */
        public long timestamp;
        public int flags;
        public int mode;
        public int extra;
        public int reserved;
        public int tail;

        /**
         * Offsets: 8 + 200 = 208 for width, 216 + 64 = 280 for body, and 280 + 256 = 536 for
         * offset. The 8-byte timestamp sits at 544, so tail at 568 ends at 572 = SIZE.
         */
        public void unpack(byte[] data) {
            this.version = ByteUtils.readInt(data, 0);
            this.type = ByteUtils.readInt(data, 4);
            ByteUtils.copyBytes(data, 8, this.header, 0, this.header.length);
            this.width = ByteUtils.readInt(data, 208);
            this.height = ByteUtils.readInt(data, 212);
            ByteUtils.copyBytes(data, 216, this.token, 0, this.token.length);
            ByteUtils.copyBytes(data, 280, this.body, 0, this.body.length);
            this.offset = ByteUtils.readInt(data, 536);
            this.length = ByteUtils.readInt(data, 540);
            this.timestamp = ByteUtils.readLong(data, 544);
            this.flags = ByteUtils.readInt(data, 552);
            this.mode = ByteUtils.readInt(data, 556);
            this.extra = ByteUtils.readInt(data, 560);
            this.reserved = ByteUtils.readInt(data, 564);
            this.tail = ByteUtils.readInt(data, 568);
        }
    }

    /**
     * 424字节结构
     */
    public static class UserInfoPacket {
        /**
         * The sum of the per-field widths noted beside each field below.
         */
        public static int SIZE = 424;
        public int userId;          // 4
        /**
         * Fixed-width buffers are copied whole, including any padding bytes after the text.
         */
        public byte[] nickname = new byte[64];    // 64
        public int level;           // 4
        public byte[] sign = new byte[128]; // 128
        public int fansNum;         // 4
        public int followNum;       // 4
        public byte[] photo = new byte[200];  // 200
        public int sex;             // 4
        public int phoneType;       // 4
        public int vip;             // 4
        public int gradeLevel;      // 4

        /**
         * Offsets: 4 + 64 = 68 for level, 72 + 128 = 200 for fansNum, and 208 + 200 = 408 for
         * sex. gradeLevel at 420 ends at 424 = SIZE.
         */
        public void unpack(byte[] data) {
            this.userId = ByteUtils.readInt(data, 0);
            ByteUtils.copyBytes(data, 4, this.nickname, 0, this.nickname.length);
            this.level = ByteUtils.readInt(data, 68);
            ByteUtils.copyBytes(data, 72, this.sign, 0, this.sign.length);
            this.fansNum = ByteUtils.readInt(data, 200);
            this.followNum = ByteUtils.readInt(data, 204);
            ByteUtils.copyBytes(data, 208, this.photo, 0, this.photo.length);
            this.sex = ByteUtils.readInt(data, 408);
            this.phoneType = ByteUtils.readInt(data, 412);
            this.vip = ByteUtils.readInt(data, 416);
            this.gradeLevel = ByteUtils.readInt(data, 420);// 为0时默认取1
            // After unpack a stored 0 cannot be told apart from a stored 1.
            if (this.gradeLevel == 0) {
                this.gradeLevel = 1;
            }
        }
    }

    /**
     * 12字节结构
     */
    public static class ExtraLoginPacket {
        /**
         * Three ints at 0, 4 and 8.
         */
        public static int SIZE = 12;
        public int year;            // 4
        public int month;           // 4
        public int day;             // 4

        public void unpack(byte[] data) {
            this.year = ByteUtils.readInt(data, 0);
            this.month = ByteUtils.readInt(data, 4);
            this.day = ByteUtils.readInt(data, 8);
        }
    }

    /**
     * 700字节结构
     */
    public static class LoginPacket {
        /**
         * Matches the per-field widths: 420 + 8 + 64 + 4 + 4 + 200 = 700.
         */
        public static int SIZE = 700;
        public int userId;              // 4
        public byte[] nickname = new byte[64];     // 64
        public int level;               // 4
        public byte[] sign = new byte[128];       // 128
        public int fansNum;             // 4
        public int followNum;           // 4
        public byte[] photo = new byte[200];      // 200
        public int sex;                 // 4
        public int phoneType;           // 4
        public int vip;                 // 4
        public long expireTime;         // 8
        public byte[] uid = new byte[64];         // 64
        public int region;              // 4
        public int flags;               // 4
        public byte[] bigPic = new byte[200];     // 200

        /**
         * The first 420 bytes use UserInfoPacket's offsets. From 420 on come an 8-byte expireTime,
         * uid at 428–491, region at 492, flags at 496, and bigPic at 500 + 200 = 700 = SIZE.
         */
        public void unpack(byte[] data) {
            this.userId = ByteUtils.readInt(data, 0);
            ByteUtils.copyBytes(data, 4, this.nickname, 0, this.nickname.length);
            this.level = ByteUtils.readInt(data, 68);
            ByteUtils.copyBytes(data, 72, this.sign, 0, this.sign.length);
            this.fansNum = ByteUtils.readInt(data, 200);
            this.followNum = ByteUtils.readInt(data, 204);
            ByteUtils.copyBytes(data, 208, this.photo, 0, this.photo.length);
            this.sex = ByteUtils.readInt(data, 408);
            this.phoneType = ByteUtils.readInt(data, 412);
            this.vip = ByteUtils.readInt(data, 416);
            // Offset 420 holds gradeLevel in UserInfoPacket but expireTime here. This class has no
            // gradeLevel and no default-to-1 rule.
            this.expireTime = ByteUtils.readLong(data, 420);
            ByteUtils.copyBytes(data, 428, this.uid, 0, this.uid.length);
            this.region = ByteUtils.readInt(data, 492);
            this.flags = ByteUtils.readInt(data, 496);
            ByteUtils.copyBytes(data, 500, this.bigPic, 0, this.bigPic.length);
        }
    }
}
