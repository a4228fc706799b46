package com.zalveren.miaolive.model;

/**
 * An advert sent into the room as JSON (BaseSocket.onNotifyRoomADScheme); it shows as a
 * system chat that opens the room named by roomId, serverId and userIdx.
 */
public class RoomADScheme {
    private String content;
    private String linkHint;
    private int roomId;
    private int serverId;
    private int userIdx;
    private String nickname;

    public String getContent() {
        return content;
    }

    public String getLinkHint() {
        return linkHint;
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

    public String getNickname() {
        return nickname;
    }
}
