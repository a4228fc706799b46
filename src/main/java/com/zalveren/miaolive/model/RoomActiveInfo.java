package com.zalveren.miaolive.model;

/**
 * An activity shown in a room: smallpic is its HTML, x and y its size in dp, link the page
 * it opens.
 */
public class RoomActiveInfo {
    private String link;
    private String smallpic;
    private int x;
    private int y;

    public String getLink() {
        return link;
    }

    public String getSmallpic() {
        return smallpic;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }
}
