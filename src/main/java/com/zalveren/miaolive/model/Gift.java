/*
 * Holds a gift event or catalog item with its counters. It is built from a JSON message with
 * fromUser, toUser and gift objects, from a binary GiftPacket, or from a HotRank. isSameGift,
 * mergeGift and addWins work together to fold repeated sends into one entry. Gifts with the same
 * sender, receiver and gift id are merged by adding their counts, extending the startNum..endNum
 * range and combining lucky-win entries.
 */
package com.zalveren.miaolive.model;

import com.google.gson.annotations.SerializedName;
import com.zalveren.miaolive.net.PacketStructs.GiftPacket;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Gift implements Serializable {

    private int tabid;
    private int giftId;
    private String name;
    private int giftType;
    private String icon;
    private int price;
    private int combos;
    private String rate;
    private String roomRate;
    private int giftOrder;
    private String content;

    @SerializedName("hoticon")
    private String hotIcon;

    private int fromUserIdx;
    private int toUserIdx;
    private int count;
    private long lastShowTime;
    /**
     * Stays null until getLuckyWinList or addWins first creates it.
     */
    private List<LuckyWin> luckyWinList;
    private String resource;
    private int startNum;
    private int endNum;
    private boolean isSelect;
    private int fromGrandLevel;
    private boolean autoSelect;
    private String fromName;
    private int fromLevel;
    private String headUrl;
    private String localHeadPath;
    private String toName;
    private String toHeadUrl;
    private String toLocalHeadPath;

    private int bigGiftType;
    private String unit;
    private GiftRain giftRain;

    public String getHotIcon() {
        return hotIcon;
    }

    public void setHotIcon(String hotIcon) {
        this.hotIcon = hotIcon;
    }

    public Gift() {
    }

    /**
     * All three nested objects are fetched before any field is set. If one is missing, the
     * JSONException is caught and every field keeps its default, including giftType 0 and
     * fromGrandLevel 0. A bad value later on, such as a non-numeric idx, keeps the fields set
     * before it and skips all the rest.
     */
    public Gift(String str) {
        final String FROM_USER = "fromUser";
        final String TO_USER = "toUser";
        try {
            JSONObject root = new JSONObject(str);
            JSONObject fromUser = root.getJSONObject(FROM_USER);
            JSONObject toUser = root.getJSONObject(TO_USER);
            JSONObject gift = root.getJSONObject("gift");

            fromUserIdx = fromUser.has("idx") ? fromUser.getInt("idx") : 0;
            fromName = fromUser.has("name") ? fromUser.getString("name") : "";
            fromLevel = fromUser.has("level") ? fromUser.getInt("level") : 0;
            // A missing grade defaults to 1, unlike the other numeric keys, which default to 0.
            if (fromUser.has("grade")) {
                fromGrandLevel = fromUser.getInt("grade");
            } else {
                fromGrandLevel = 1;
            }

            headUrl = fromUser.has("photo") ? fromUser.getString("photo") : "";
            toUserIdx = toUser.has("idx") ? toUser.getInt("idx") : 0;
            toName = toUser.has("name") ? toUser.getString("name") : "";
            toHeadUrl = toUser.has("photo") ? toUser.getString("photo") : "";
            count = gift.has("num") ? gift.getInt("num") : 0;
            giftId = gift.has("id") ? gift.getInt("id") : 0;
            bigGiftType = root.has("type") ? root.getInt("type") : 0;
            // This is set last, so it is reached only when every read above succeeded.
            giftType = 4;

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the packet fields into sender, receiver, gift id, gift type and count, and starts the
     * range at 1..count. For example, a packet with flags 3 gives count 3, startNum 1 and endNum
     * 3.
     */
    public Gift(GiftPacket giftPacket) {
        fromUserIdx = giftPacket.type;
        toUserIdx = giftPacket.sequence;
        giftId = giftPacket.size;
        giftType = giftPacket.extra;
        count = giftPacket.flags;
        startNum = 1;
        endNum = count;
    }

    /**
     * Only the rank is used: rank 0 gives gift id 10001 and any other rank gives 10000, both with
     * gift type 2.
     */
    public Gift(HotRank hotRank) {
        giftType = 2;
        giftId = hotRank.getRank() == 0 ? 10001 : 10000;
    }

    public int getTabid() {
        return tabid;
    }

    public void setTabid(int tabid) {
        this.tabid = tabid;
    }

    public void setIsSelect(boolean isSelect) {
        this.isSelect = isSelect;
    }

    public String getFromName() {
        return fromName;
    }

    public void setFromName(String fromName) {
        this.fromName = fromName;
    }

    public String getHeadUrl() {
        return headUrl == null ? "" : headUrl;
    }

    public void setHeadUrl(String headUrl) {
        this.headUrl = headUrl;
    }

    public String getLocalHeadPath() {
        return localHeadPath;
    }

    public void setLocalHeadPath(String localHeadPath) {
        this.localHeadPath = localHeadPath;
    }

    public String getToName() {
        return toName;
    }

    public void setToName(String toName) {
        this.toName = toName;
    }

    public int getGiftId() {
        return giftId;
    }

    public void setGiftId(int giftId) {
        this.giftId = giftId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getGiftType() {
        return giftType;
    }

    public void setGiftType(int giftType) {
        this.giftType = giftType;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public int getCombos() {
        return combos;
    }

    public void setCombos(int combos) {
        this.combos = combos;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public String getRate() {
        return rate;
    }

    public void setRate(String rate) {
        this.rate = rate;
    }

    public int getGiftOrder() {
        return giftOrder;
    }

    public void setGiftOrder(int giftOrder) {
        this.giftOrder = giftOrder;
    }

    public String getRoomRate() {
        return roomRate;
    }

    public void setRoomRate(String roomRate) {
        this.roomRate = roomRate;
    }

    public String getResource() {
        return resource;
    }

    public void setResource(String resource) {
        this.resource = resource;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    public int getFromUserIdx() {
        return fromUserIdx;
    }

    public void setFromUserIdx(int fromUserIdx) {
        this.fromUserIdx = fromUserIdx;
    }

    public int getFromGrandLevel() {
        return fromGrandLevel;
    }

    public void setFromGrandLevel(int fromGrandLevel) {
        this.fromGrandLevel = fromGrandLevel;
    }

    public int getToUserIdx() {
        return toUserIdx;
    }

    public void setToUserIdx(int toUserIdx) {
        this.toUserIdx = toUserIdx;
    }

    public String getToHeadUrl() {
        return toHeadUrl;
    }

    public void setToHeadUrl(String toHeadUrl) {
        this.toHeadUrl = toHeadUrl;
    }

    public String getToLocalHeadPath() {
        return toLocalHeadPath;
    }

    public void setToLocalHeadPath(String toLocalHeadPath) {
        this.toLocalHeadPath = toLocalHeadPath;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public long getLastShowTime() {
        return lastShowTime;
    }

    public void setLastShowTime(long lastShowTime) {
        this.lastShowTime = lastShowTime;
    }

    public int getStartNum() {
        return startNum;
    }

    public void setStartNum(int startNum) {
        this.startNum = startNum;
    }

    public int getEndNum() {
        return endNum;
    }

    public void setEndNum(int endNum) {
        this.endNum = endNum;
    }

    public int getFromLevel() {
        return fromLevel;
    }

    public void setFromLevel(int fromLevel) {
        this.fromLevel = fromLevel;
    }

    public int getBigGiftType() {
        return bigGiftType;
    }

    public void setBigGiftType(int bigGiftType) {
        this.bigGiftType = bigGiftType;
    }

    /**
     * Creates and keeps an empty list on the first call, so the result is never null. This lets
     * mergeGift pass an incoming gift's list straight to addWins.
     */
    public List<LuckyWin> getLuckyWinList() {
        if (luckyWinList == null) {
            luckyWinList = new ArrayList<>();
        }
        return luckyWinList;
    }

    public void setLuckyWinList(List<LuckyWin> luckyWinList) {
        this.luckyWinList = luckyWinList;
    }

    /**
     * Adds the three ids as ints and turns the sum into text. For example, sender 100, receiver
     * 200 and gift 5 give "305". isSameGift instead compares each id separately.
     */
    public String getGiftKey() {
        return (fromUserIdx + toUserIdx + giftId) + "";
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public GiftRain getGiftRain() {
        return giftRain;
    }

    public void setGiftRain(GiftRain giftRain) {
        this.giftRain = giftRain;
    }

    /**
     * Returns false for null. Otherwise it is true only when the sender, receiver and gift id all
     * match; count and type are ignored.
     */
    public boolean isSameGift(Gift gift) {
        if (gift != null) {
            return fromUserIdx == gift.getFromUserIdx()
                    && toUserIdx == gift.getToUserIdx()
                    && giftId == gift.getGiftId();
        }
        return false;
    }


    /**
     * Does not call isSameGift itself and dereferences gift, so the caller must pass a non-null,
     * matching gift. count and endNum grow by the same amount, which keeps endNum equal to count
     * when the range started at 1. For example, merging 2 into a gift with count 3 and range 1..3
     * gives count 5 and endNum 5.
     */
    public void mergeGift(Gift gift) {
        count += gift.getCount();
        endNum += gift.getCount();
        addWins(gift.getLuckyWinList());
    }

    /**
     * Null or empty input changes nothing. If this gift's list is empty, it takes every incoming
     * entry as is. Otherwise each incoming count is added onto the current last entry. The
     * exception is when both counts are under 500 and their sum reaches 500: then the incoming
     * entry is appended and becomes the new last entry.
     */
    public void addWins(List<LuckyWin> list) {
        if (list == null || list.size() == 0) {
            return;
        }
        if (luckyWinList == null) {
            luckyWinList = new ArrayList<>();
        }
        if (luckyWinList.size() == 0) {
            luckyWinList.addAll(list);
        } else {
            // Starts from the last stored entry. With a last count of 300, an incoming 250 sums to
            // 550, so it is appended. An incoming 100 would instead raise the last entry to 400.
            // An incoming 600 is not under 500, so it is also added, giving 900.
            LuckyWin lastWin = luckyWinList.get(luckyWinList.size() - 1);
            for (LuckyWin luckyWin : list) {
                // a new entry starts when two partial wins together cross 500
                if (lastWin.getWinCount() < 500 && luckyWin.getWinCount() < 500
                        && lastWin.getWinCount() + luckyWin.getWinCount() >= 500) {
                    lastWin = luckyWin;
                    luckyWinList.add(lastWin);
                } else {
                    // The incoming object is not stored here; only its count is kept, added onto
                    // lastWin. lastWin may be an entry this loop appended earlier.
                    lastWin.setWinCount(lastWin.getWinCount() + luckyWin.getWinCount());
                }
            }
        }
    }

    public boolean isAutoSelect() {
        return autoSelect;
    }

    public void setAutoSelect(boolean autoSelect) {
        this.autoSelect = autoSelect;
    }
}
