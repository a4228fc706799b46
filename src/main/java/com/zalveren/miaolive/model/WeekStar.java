/*
 * Decodes a week-star record holding a user id and a gift id from a byte buffer, and builds the
 * gift's icon URL from the gift id.
 */
package com.zalveren.miaolive.model;

import com.zalveren.miaolive.util.ByteUtils;

import java.util.Locale;

public class WeekStar {
    /**
     * %1$d is the first format argument printed as a decimal integer; getIconUrl supplies giftId
     * there.
     */
    public static final String WEEK_STAR_ICON_URL = "https://liveimg.example/giftstar/%1$d.webp";

    private int userId;
    private int giftId;

    public WeekStar(){

    }

    /**
     * Reads two ints at offsets 0 and 4, so the buffer needs at least 8 bytes; byte order is
     * whatever ByteUtils.readInt uses. Before this call both ids are 0.
     */
    public void fillBuffer(byte[] buffer) {
        userId = ByteUtils.readInt(buffer, 0);
        giftId = ByteUtils.readInt(buffer, 4);
    }

    public int getGiftId() {
        return giftId;
    }

    public int getUserId() {
        return userId;
    }


    /**
     * giftId 12 yields a file name of 12.webp. The digits are always ASCII.
     */
    public String getIconUrl() {
        return String.format(Locale.US, WEEK_STAR_ICON_URL, giftId);
    }
}
