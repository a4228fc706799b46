/*
 * Holds the in-memory state of one live room: users, anchors, public chat, and queues of gifts,
 * big gifts, barrages, VIP entries and red packets. The gift path runs through addGift, which
 * merges each gift into a pending queue and posts a single-entry map on the default EventBus. A
 * subscriber then pulls gifts with getShowGift as screen slots free up. giftList,
 * displayedGiftList and showedGiftMap are shared by addGift, getShowGift, adjustGiftData and the
 * lucky-win and rain methods, so combo counters (startNum/endNum) carry across them.
 * allowDisplayCount caps how many gifts may be on screen and is recomputed by
 * updateAllowDisplayCount.
 */
package com.zalveren.miaolive.model;

import android.content.Context;
import android.os.StrictMode;

import com.zalveren.miaolive.AppHolder;
import com.zalveren.miaolive.manager.UserManager;
import com.zalveren.miaolive.util.DisplayUtils;
import com.zalveren.miaolive.util.FileUtils;
import com.zalveren.miaolive.util.IoUtils;
import com.zalveren.miaolive.util.PreferenceUtil;
import com.zalveren.miaolive.model.event.EventRedPacket;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * Most collections are created lazily, so a field may stay null until its first add. The getters
 * for room users, the index map, anchors, public chat and chat users create an empty collection on
 * first call.
 */
public class Room implements Serializable {

    /**
     * Each key is used as the only key of a HashMap posted to EventBus, with the gift, barrage or
     * rain as its value; ShowLuckyWinEvent is the one that shares its map with a second key,
     * LuckyData.
     */
    public static String RemindShowGiftEvent = "remindShowEvent";
    public static String UpdateGiftEvent = "updateGift";
    public static String CloseGiftEvent = "closeGift";
    public static String ShowLuckyWinEvent = "showLuckyWin";
    public static String LuckyData = "luckyData";
    public static String ShowBarrage = "showBarrage";
    public static String ShowBigGift = "showBigGift";
    public static String ShowGiftRain = "showGiftRain";

    private List<RoomUser> roomUserList;
    private List<RoomUser> anchorList;
    private List<Chat> publicChatList;
    private List<Barrage> barrageList;
    private List<RoomUser> vipUserList;
    private List<EventRedPacket> redPacketList;
    private Map<String, RoomUser> userIndexMap;
    private boolean isLive;
    /**
     * Read by addChat's filter, which keeps chats sent from or to this anchor.
     */
    private int watchAnchorId;

    private List<RoomUser> chatUserList;

    private RoomUser publicAnchor;

    /**
     * Pending normal gifts, kept in display-priority order by addGift's insertion rules.
     */
    private List<Gift> giftList;
    /**
     * Gifts that finished showing, keyed by getGiftKey and stamped with their last show time, so a
     * repeat within 5 seconds continues the same count.
     */
    private Map<String, Gift> showedGiftMap;
    /**
     * FIFO of gift types 0x02 and 0x04, drained by getBigGift.
     */
    private List<Gift> bigGiftList;
    /**
     * Gifts currently on screen; its size is compared with allowDisplayCount.
     */
    private List<Gift> displayedGiftList;
    private int allowDisplayCount;

    private Follow follow;

    /**
     * The constructor reads the screen width through AppHolder, so AppHolder must be ready before
     * a Room is built.
     */
    public Room() {
        updateAllowDisplayCount(RoomBottomStatus.ROOM_BOTTOM_NONE);
    }

    public Follow getFollow() {
        return follow;
    }

    public void setFollow(Follow follow) {
        this.follow = follow;
    }

    public int getWatchAnchorId() {
        return watchAnchorId;
    }

    public void setWatchAnchorId(int watchAnchorId) {
        this.watchAnchorId = watchAnchorId;
    }

    public int getAllowDisplayCount() {
        return allowDisplayCount;
    }

    public List<RoomUser> getRoomUserList() {
        if (roomUserList == null) {
            roomUserList = new ArrayList<>();
        }
        return roomUserList;
    }

    public Map<String, RoomUser> getUserIndexMap() {
        if (userIndexMap == null) {
            userIndexMap = new HashMap<>();
        }
        return userIndexMap;
    }

    public List<RoomUser> getAnchorList() {
        if (anchorList == null) {
            anchorList = new ArrayList<>();
        }
        return anchorList;
    }

    public RoomUser getPublicAnchor() {
        return publicAnchor;
    }

    public void setPublicAnchor(RoomUser publicAnchor) {
        this.publicAnchor = publicAnchor;
    }

    public List<Chat> getPublicChatList() {
        if (publicChatList == null) {
            publicChatList = new ArrayList<>();
        }
        return publicChatList;
    }

    public List<RoomUser> getChatUserList() {
        if (chatUserList == null) {
            chatUserList = new ArrayList<>();
        }
        return chatUserList;
    }

    public void setChatUserList(List<RoomUser> chatUserList) {
        this.chatUserList = chatUserList;
    }

    public boolean isLive() {
        return isLive;
    }

    /**
     * Also passes the flag to AppHolder before storing it; addChat reads isLive to choose which
     * preference controls filtering.
     */
    public void setLive(boolean live) {
        AppHolder.getInstance().setAdShown(live);
        isLive = live;
    }

    /**
     * Remaps a few level values before ranking: 31 ranks as 35, 35 as 37, and 36 and 130 both rank
     * as 10; every other level ranks as itself.
     */
    private int levelConvert(int level) {
        int newLevel;

        switch (level) {
            case 31:
                newLevel = 35;
                break;
            case 35:
                newLevel = 37;
                break;
            case 36:
            case 130:
                newLevel = 10;
                break;
            default:
                newLevel = level;
                break;
        }

        return newLevel;
    }

    /**
     * Sorts in place by converted level, highest first, then grand level, highest first, then idx,
     * lowest first. Example: users at levels 31 and 34 compare as 35 against 34, so the level-31
     * user comes first.
     */
    public void sortUserList() {
        if (roomUserList != null && roomUserList.size() > 0) {
            System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
            Collections.sort(roomUserList, new Comparator<RoomUser>() {
                @Override
                public int compare(RoomUser lhs, RoomUser rhs) {
                    int li = levelConvert(lhs.getLevel());
                    int ri = levelConvert(rhs.getLevel());
                    // The operands are swapped (right against left) to give descending order.
                    int retValue = Integer.valueOf(ri).compareTo(li);
                    if (retValue == 0) {
                        retValue = Integer.valueOf(rhs.getGrandLevel()).compareTo(lhs.getGrandLevel());
                    }
                    if (retValue == 0) {
                        retValue = Integer.valueOf(lhs.getIdx()).compareTo(rhs.getIdx());
                    }
                    return retValue;
                }
            });
        }
    }

    /**
     * The order comes entirely from RoomUser.compare.
     */
    public void sortAnchorList() {
        if (anchorList != null && anchorList.size() > 0) {
            System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
            Collections.sort(anchorList, new Comparator<RoomUser>() {
                @Override
                public int compare(RoomUser lhs, RoomUser rhs) {
                    return lhs.compare(rhs);
                }
            });
        }
    }

    /**
     * Only users, the index map, anchors, chat and the four gift collections are emptied. Barrage,
     * VIP, red packet and chat-user queues, publicAnchor, follow and the live flag keep their
     * values.
     */
    public void clearRoomData() {
        if (roomUserList != null) {
            roomUserList.clear();
        }
        if (userIndexMap != null) {
            userIndexMap.clear();
        }
        if (anchorList != null) {
            anchorList.clear();
        }
        if (publicChatList != null) {
            publicChatList.clear();
        }
        if (giftList != null) {
            giftList.clear();
        }
        if (bigGiftList != null) {
            bigGiftList.clear();
        }
        if (showedGiftMap != null) {
            showedGiftMap.clear();
        }
        if (displayedGiftList != null) {
            displayedGiftList.clear();
        }
    }

    /**
     * The filter preference defaults to on while live and off otherwise; with filtering off, every
     * chat is appended.
     */
    public void addChat(Context context, Chat chat) {
        if (publicChatList == null) {
            publicChatList = new ArrayList<>();
        }
        boolean filter;

        if (isLive) {
            filter = PreferenceUtil.getBoolean(context, "message_filter_live", true);
        } else {
            filter = PreferenceUtil.getBoolean(context, "message_filter", false);
        }

        if (filter) {
            // Requires UserManager to have a current user whenever filtering is on.
            int userIdx = UserManager.getInstance().getUser().getIdx();
            boolean needShow;

            // these chat types are always shown, other ones only when they concern the user or the watched anchor
            switch (chat.getType()) {
                case 274:
                case 276:
                case 278:
                case 279:
                case 281:
                    needShow = true;
                    break;
                case 277:
                    // Type 277 is kept unconditionally only when its gift type is 0x04.
                    needShow = chat.getGiftType() == 0x04;
                    break;
                default:
                    needShow = false;
                    break;
            }

            if (needShow) {
                publicChatList.add(chat);
            } else {
                int fromIdx = chat.getFromUserIdx();
                int toIdx = chat.getToUserIdx();

                // Example: current user 10 and watched anchor 20; a chat from 5 to 20 is kept, and
                // one from 5 to 7 is dropped.
                if (fromIdx == userIdx || fromIdx == watchAnchorId || toIdx == userIdx || toIdx == watchAnchorId) {
                    publicChatList.add(chat);
                }
            }

        } else {
            publicChatList.add(chat);
        }

    }

    /**
     * Returns the sender idx of the first type-281 chat whose red packet index matches. It returns
     * 0 when the list is empty or nothing matches, so a sender whose idx is 0 cannot be told
     * apart.
     */
    public int getUserIdxFromPacketIndex(int index) {
        if (publicChatList != null && publicChatList.size() > 0) {
            for (Chat chat : publicChatList) {
                if (chat.getType() == 281) {
                    if (chat.getRedPacketIndex() == index) {
                        return chat.getFromUserIdx();
                    }
                }
            }
        }

        return 0;
    }

    private String getGiftHeadPath() {
        File giftFile = FileUtils.getDiskCacheDir(AppHolder.getInstance(), "gift_head");
        return giftFile.getAbsolutePath();
    }

    /**
     * Runs only for gift type 0x04 and makes two passes: pass 0 fetches the sender's head from
     * getHeadUrl and pass 1 the receiver's from getToHeadUrl. It runs synchronously on the thread
     * that called addGift.
     */
    private void downloadGiftUserHeads(Gift bigGift) {
        if (bigGift.getGiftType() != 0x04) {
            return;
        }

        boolean firstOpenConnection = true;

        for (int i = 0; i < 2; i++) {
            InputStream is = null;
            HttpURLConnection connection = null;
            try {
                URL url;
                String headPath;
                if (i == 0) {
                    url = new URL(bigGift.getHeadUrl());
                } else {
                    url = new URL(bigGift.getToHeadUrl());
                }
                // The cache name is the last element of url.getFile(), so two URLs ending in the
                // same name share one cached file.
                String fileName = new File(url.getFile()).getName();
                headPath = getGiftHeadPath() + "/" + fileName;

                // The local path is set before the existence check, so the gift points at a cached
                // file even when nothing is downloaded.
                if (i == 0) {
                    bigGift.setLocalHeadPath(headPath);
                } else {
                    bigGift.setToLocalHeadPath(headPath);
                }

                File headFile = new File(headPath);
                if (headFile.exists()) {
                    // The continue still passes through finally; both locals are null there, so
                    // nothing is closed.
                    continue;
                }

                // StrictMode policies are installed before the first real connection of a call.
                // The thread policy covers the current thread, the VM policy covers the process,
                // and both remain in effect after this method returns.
                if (firstOpenConnection) {
                    firstOpenConnection = false;
                    StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
                            .detectDiskReads().detectDiskWrites().detectNetwork()
                            .penaltyLog().build());
                    StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
                            .detectLeakedSqlLiteObjects().penaltyLog().penaltyDeath().build());
                }

                connection = (HttpURLConnection) url.openConnection();
                connection.setConnectTimeout(3000);
                connection.setReadTimeout(3000);
                connection.setRequestMethod("GET");

                // A non-200 response writes no file, so the next call for the same URL tries
                // again. Exceptions are caught per pass, so a failed first pass does not stop the
                // second.
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    is = connection.getInputStream();
                    IoUtils.writeFile(is, headPath);
                }

            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                IoUtils.closeQuietly(is);
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }
    }

    /**
     * True when the current user is either sender or receiver.
     */
    private boolean giftIsMine(Gift gift) {
        int userIdx = UserManager.getInstance().getUser().getIdx();
        return gift.getFromUserIdx() == userIdx || gift.getToUserIdx() == userIdx;
    }

    /**
     * Matches with isSameGift rather than object equality.
     */
    private boolean giftIsDisplaying(Gift newGift) {

        if (displayedGiftList != null) {
            for (int i = 0; i < displayedGiftList.size(); i++) {
                Gift gift = displayedGiftList.get(i);
                if (gift.isSameGift(newGift)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Continues an on-screen combo. Example: the on-screen gift ended at 5 and the new count is 3,
     * so the new gift runs 5 to 8 and the on-screen gift's end also becomes 8.
     */
    private void updateDisplayGift(Gift newGift) {
        if (displayedGiftList != null) {
            for (Gift gift : displayedGiftList) {
                if (gift.isSameGift(newGift)) {
                    newGift.setStartNum(gift.getEndNum());
                    newGift.setEndNum(newGift.getStartNum() + newGift.getCount());
                    gift.setEndNum(newGift.getEndNum());
                    break;
                }
            }
        }
    }

    public void addGift(Gift gift) {
        if (giftList == null) {
            giftList = new ArrayList<>();
        }
        if (showedGiftMap == null) {
            showedGiftMap = new HashMap<>();
        }
        if (bigGiftList == null) {
            bigGiftList = new ArrayList<>();
        }
        if (displayedGiftList == null) {
            displayedGiftList = new ArrayList<>();
        }

        // Types 0x02 and 0x04 skip the combo queue. Heads are downloaded first, so local paths are
        // set before ShowBigGift is posted.
        if (gift.getGiftType() == 0x02 || gift.getGiftType() == 0x04) {
            downloadGiftUserHeads(gift);
            bigGiftList.add(gift);
            Map<String, Gift> map = new HashMap<>();
            map.put(ShowBigGift, gift);
            EventBus.getDefault().post(map);
            return;
        }

        // A gift shown within the last 5 seconds resumes its count. Example: it ended at 12 and a
        // count of 4 arrives 3 s later, giving 12 to 16. After 5 s the caller's start and end stay
        // as they were. The entry is removed either way, so it resumes at most once.
        String giftKey = gift.getGiftKey();
        Gift showedUser = showedGiftMap.get(giftKey);
        if (showedUser != null) {
            long between = System.currentTimeMillis() - showedUser.getLastShowTime();
            if (between < 5 * 1000) {
                gift.setStartNum(showedUser.getEndNum());
                gift.setEndNum(gift.getStartNum() + gift.getCount());
            }

            showedGiftMap.remove(giftKey);
        }

        int userIdx = UserManager.getInstance().getUser().getIdx();
        // A queued match absorbs the count and end, and gift is rebound to that queued item so
        // later events carry it. Otherwise the gift is inserted before the first item not sent by
        // the current user if the user sent it. If the user receives it, it goes before the first
        // item neither from nor to the user.
        if (giftList.size() != 0) {
            for (int i = 0; i < giftList.size(); i++) {

                Gift item = giftList.get(i);
                if (item.isSameGift(gift)) {
                    item.setCount(item.getCount() + gift.getCount());
                    item.setEndNum(item.getEndNum() + gift.getCount());
                    gift = item;
                    break;
                } else {
                    if (item.getFromUserIdx() != userIdx) {
                        if (gift.getFromUserIdx() == userIdx) {
                            giftList.add(i, gift);
                            break;
                        } else {
                            if (item.getToUserIdx() != userIdx && gift.getToUserIdx() == userIdx) {
                                giftList.add(i, gift);
                                break;
                            }
                        }
                    }
                }
            }

            // Appends when the gift was neither merged nor inserted.
            if (!giftList.contains(gift)) {
                giftList.add(gift);
            }

        } else {
            giftList.add(gift);
        }

        // With nothing on screen, RemindShowGiftEvent prompts a subscriber to call getShowGift.
        if (displayedGiftList.size() == 0) {
            Map<String, Gift> map = new HashMap<>();
            map.put(RemindShowGiftEvent, gift);
            EventBus.getDefault().post(map);
        } else {
            Gift firstGift = giftList.get(0);

            if (giftIsDisplaying(gift)) {
                // If the queue head involves the current user and this gift does not, the gift
                // stays queued and no event is posted.
                if (giftIsMine(firstGift) && !giftIsMine(gift)) {
                    return;
                }
                // Extends the visible combo in place and drops the gift from the queue, so it is
                // not shown twice.
                updateDisplayGift(gift);
                giftList.remove(gift);
                Map<String, Gift> map = new HashMap<>();
                map.put(UpdateGiftEvent, gift);
                EventBus.getDefault().post(map);
            } else {
                // When every slot is taken and this is the only queued gift, CloseGiftEvent is
                // posted. With a free slot, a remind is posted. With slots full and more gifts
                // queued, nothing is posted. Example: allowDisplayCount 3, three displayed and one
                // queued, so CloseGiftEvent.
                if (displayedGiftList.size() == allowDisplayCount && giftList.size() == 1) {
                    Map<String, Gift> map = new HashMap<>();
                    map.put(CloseGiftEvent, gift);
                    EventBus.getDefault().post(map);
                } else {
                    if (displayedGiftList.size() < allowDisplayCount) {
                        Map<String, Gift> map = new HashMap<>();
                        map.put(RemindShowGiftEvent, gift);
                        EventBus.getDefault().post(map);
                    }
                }
            }
        }
    }

    /**
     * preGift is the gift that just left the screen, or null. Returns null before any addGift and
     * when the queue is empty; otherwise it removes and returns the queue head.
     */
    public Gift getShowGift(Gift preGift) {
        if (giftList == null) {
            return null;
        }
        if (displayedGiftList == null) {
            displayedGiftList = new ArrayList<>();
        }

        Gift nextShowGift = null;

        if (giftList.size() > 0) {
            nextShowGift = giftList.get(0);
            giftList.remove(nextShowGift);
        }

        // Frees preGift's slot by removing the first displayed entry that matches it, then adds
        // the next gift.
        if (preGift != null) {
            if (displayedGiftList.size() > 0) {
                for (Gift gift : displayedGiftList) {
                    if (gift.isSameGift(preGift)) {
                        displayedGiftList.remove(gift);
                        break;
                    }
                }
            }

            if (nextShowGift != null) {
                displayedGiftList.add(nextShowGift);
            }

            // If a matching gift is still queued, its count continues from preGift's end.
            // Otherwise preGift goes into showedGiftMap with the current time for addGift's
            // 5-second window.
            boolean same = false;
            for (Gift gift : giftList) {
                if (gift.isSameGift(preGift)) {
                    same = true;
                    gift.setStartNum(preGift.getEndNum());
                    gift.setEndNum(gift.getStartNum() + gift.getCount());
                    break;
                }
            }

            if (!same) {
                String key = preGift.getGiftKey();
                preGift.setLastShowTime(System.currentTimeMillis());
                if (showedGiftMap == null) {
                    showedGiftMap = new HashMap<>();
                }
                showedGiftMap.put(key, preGift);
            }
        } else {
            if (nextShowGift != null) {
                displayedGiftList.add(nextShowGift);
            }
        }

        // A rain attached by addGiftRain is posted when its gift is taken for display, then
        // cleared so it is posted only once.
        if (nextShowGift != null) {
            GiftRain giftRain = nextShowGift.getGiftRain();
            if (giftRain != null) {
                Map<String, Gift> map = new HashMap<>();
                map.put(ShowGiftRain, nextShowGift);
                EventBus.getDefault().post(map);

                nextShowGift.setGiftRain(null);
            }
        }

        return nextShowGift;
    }

    /**
     * Example: endNum 100 gives 3000 ms and endNum 99 gives 1500; a null gift gets 1500.
     */
    public static int getGiftShowTime(Gift gift) {
        return gift != null && gift.getEndNum() > 99 ? 3000 : 1500;
    }

    /**
     * Removes and returns the oldest big gift, or null when none is queued.
     */
    public Gift getBigGift() {
        Gift usedGift = null;
        if (bigGiftList != null && bigGiftList.size() > 0) {
            usedGift = bigGiftList.get(0);
            bigGiftList.remove(usedGift);
        }

        return usedGift;
    }

    /**
     * Matches on sender, receiver and gift id; a null gift never matches.
     */
    private boolean winBelongToGift(LuckyWin luckyWin, Gift gift) {
        return gift != null && luckyWin.getFromUserIdx() == gift.getFromUserIdx()
                && luckyWin.getToUserIdx() == gift.getToUserIdx() && luckyWin.getGiftId() == gift.getGiftId();
    }

    /**
     * An on-screen match posts the gift and win together. A queued match stores the win on the
     * gift through addWins. An unmatched win is dropped. Both lists are iterated directly, so
     * addGift must have created them first.
     */
    public void addLuckyWin(LuckyWin luckyWin) {
        for (Gift gift : displayedGiftList) {
            if (winBelongToGift(luckyWin, gift)) {
                Map<String, Object> map = new HashMap<>();
                map.put(ShowLuckyWinEvent, gift);
                map.put(LuckyData, luckyWin);
                EventBus.getDefault().post(map);
                return;
            }
        }

        for (Gift gift : giftList) {
            if (winBelongToGift(luckyWin, gift)) {
                List<LuckyWin> winList = new ArrayList<>();
                winList.add(luckyWin);
                gift.addWins(winList);
                return;
            }
        }
    }

    /**
     * Same matching as winBelongToGift, but without a null check on the gift.
     */
    private boolean rainBelongToGift(GiftRain rain, Gift gift) {
        return rain.getFromIdx() == gift.getFromUserIdx()
                && rain.getToIdx() == gift.getToUserIdx()
                && rain.getGiftId() == gift.getGiftId();
    }

    /**
     * An on-screen match posts the GiftRain itself under ShowGiftRain, while getShowGift posts the
     * Gift under that same key. A queued match is kept on the gift until it is displayed; an
     * unmatched rain is dropped.
     */
    public void addGiftRain(GiftRain rain) {
        for (Gift gift : displayedGiftList) {
            if (rainBelongToGift(rain, gift)) {
                Map<String, GiftRain> map = new HashMap<>();
                map.put(ShowGiftRain, rain);
                EventBus.getDefault().post(map);
                return;
            }
        }

        for (Gift gift : giftList) {
            if (rainBelongToGift(rain, gift)) {
                gift.setGiftRain(rain);
                return;
            }
        }
    }

    /**
     * Takes the matching gift off screen and re-queues newGift at the end with its count restarted
     * from 0. Example: a count of 7 gives 0 to 7. The removal inside the loop is followed at once
     * by break.
     */
    public void adjustGiftData(Gift newGift) {
        for (Gift gift : displayedGiftList) {
            if (gift.isSameGift(newGift)) {
                displayedGiftList.remove(gift);

                newGift.setStartNum(0);
                newGift.setEndNum(newGift.getCount());

                giftList.add(newGift);
                break;
            }
        }
    }

    /**
     * Linear search by idx; returns null when there is no match or the list was never created.
     */
    public RoomUser getAnchorWithId(int anchorId) {
        if (anchorList != null) {
            for (RoomUser anchor : anchorList) {
                if (anchor.getIdx() == anchorId) {
                    return anchor;
                }
            }
        }
        return null;
    }

    /**
     * Queues the barrage and posts ShowBarrage; a subscriber drains the queue with getNextBarrage.
     */
    public void addBarrage(Barrage bg) {
        if (barrageList == null) {
            barrageList = new ArrayList<>();
        }

        barrageList.add(bg);
        Map<String, Barrage> map = new HashMap<>();
        map.put(ShowBarrage, bg);
        EventBus.getDefault().post(map);
    }

    /**
     * Removes and returns the oldest barrage, or null when the queue is empty.
     */
    public Barrage getNextBarrage() {
        Barrage barrage = null;
        if (barrageList != null && barrageList.size() > 0) {
            barrage = barrageList.get(0);
            barrageList.remove(barrage);
        }

        return barrage;
    }

    /**
     * No event is posted here, so callers poll getNextVipUser.
     */
    public void addVipUser(RoomUser vip) {
        if (vipUserList == null) {
            vipUserList = new ArrayList<>();
        }

        vipUserList.add(vip);
    }

    /**
     * Removes and returns the oldest VIP entry, or null when the queue is empty.
     */
    public RoomUser getNextVipUser() {
        RoomUser user = null;

        if (vipUserList != null && vipUserList.size() > 0) {
            user = vipUserList.get(0);
            vipUserList.remove(user);
        }

        return user;
    }

    /**
     * Like the VIP queue, no event is posted; readers poll getNextRedPacket.
     */
    public void addRedPacket(EventRedPacket event) {
        if (redPacketList == null) {
            redPacketList = new ArrayList<>();
        }

        redPacketList.add(event);
    }

    /**
     * Removes and returns the oldest red packet event, or null when the queue is empty.
     */
    public EventRedPacket getNextRedPacket() {
        EventRedPacket event = null;

        if (redPacketList != null && redPacketList.size() > 0) {
            event = redPacketList.get(0);
            redPacketList.remove(event);
        }

        return event;
    }

    /**
     * Each status sets a base count, reduced by one when the screen is under 640 dp wide. The gift
     * status is the exception and stays at 2. Example: keyboard open on a 360 dp screen gives 1.
     * Any other status, such as NONE or TASK, gives 4, or 3 when narrow.
     */
    public void updateAllowDisplayCount(RoomBottomStatus status) {
        float screenWidth = DisplayUtils.getScreenWidthDp(AppHolder.getInstance());
        boolean oschina = screenWidth < 640.0F;

        if (status == RoomBottomStatus.ROOM_BOTTOM_KEYBOARD) {
            allowDisplayCount = 2;
            if (oschina) {
                allowDisplayCount--;
            }
        } else if (status == RoomBottomStatus.ROOM_BOTTOM_PRIVATE) {
            allowDisplayCount = 3;
            if (oschina) {
                allowDisplayCount--;
            }
        } else if (status == RoomBottomStatus.ROOM_BOTTOM_GIFT) {
            allowDisplayCount = 2;
        } else if (status == RoomBottomStatus.ROOM_BOTTOM_SHARE) {
            allowDisplayCount = 3;
            if (oschina) {
                allowDisplayCount--;
            }
        } else {
            allowDisplayCount = 4;
            if (oschina) {
                allowDisplayCount--;
            }
        }
    }

    /**
     * Chooses allowDisplayCount in updateAllowDisplayCount; ROOM_BOTTOM_TASK has no branch of its
     * own and is counted like ROOM_BOTTOM_NONE.
     */
    public enum RoomBottomStatus {
        ROOM_BOTTOM_NONE, ROOM_BOTTOM_KEYBOARD, ROOM_BOTTOM_PRIVATE, ROOM_BOTTOM_GIFT, ROOM_BOTTOM_TASK, ROOM_BOTTOM_SHARE
    }

}
