/*
 * Serializable chat line whose type is one of the codes CHAT_PUBLIC to CHAT_RED_PACKET. Each
 * constructor takes a socket ChatPacket, a Gift, a FireworkTransfer or a RoomADScheme, copies only
 * the fields that source carries and fixes the type. Everything else stays at its default until a
 * setter fills it. giftType, roomId, serverId, userIdx, nickname, linkHint and linkUrl have
 * getters only, so only the constructors set them.
 */
package com.zalveren.miaolive.model;

import com.zalveren.miaolive.net.PacketStructs;
import com.zalveren.miaolive.util.StringUtils;

import java.io.Serializable;
import java.util.Date;

public class Chat implements Serializable {

    /**
     * Type codes run consecutively from 272 to 281.
     */
    public static final int CHAT_PUBLIC = 272;
    public static final int CHAT_PRIVATE = 273;
    public static final int CHAT_SYSTEM = 274;
    public static final int CHAT_ENTER = 275;
    public static final int CHAT_LIKE = 276;
    public static final int CHAT_GIFT = 277;
    public static final int CHAT_REWARD = 278;
    public static final int CHAT_FIREWORK = 279;
    public static final int CHAT_ATTENTION = 280; //关注消息
    public static final int CHAT_RED_PACKET = 281; //红包消息

    private int fromUserIdx;
    private String fromUserName;
    private int fromLevel;
    private int fromGrandLevel;
    private int fromSex;
    private String fromHead;
    private int toUserIdx;
    private String toUserName;
    private int toLevel;
    private int toSex;
    private String toHead;
    private String content;
    private int type;
    private int giftId;
    private int giftCount;
    private int giftType;
    /**
     * time and unreadCount are filled only through their setters.
     */
    private Date time;
    private int unreadCount;
    private int roomId;
    private int redPacketIndex;

    private String nickname;
    private String linkUrl;
    private String linkHint;
    private int serverId;
    private int userIdx;

    public Chat() {

    }

    public Chat(int type) {
        this.type = type;
    }

    /**
     * Uses the ChatPacket fields: userIdx is the sender and forUserIdx the recipient. chatLen 0
     * marks a public chat, any other value a private one.
     */
    public Chat(PacketStructs.ChatPacket chatPacket) {
        this.fromUserIdx = chatPacket.userIdx;
        this.toUserIdx = chatPacket.forUserIdx;
        // trim drops the content's NUL padding before special characters are removed.
        content = new String(chatPacket.chatContent).trim();
        content = StringUtils.removeSpecialChars(content);
        type = chatPacket.chatLen == 0 ? CHAT_PUBLIC : CHAT_PRIVATE;
    }

    /**
     * Copies sender, recipient and gift details and marks the line as a gift; content stays null.
     */
    public Chat(Gift gift) {
        this.fromUserIdx = gift.getFromUserIdx();
        this.fromUserName = gift.getFromName();
        this.fromLevel = gift.getFromLevel();
        this.fromGrandLevel = gift.getFromGrandLevel();
        this.toUserIdx = gift.getToUserIdx();
        this.toUserName = gift.getToName();
        this.giftId = gift.getGiftId();
        this.giftCount = gift.getCount();
        this.giftType  = gift.getGiftType();
        type = CHAT_GIFT;
    }

    public Chat(FireworkTransfer fireworkTransfer) {
        // Gift type and id are fixed values here rather than read from the transfer.
        this.giftType  = 2;
        this.giftId = 107;
        this.fromUserIdx = fireworkTransfer.getFromIdx();
        this.fromUserName = fireworkTransfer.getFromName();
        this.fromLevel = fireworkTransfer.getFromLevel();
        // The transfer's getFromGreadLevel value fills fromGrandLevel.
        this.fromGrandLevel  = fireworkTransfer.getFromGreadLevel();
        this.toUserIdx = fireworkTransfer.getToIdx();
        this.toUserName = fireworkTransfer.getToName();
        this.roomId = fireworkTransfer.getRoomid();
        type = CHAT_FIREWORK;
    }

    /**
     * Room notices become system lines; the notice's userIdx and nickname go to their own fields
     * while the sender fields stay at defaults.
     */
    public Chat(RoomADScheme roomADScheme) {
        content = roomADScheme.getContent();
        linkHint = roomADScheme.getLinkHint();
        roomId = roomADScheme.getRoomId();
        serverId = roomADScheme.getServerId();
        userIdx = roomADScheme.getUserIdx();
        nickname = roomADScheme.getNickname();
        type = CHAT_SYSTEM;
    }

    public String getLinkHint() {
        return linkHint;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public String getNickname() {
        return nickname;
    }

    public int getServerId() {
        return serverId;
    }

    public int getUserIdx() {
        return userIdx;
    }

    public int getFromUserIdx() {
        return fromUserIdx;
    }

    public void setFromUserIdx(int fromUserIdx) {
        this.fromUserIdx = fromUserIdx;
    }

    public String getFromUserName() {
        return fromUserName;
    }

    public void setFromUserName(String fromUserName) {
        this.fromUserName = fromUserName;
    }

    public int getToUserIdx() {
        return toUserIdx;
    }

    public void setToUserIdx(int toUserIdx) {
        this.toUserIdx = toUserIdx;
    }

    public String getToUserName() {
        return toUserName;
    }

    public void setToUserName(String toUserName) {
        this.toUserName = toUserName;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getGiftId() {
        return giftId;
    }

    public void setGiftId(int giftId) {
        this.giftId = giftId;
    }

    public int getFromLevel() {
        return fromLevel;
    }

    public void setFromLevel(int fromLevel) {
        this.fromLevel = fromLevel;
    }

    public int getFromGrandLevel() {
        return fromGrandLevel;
    }

    public void setFromGrandLevel(int fromGrandLevel) {
        this.fromGrandLevel = fromGrandLevel;
    }

    public int getGiftCount() {
        return giftCount;
    }

    public void setGiftCount(int giftCount) {
        this.giftCount = giftCount;
    }

    public Date getTime() {
        return time;
    }

    public void setTime(Date time) {
        this.time = time;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    public String getFromHead() {
        return fromHead;
    }

    public void setFromHead(String fromHead) {
        this.fromHead = fromHead;
    }

    public String getToHead() {
        return toHead;
    }

    public void setToHead(String toHead) {
        this.toHead = toHead;
    }

    public int getFromSex() {
        return fromSex;
    }

    public void setFromSex(int fromSex) {
        this.fromSex = fromSex;
    }

    public int getToLevel() {
        return toLevel;
    }

    public void setToLevel(int toLevel) {
        this.toLevel = toLevel;
    }

    public int getToSex() {
        return toSex;
    }

    public void setToSex(int toSex) {
        this.toSex = toSex;
    }

    /**
     * Set only by the gift and firework constructors; other lines report 0.
     */
    public int getGiftType() {
        return giftType;
    }

    public int getRedPacketIndex() {
        return redPacketIndex;
    }

    public void setRedPacketIndex(int redPacketIndex) {
        this.redPacketIndex = redPacketIndex;
    }

    /**
     * Set only by the firework and room-notice constructors.
     */
    public int getRoomId() {
        return roomId;
    }
}
