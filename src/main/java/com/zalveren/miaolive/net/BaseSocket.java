/*
 * Connects the app to a native library loaded as "RoomSock": the native methods send login, room,
 * chat, gift, firework, task and other requests, and the library calls back into the public on...
 * methods with ints and raw byte buffers. Each callback turns its arguments into model objects
 * using PacketStructs unpackers, fixed-offset ByteUtils reads, StringUtils2.decode or Gson. It
 * then posts the result on the default EventBus, usually wrapped in an EventRoomMessage with a
 * numeric tag, or stores it in a singleton such as TaskManager, StarManager, ShareTaskManager,
 * LiveParamHolder or AppHolder. Callbacks that store instead of post leave readers to pull the
 * value themselves. List callbacks split one packed buffer into equal-width records.
 */
package com.zalveren.miaolive.net;

import android.util.Log;

import com.zalveren.miaolive.AppHolder;
import com.zalveren.miaolive.manager.ShareTaskManager;
import com.zalveren.miaolive.manager.StarManager;
import com.zalveren.miaolive.manager.LiveParamHolder;
import com.zalveren.miaolive.manager.TaskManager;
import com.zalveren.miaolive.manager.UserManager;
import com.zalveren.miaolive.util.ByteUtils;
import com.zalveren.miaolive.util.GsonUtils;
import com.zalveren.miaolive.util.StringUtils2;
import com.zalveren.miaolive.model.AnchorUpInfo;
import com.zalveren.miaolive.model.Barrage;
import com.zalveren.miaolive.model.BarrageLimit;
import com.zalveren.miaolive.model.Boost;
import com.zalveren.miaolive.model.Chat;
import com.zalveren.miaolive.model.ExperienceInfo;
import com.zalveren.miaolive.model.Firework;
import com.zalveren.miaolive.model.FireworkFirecracker;
import com.zalveren.miaolive.model.FireworkTransfer;
import com.zalveren.miaolive.model.FollowedUpPhone;
import com.zalveren.miaolive.model.Gift;
import com.zalveren.miaolive.model.GiftRain;
import com.zalveren.miaolive.model.HotRank;
import com.zalveren.miaolive.model.InviteInfo;
import com.zalveren.miaolive.model.LeaveInfo;
import com.zalveren.miaolive.model.Like;
import com.zalveren.miaolive.model.LiveParameter;
import com.zalveren.miaolive.model.LuckyWin;
import com.zalveren.miaolive.model.RedPacketRank;
import com.zalveren.miaolive.model.RedPacketRanks;
import com.zalveren.miaolive.model.RoomADScheme;
import com.zalveren.miaolive.model.RoomUser;
import com.zalveren.miaolive.model.RoomWeb;
import com.zalveren.miaolive.model.ShareTask;
import com.zalveren.miaolive.model.UserEnterInfo;
import com.zalveren.miaolive.model.VIPExpired;
import com.zalveren.miaolive.model.WeekStar;
import com.zalveren.miaolive.model.event.EventAccountFreezed;
import com.zalveren.miaolive.model.event.EventDismiss;
import com.zalveren.miaolive.model.event.EventEditNick;
import com.zalveren.miaolive.model.event.EventEditSign;
import com.zalveren.miaolive.model.event.EventExInfo;
import com.zalveren.miaolive.model.event.EventLoginBindPhone;
import com.zalveren.miaolive.model.event.EventLoginCash;
import com.zalveren.miaolive.model.event.EventLoginFail;
import com.zalveren.miaolive.model.event.EventLoginNotifyLive;
import com.zalveren.miaolive.model.event.EventLoginOnline;
import com.zalveren.miaolive.model.event.EventLoginRealNameAuth;
import com.zalveren.miaolive.model.event.EventRedPacket;
import com.zalveren.miaolive.model.event.EventRedPacketCash;
import com.zalveren.miaolive.model.event.EventRoomMessage;
import com.zalveren.miaolive.model.event.EventRtmpInfo;
import com.zalveren.miaolive.model.mytask.MyTask;
import com.zalveren.miaolive.model.mytask.Reward;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One shared object holds every native entry point and every callback, so Java code reaches it
 * only through getInstance.
 */
public class BaseSocket {

    static {
        // Runs once, when the class is first initialized. If the library cannot be found,
        // System.loadLibrary throws UnsatisfiedLinkError and none of the native methods can be
        // used.
        System.loadLibrary("RoomSock");
    }

    /**
     * Private, so getInstance is the only way to obtain an object.
     */
    private BaseSocket() {
    }

    /**
     * Created lazily on the first getInstance call and never replaced afterwards.
     */
    private static BaseSocket instance;

    public static BaseSocket getInstance() {
        // The unlocked check skips synchronization once the instance exists. The second check
        // inside the lock stops two threads that both saw null from creating two objects.
        if (instance == null) {
            synchronized (BaseSocket.class) {
                if (instance == null) {
                    instance = new BaseSocket();
                }
            }
        }
        return instance;
    }

    /**
     * Native declarations like this one have no Java body: calls run in the RoomSock library
     * loaded by the static block above.
     */
    public native int setAppInfo(String appID, String appName, String appVer, boolean isDebug);

    public native int setNetOperator(String strOperatorCode);

    public native int setUserPosition(double latitude, double longitude);

    public native String getToken();

    public native String getWebToken();

    public native int addIP(String strIP, int nPort);

    public native int startServer();

    public native int login(String account, String passWord, int anchor);

    public native int setPushToken(byte[] token);

    public native String getPushToken();

    public void onLoginSuccess(byte[] buf, int bufLen) {
        // The whole array is unpacked and bufLen is not consulted. The packet itself, not a
        // wrapper, is posted, so subscribers must listen for PacketStructs.LoginPacket.
        PacketStructs.LoginPacket loginPkt = new PacketStructs.LoginPacket();
        loginPkt.unpack(buf);
        EventBus.getDefault().post(loginPkt);
    }

    public void onLoginFailed(int nFailedNum, byte[] failedData) {
        EventLoginFail lf = new EventLoginFail();
        lf.setErrNum(nFailedNum);
        // String.trim strips every leading and trailing char at or below U+0020, which includes
        // NUL padding from a fixed-size native buffer. The bytes use the platform default charset
        // before StringUtils2.decode runs. The same trim-then-decode step recurs in most text
        // callbacks below.
        lf.setContent(StringUtils2.decode(new String(failedData).trim()));
        EventBus.getDefault().post(lf);
    }

    public void onInitCash(long nCash) {
        EventLoginCash lc = new EventLoginCash();
        lc.setCash(nCash);
        EventBus.getDefault().post(lc);
    }

    public void onSetPresideOnline(int nOnline) {
        EventLoginOnline lo = new EventLoginOnline();
        lo.setOnline(nOnline);
        EventBus.getDefault().post(lo);
    }

    public void onSetBindPhoneStatus(boolean bBind) {
        EventLoginBindPhone lbp = new EventLoginBindPhone();
        lbp.setIsBindPhone(bBind);
        EventBus.getDefault().post(lbp);
    }

    public void onSetNotifyLiveStatus(boolean bOn) {
        EventLoginNotifyLive lnl = new EventLoginNotifyLive();
        lnl.setIsNotifyLive(bOn);
        EventBus.getDefault().post(lnl);
    }

    public void onSetRTMPServer(int nServer, String strOriginLiveId) {
        // nServer is stored as the live id and strOriginLiveId as the live URL, exactly as the
        // setters name them.
        EventRtmpInfo lri = new EventRtmpInfo();
        lri.setLiveId(nServer);
        lri.setLiveUrl(strOriginLiveId);
        EventBus.getDefault().post(lri);
    }

    public void onFeedback4ModifySignature(boolean bOk, byte[] bText) {
        EventEditSign es = new EventEditSign();
        // The event is posted whether or not the change succeeded, carrying the returned text in
        // both cases. The nickname callback below follows the same pattern.
        es.setIsSuccess(bOk);
        es.setSign(StringUtils2.decode(new String(bText).trim()));
        EventBus.getDefault().post(es);
    }

    public void onFeedback4ModifyNickName(boolean bOk, byte[] bText) {
        EventEditNick en = new EventEditNick();
        en.setIsSuccess(bOk);
        en.setNick(StringUtils2.decode(new String(bText).trim()));
        EventBus.getDefault().post(en);
    }

    public void onNotifyDismissManager2Room(int kicker, int kicked) {
        // Two-value room events carry a map with the keys roomFirstParam and roomSecondParam,
        // holding numbers converted to strings. Here they hold the kicker and kicked indices.
        Map<String, String> params = new HashMap<>();
        params.put("roomFirstParam", kicker + "");
        params.put("roomSecondParam", kicked + "");
        EventRoomMessage m = new EventRoomMessage(20029, params);
        EventBus.getDefault().post(m);
    }

    public void onNotifyDismissManager2Lobby(boolean bOk, String strText) {
        // Unlike the room variant above, this posts a dedicated EventDismiss carrying the flag and
        // the raw, undecoded text.
        EventDismiss ed = new EventDismiss();
        ed.setIsSuccess(bOk);
        ed.setErrMsg(strText);
        EventBus.getDefault().post(ed);
    }

    public void onEnterRoomSuccess() {
        // Success and failure share tag 20003, so subscribers tell them apart only by the payload
        // string: "0" here, the failure number below.
        EventRoomMessage m = new EventRoomMessage(20003, "0");
        EventBus.getDefault().post(m);
    }

    public void onEnterRoomFailed(int nFailedNum) {
        EventRoomMessage m = new EventRoomMessage(20003, nFailedNum + "");
        EventBus.getDefault().post(m);
    }

    public void onInitUserList(int nCount, byte[] itemData, int itemLen) {
        List<RoomUser> list = new ArrayList<>();
        // A non-positive count, or fewer bytes than records, still posts an empty list under the
        // same tag. The check also prevents the division by zero below.
        if (nCount <= 0 || itemLen < nCount) {
            EventBus.getDefault().post(new EventRoomMessage(20004, list));
            return;
        }

        // The stride is the even share of the buffer per record. For example, itemLen 300 with
        // nCount 3 gives a stride of 100. If UserInfoPacket.SIZE is smaller than the stride, only
        // the first SIZE bytes of each 100-byte slot are copied and the rest of the slot is
        // skipped.
        int single = itemLen / nCount;
        int realSingle = single > PacketStructs.UserInfoPacket.SIZE ? PacketStructs.UserInfoPacket.SIZE : single;
        byte[] single_bytes = new byte[realSingle];
        for (int i = 0; i < nCount; i++) {
            ByteUtils.copyBytes(itemData, i * single, single_bytes, 0, realSingle);
            PacketStructs.UserInfoPacket liv = new PacketStructs.UserInfoPacket();
            liv.unpack(single_bytes);
            RoomUser user = new RoomUser(liv);
            list.add(user);
            // Each record gets a fresh array, so the next copy never writes into an array an
            // earlier packet was unpacked from.
            single_bytes = new byte[realSingle];
        }

        EventRoomMessage m = new EventRoomMessage(20004, list);
        EventBus.getDefault().post(m);
    }

    public void onInitPhoneList(int nCount, byte[] itemData, int itemLen) {
        List<RoomUser> list = new ArrayList<>();
        if (nCount <= 0 || itemLen < nCount) {
            EventBus.getDefault().post(new EventRoomMessage(20016, list));
            return;
        }

        // There is no SIZE clamp here: the full stride goes to PhoneUserPacket. Leftover bytes are
        // ignored. For example, itemLen 250 with nCount 3 gives stride 83, records at 0, 83 and
        // 166, and one trailing byte unused.
        int single = itemLen / nCount;
        byte[] single_bytes = new byte[single];
        for (int i = 0; i < nCount; i++) {
            ByteUtils.copyBytes(itemData, i * single, single_bytes, 0, single);
            PacketStructs.PhoneUserPacket pup = new PacketStructs.PhoneUserPacket();
            pup.unpack(single_bytes);
            RoomUser user = new RoomUser(pup);
            list.add(user);
            single_bytes = new byte[single];
        }

        EventRoomMessage m = new EventRoomMessage(20016, list);
        EventBus.getDefault().post(m);
    }

    public void onRecvOnlineNum(int nLiveNum) {
        EventRoomMessage m = new EventRoomMessage(20023, nLiveNum + "");
        EventBus.getDefault().post(m);
    }

    public void onNotifyUserEnterRoom(byte[] itemBuffer, int itemLen) {
        // The copy is capped at UserInfoPacket.SIZE. A shorter itemLen hands unpack a buffer of
        // only itemLen bytes.
        int realSingle = itemLen > PacketStructs.UserInfoPacket.SIZE ? PacketStructs.UserInfoPacket.SIZE : itemLen;
        PacketStructs.UserInfoPacket liv = new PacketStructs.UserInfoPacket();
        byte[] single_bytes = new byte[realSingle];
        ByteUtils.copyBytes(itemBuffer, 0, single_bytes, 0, realSingle);
        liv.unpack(single_bytes);
        RoomUser user = new RoomUser(liv);
        EventRoomMessage m = new EventRoomMessage(20005, user);
        EventBus.getDefault().post(m);
    }

    public void onNotifyUserLeaveRoom(int nIndex) {
        EventRoomMessage m = new EventRoomMessage(20006, nIndex + "");
        EventBus.getDefault().post(m);
    }

    public native int unpackRedPackage(int cash, int index);

    public void onNotifyUserRecvGift(byte[] itemBuffer, int itemLen) {
        PacketStructs.GiftPacket gp = new PacketStructs.GiftPacket();
        // The whole array is unpacked and itemLen is ignored. The same holds for the invite, mic,
        // lucky-win, experience and extra-login callbacks.
        gp.unpack(itemBuffer);
        Gift gift = new Gift(gp);
        EventRoomMessage m = new EventRoomMessage(20009, gift);
        EventBus.getDefault().post(m);
    }

    public void onChat(int userIdx, int forUseridx, int gender, byte[] content, int consumeLevel) {
        // The callback receives the chat fields already split out, so they are copied into a
        // ChatPacket field by field instead of being unpacked from a buffer, and Chat is built
        // from that packet.
        PacketStructs.ChatPacket cp = new PacketStructs.ChatPacket();
        cp.userIdx = userIdx;
        cp.forUserIdx = forUseridx;
        cp.chatLen = gender;
        cp.chatContent = content;
        cp.consumeLevel = consumeLevel;
        Chat chat = new Chat(cp);
        EventRoomMessage m = new EventRoomMessage(20007, chat);
        EventBus.getDefault().post(m);
    }

    public void onRecvUpMicRequest(byte[] itemBuffer, int itemLen) {
        PacketStructs.InvitePacket ip = new PacketStructs.InvitePacket();
        ip.unpack(itemBuffer);
        InviteInfo info = new InviteInfo(ip);
        EventRoomMessage m = new EventRoomMessage(20017, info);
        EventBus.getDefault().post(m);
    }

    public void onNotifyUpMicSuccess(byte[] itemBuffer, int itemLen) {
        // Logs at error level under the tag "TAG" on every call. The down-mic and task callbacks
        // do the same.
        Log.e("TAG", "onNotifyUpMicSuccess-->");
        PacketStructs.AnchorUpPacket zhushowuplive = new PacketStructs.AnchorUpPacket();
        zhushowuplive.unpack(itemBuffer);
        AnchorUpInfo info = new AnchorUpInfo(zhushowuplive);
        EventRoomMessage m = new EventRoomMessage(20010, info);
        EventBus.getDefault().post(m);
    }

    public void onNotifyDownMicSuccess(byte[] itemBuffer, int itemLen) {
        Log.e("TAG", "onNotifyDownMicSuccess-->");
        PacketStructs.LeavePacket leave = new PacketStructs.LeavePacket();
        leave.unpack(itemBuffer);
        LeaveInfo info = new LeaveInfo(leave);
        EventRoomMessage m = new EventRoomMessage(20015, info);
        EventBus.getDefault().post(m);
    }

    public void onNotifySystemMsg(int nMsgType, byte[] itemBuffer, int itemLen) {
        Chat chat = new Chat();
        // This text is only trimmed and is not passed through StringUtils2.decode.
        chat.setContent(new String(itemBuffer).trim());
        // Message type 102 maps to chat type 278 and any type other than 102 or 200 maps to 274,
        // and both go out under tag 20013. For example, nMsgType 5 becomes type 274 under 20013.
        // Type 200 becomes 273 and returns early under 20007.
        if (nMsgType == 102) {
            chat.setType(278);
        } else if (nMsgType == 200) {
            // this type goes to the chat list instead of the operation notice
            chat.setType(273);
            EventRoomMessage m = new EventRoomMessage(20007, chat);
            EventBus.getDefault().post(m);
            return;
        } else {
            chat.setType(274);
        }
        EventRoomMessage m = new EventRoomMessage(20013, chat);
        EventBus.getDefault().post(m);
    }

    public void onNotifyErrorMsg(int errCode, byte[] itemBuffer, int itemLen) {
        Map<String, String> params = new HashMap<>();
        params.put("roomFirstParam", errCode + "");
        // The first value is the error code and the second is the server's text, trimmed and
        // decoded.
        params.put("roomSecondParam", StringUtils2.decode(new String(itemBuffer).trim()));
        EventRoomMessage m = new EventRoomMessage(20012, params);
        EventBus.getDefault().post(m);
    }

    public void onLuckyWin(byte[] itemBuffer, int itemLen) {
        PacketStructs.LuckyWinPacket lwp = new PacketStructs.LuckyWinPacket();
        lwp.unpack(itemBuffer);
        LuckyWin info = new LuckyWin(lwp);
        EventRoomMessage m = new EventRoomMessage(20014, info);
        EventBus.getDefault().post(m);
    }

    public native int like(int toUserIdx, int count);

    public void onLike(byte[] itemBuffer, int itemLen) {
        Like like = new Like();
        // Three ints are read at offsets 0, 4 and 8, so the buffer must hold at least 12 bytes.
        // The byte order is whatever ByteUtils.readInt uses.
        like.setFromUserIdx(ByteUtils.readInt(itemBuffer, 0));
        like.setToUserIdx(ByteUtils.readInt(itemBuffer, 4));
        like.setCount(ByteUtils.readInt(itemBuffer, 8));

        // likes sent by the current user are not echoed back
        if (like.getFromUserIdx() != UserManager.getInstance().getUser().getIdx()) {
            EventRoomMessage m = new EventRoomMessage(20020, like);
            EventBus.getDefault().post(m);
        }
    }

    public void onLightPreside(int userIdx, int liveID) {
        // Only userIdx is forwarded as the payload string; liveID is not used.
        EventRoomMessage m = new EventRoomMessage(20026, userIdx + "");
        EventBus.getDefault().post(m);
    }

    public void onRemoteLogin() {
        // The event carries a null payload; the tag alone is the message.
        EventRoomMessage m = new EventRoomMessage(20022, null);
        EventBus.getDefault().post(m);
    }

    public native int updateCash4Charge();

    public void onCashChanged(long nConsumeCash) {
        // Two events are posted in order: an EventLoginCash for cash subscribers outside the room,
        // then room tag 20011 with the same amount as a string.
        EventLoginCash lc = new EventLoginCash();
        lc.setCash(nConsumeCash);
        EventBus.getDefault().post(lc);
        EventRoomMessage m = new EventRoomMessage(20011, nConsumeCash + "");
        EventBus.getDefault().post(m);
    }

    public void onNotifyKickOutUser(int nKickedIdx, int nClientIdx) {
        // The first value is the kicked user's index and the second is nClientIdx.
        Map<String, String> params = new HashMap<>();
        params.put("roomFirstParam", nKickedIdx + "");
        params.put("roomSecondParam", nClientIdx + "");
        EventRoomMessage m = new EventRoomMessage(20027,
                params);
        EventBus.getDefault().post(m);
    }

    public void onNotifyPauseLive(int nLiveId) {
        // Pause and resume share tag 20031 and differ only in the second value: "1" for pause, "0"
        // for resume.
        Map<String, String> params = new HashMap<>();
        params.put("roomFirstParam", nLiveId + "");
        params.put("roomSecondParam", "1");
        EventRoomMessage m = new EventRoomMessage(20031, params);
        EventBus.getDefault().post(m);
    }

    public void onNotifyResumeLive(int nLiveId) {
        Map<String, String> params = new HashMap<>();
        params.put("roomFirstParam", nLiveId + "");
        params.put("roomSecondParam", "0");
        EventRoomMessage m = new EventRoomMessage(20031, params);
        EventBus.getDefault().post(m);
    }

    public native int kickOutUser(int nIndex);

    public native int requestAlterRTMPLine(int nLiveId, byte[] itemBuffer);

    public native int lookupRTMPInfo(int nLiveId);

    public native int sendRTMPInfo(int nLiveId, byte[] strRTMPInfo);

    public native int pauseLive();

    public native int resumeLive();

    public native int changeNotifyLiveStatus(boolean bOn);

    public native int getAllowLiveLevel();

    public native int enterVoiceTab(int nLiveId);

    public native int inviteUpPhone(int nUserIdx, int nLiveId,
                                    int nType, byte[] cExp);

    public native int replyUpPhone(int nUserIdx, int nLiveId,
                                   int nType, int nResult, byte[] cExp);

    public native int userSign();

    public void onNotifyAudioStatusChanged(int nLiveId, boolean bStatus) {
        Map<String, String> params = new HashMap<>();
        params.put("roomFirstParam", nLiveId + "");
        // The boolean is encoded as "1" for true and "0" for false in the second value.
        params.put("roomSecondParam", bStatus ? "1" : "0");
        EventRoomMessage m = new EventRoomMessage(20030,
                params);
        EventBus.getDefault().post(m);
    }

    public native int changeAudioStatus(boolean bStatus);

    public void onNotifyBlockUser() {
        // Posts tag 10021 with a null payload, outside the 200xx range the other room callbacks
        // use.
        EventRoomMessage m = new EventRoomMessage(10021, null);
        EventBus.getDefault().post(m);
    }

    public native int blockChat(int nIndex);

    public void onNotifyBlockChat(int nClientIdx, int nBlockIdx) {

    }

    public void onNotifyAttentionPreside(int nClientIdx, int liveId) {
        Map<String, String> params = new HashMap<>();
        params.put("roomFirstParam", nClientIdx + "");
        params.put("roomSecondParam", liveId + "");
        EventRoomMessage m = new EventRoomMessage(20035,
                params);
        EventBus.getDefault().post(m);
    }

    public void onNotifyPresideFoodChanged(int userIdx, long nFood) {
        // The long food value is converted with string concatenation, so values beyond the int
        // range survive intact.
        Map<String, String> params = new HashMap<>();
        params.put("roomFirstParam", userIdx + "");
        params.put("roomSecondParam", nFood + "");
        EventRoomMessage m = new EventRoomMessage(20032,
                params);
        EventBus.getDefault().post(m);
    }

    public void onNotifyPresideBabyChanged(int clientIdx, int babyCount) {
        Map<String, String> params = new HashMap<>();
        params.put("roomFirstParam", clientIdx + "");
        params.put("roomSecondParam", babyCount + "");
        EventRoomMessage m = new EventRoomMessage(20033,
                params);
        EventBus.getDefault().post(m);
    }

    public native int enterRoom(int nIndex, int anchor);

    public native int exitRoom();

    public native int shareLiveSuccess(int nClientIdx);

    public native int chat(int nToClientIdx, int chatLen,
                           byte[] chatContent);

    public native int sendGift(int giftid, int forClientIdx, int count, int giftValue);

    public native int modifyNickName(byte[] buff);

    public native int modifySignature(byte[] buff);

    public native int attentionUser(int topstar, boolean isup);

    public native int kickOutPhone(int nIndex);

    public native int dismissManager(int nIndex, int nIndexNum);

    public native int changeMajorMic(int nIndex, int lastId);

    public void onNotifyFirstCreateRoom(byte[] itemBuffer, int itemLen) {
        List<RoomUser> list = new ArrayList<RoomUser>();
        // the buffer starts with the record count
        int available = itemBuffer == null ? 0 : Math.min(itemLen, itemBuffer.length);
        // Fewer than four bytes means no header, so the count is taken as zero and an empty list
        // is posted.
        int Count = available >= 4 ? ByteUtils.readInt(itemBuffer, 0) : 0;

        // What follows the four-byte header; never negative even when available is below 4.
        int dataLen = Math.max(0, available - 4);
        byte[] buff = new byte[dataLen];
        // The copy is skipped when nothing follows the header, so an empty buff is never copied
        // into.
        if (dataLen > 0) {
            ByteUtils.copyBytes(itemBuffer, 4, buff, 0, dataLen);
        }

        // Count may not exceed dataLen, so each record spans at least one byte. The stride is
        // dataLen / Count. For example, itemLen 84 with Count 2 gives dataLen 80 and stride 40, so
        // records start at 0 and 40, and each copy takes min(40, 80 - offset) = 40 bytes.
        if (Count > 0 && Count <= dataLen) {
            int single = dataLen / Count;
            byte[] single_bytes = new byte[single];
            for (int i = 0; i < Count; i++) {
                int offset = i * single;
                if (offset >= dataLen) {
                    break;
                }
                ByteUtils.copyBytes(buff, offset, single_bytes, 0, Math.min(single, dataLen - offset));
                PacketStructs.PhoneUserPacket pup = new PacketStructs.PhoneUserPacket();
                pup.unpack(single_bytes);
                list.add(new RoomUser(pup));
                // A fresh array per record keeps earlier packets' input arrays from being
                // overwritten by the next copy.
                single_bytes = new byte[single];
            }
        }
        // Posted even when the list is empty, so the first-create event is always delivered once
        // per call.
        EventRoomMessage m = new EventRoomMessage(20028,
                list);
        EventBus.getDefault().post(m);
    }

    public native int showEnterLiveRoom(int pay, int anchor, int showId);

    public native int shotBarrage(int consumption, byte[] buffer);

    public void onNotifyUserEnterLiveRoom(int type, int nMsg, int Idindex) {
        UserEnterInfo log = new UserEnterInfo();
        // The parameters are stored in order: type as the previous anchor id, nMsg as the next
        // anchor id and Idindex as the user index.
        log.setPreviousAnchorId(type);
        log.setNextAnchorId(nMsg);
        log.setUserIdx(Idindex);

        EventRoomMessage m = new EventRoomMessage(20038,
                log);
        EventBus.getDefault().post(m);
    }

    public void onNotifyShotBarrage(int type, int nMsg, byte[] Idindex) {
        Barrage info = new Barrage();
        info.setFromIdx(type);
        info.setToIdx(nMsg);
        // This text goes through StringUtils2.decode twice, where the other text callbacks decode
        // once.
        info.setContent(StringUtils2.decode(StringUtils2.decode(new String(Idindex).trim())));
        EventRoomMessage m = new EventRoomMessage(20039,
                info);
        EventBus.getDefault().post(m);
    }

    public void onNotifyChangeMajorMic(int type, int nMsg) {
        // Only nMsg is forwarded as the payload string; type is not used.
        EventRoomMessage m = new EventRoomMessage(
                20037, nMsg + "");
        EventBus.getDefault().post(m);
    }

    public native int sendWormhole(byte[] idx);

    public native int travelWormhole(int idx);

    public void onNotifySendRedPackage(int redPicId, int playid) {
        EventRedPacket info = new EventRedPacket();
        info.setIdx(redPicId);
        info.setIndex(playid);
        // Flagged as a red packet and wrapped under room tag 20040, with the packet id as idx and
        // playid as index.
        info.setRedPacket(true);
        EventRoomMessage m = new EventRoomMessage(20040, info);
        EventBus.getDefault().post(m);
    }

    public native int sendRedPackage(int cash);

    public native int endUnPackRedPackage(int redPicId);

    public native int getRedPackageResult(int cash);

    public void onNotifyUnpackRedPackage(int nCash) {
        EventRedPacketCash redPacketCash = new EventRedPacketCash();
        // Posted directly rather than wrapped in a room message, so subscribers must listen for
        // EventRedPacketCash.
        redPacketCash.setCash(nCash);
        EventBus.getDefault().post(redPacketCash);
    }

    public void onNotifyRedPackageResult(int nSelfCash, int redPacketId,
                                         int nCount, byte[] buff, int nSize) {
        ArrayList<RedPacketRank> ranks = new ArrayList<>();
        // With no bytes or no count the rank list stays empty, but the summary below is still
        // posted with the caller's own cash and the packet id.
        if (nSize > 0 && nCount > 0) {
            // The stride and SIZE clamp work as in onInitUserList. For example, nSize 120 with
            // nCount 3 gives stride 40, records at 0, 40 and 80, and at most
            // RedPacketRankPacket.SIZE bytes taken from each.
            int single = nSize / nCount;
            int realSingle = single > PacketStructs.RedPacketRankPacket.SIZE ? PacketStructs.RedPacketRankPacket.SIZE
                    : single;
            byte[] single_bytes = new byte[realSingle];
            for (int i = 0; i < nCount; i++) {
                ByteUtils.copyBytes(buff, i * single, single_bytes, 0, realSingle);
                PacketStructs.RedPacketRankPacket rpr = new PacketStructs.RedPacketRankPacket();
                rpr.unpack(single_bytes);
                RedPacketRank redPacketRank = new RedPacketRank();
                redPacketRank.setUserIdx(rpr.userId);
                redPacketRank.setCash(rpr.checksum);
                // The nickname comes from the packet's token bytes, trimmed and decoded.
                redPacketRank.setNickname(StringUtils2.decode(new String(rpr.token).trim()));
                ranks.add(redPacketRank);
                single_bytes = new byte[realSingle];
            }
        }

        RedPacketRanks redPacketRanks = new RedPacketRanks();
        redPacketRanks.setIndex(redPacketId);
        redPacketRanks.setOwnCash(nSelfCash);
        redPacketRanks.setRanks(ranks);

        EventRoomMessage m = new EventRoomMessage(30001,
                redPacketRanks);
        EventBus.getDefault().post(m);
    }

    public native int sendFullServerMsg(byte[] buff);

    public void onNotifyFullServerMsg(byte[] itemBuffer, int itemLen) {
        String str = StringUtils2.decode(new String(itemBuffer).trim());
        // Tag 20039 is shared by this server-wide text, shot barrages, game-lucky notices and
        // upgrade tips. Subscribers distinguish them by the Barrage object.
        Barrage barrage = new Barrage(str);
        EventRoomMessage m = new EventRoomMessage(20039,
                barrage);
        EventBus.getDefault().post(m);
    }

    public void onNotifyFullServerGift(byte[] itemBuffer, int itemLen) {
        String str = StringUtils2.decode(new String(itemBuffer).trim());
        Gift gift = new Gift(str);
        EventRoomMessage m = new EventRoomMessage(20043,
                gift);
        EventBus.getDefault().post(m);
    }

    public native int updateHeadPhoto(String strUrl);

    public native int downPhone();

    public native int exitLogin();

    public native int getFireworkReward(int nSum, byte[] cExp);

    public native int sendFirework(int nSum, int nIndex, int count);

    public void onNotifyVideoInfo(byte[] itemBuffer, int itemLen) {
        // Nothing is posted; the parameters only replace what LiveParamHolder holds, so readers
        // must fetch them from there.
        LiveParameter params = new LiveParameter(itemBuffer);
        LiveParamHolder.getInstance().setLiveParameter(params);
    }

    public void onNotifyChangeStar(int i) {
        EventRoomMessage m = new EventRoomMessage(20045, "" + i);
        EventBus.getDefault().post(m);
    }

    public void onNotifyChangeIDx(int i, int id) {

    }

    public void onNotifyUpdateUserExp(byte[] itemBuffer, int itemLen) {
        PacketStructs.ExperiencePacket exp = new PacketStructs.ExperiencePacket();
        exp.unpack(itemBuffer);
        // The four unpacked packet fields are copied positionally into user index, grade level,
        // current exp and next exp.
        ExperienceInfo expInfo = new ExperienceInfo();
        expInfo.setUserIdx(exp.type);
        expInfo.setGradeLevel(exp.sequence);
        expInfo.setCurExp(exp.size);
        expInfo.setNextExp(exp.flags);
        EventRoomMessage m = new EventRoomMessage(20047, expInfo);
        EventBus.getDefault().post(m);
    }

    public void onNotifyExtraLoginInfo(byte[] itemBuffer, int itemLen) {
        PacketStructs.ExtraLoginPacket extra_packet = new PacketStructs.ExtraLoginPacket();
        extra_packet.unpack(itemBuffer);
        EventExInfo event = new EventExInfo();
        // The three unpacked fields go positionally into grade level, current exp and next exp.
        // The event is posted directly, not as a room message.
        event.setGradeLevel(extra_packet.year);
        event.setCurExp(extra_packet.month);
        event.setNextExp(extra_packet.day);
        EventBus.getDefault().post(event);
    }

    public void onNotifyWeiXinShareInfo(byte[] itemBuffer, int itemLen) {
        ShareTask shareTask = new ShareTask();
        // Four ints are read at offsets 0, 4, 8 and 12, so the buffer must hold at least 16 bytes.
        shareTask.setSharedCount(ByteUtils.readInt(itemBuffer, 0));
        shareTask.setTotalCount(ByteUtils.readInt(itemBuffer, 4));
        shareTask.setNextShareTime(ByteUtils.readInt(itemBuffer, 8));
        shareTask.setResult(ByteUtils.readInt(itemBuffer, 12));

        // The manager is updated before the event is posted, so a subscriber that reads
        // ShareTaskManager while handling tag 30000 sees the new values.
        ShareTaskManager.getInstance().setShareTask(shareTask);

        EventRoomMessage m = new EventRoomMessage(30000,
                shareTask);
        EventBus.getDefault().post(m);
    }

    public void onNotifyRoomActive(byte[] itemBuffer, int itemLen) {
        String str = StringUtils2.decode(new String(itemBuffer).trim());
        RoomWeb roomWeb = new RoomWeb(str);
        EventRoomMessage m = new EventRoomMessage(20048,
                roomWeb);
        EventBus.getDefault().post(m);
    }

    public void onNotifyRoomADHtml(byte[] itemBuffer, int itemLen) {
    }

    public void onNotifyRoomADScheme(byte[] itemBuffer, int itemLen) {
        // The payload is parsed as JSON from the trimmed text without StringUtils2.decode. It is
        // wrapped in a Chat and posted under 20013, the tag system messages use.
        RoomADScheme adSchemeInfo = GsonUtils.fromJson2(new String(itemBuffer).trim(),
                RoomADScheme.class);
        Chat chatAD = new Chat(adSchemeInfo);
        EventRoomMessage m = new EventRoomMessage(20013, chatAD);
        EventBus.getDefault().post(m);

    }

    public void onNotifyEnterRoomEffect(int i, byte[] mountid, int len) {
        Map<String, String> params = new HashMap<>();
        params.put("roomFirstParam", i + "");
        // The first value is the effect number and the second is the decoded text from mountid.
        params.put("roomSecondParam", StringUtils2.decode(new String(mountid).trim()));
        EventRoomMessage m = new EventRoomMessage(20049,
                params);
        EventBus.getDefault().post(m);
    }

    public void onNotifyLookupRTMPInfo(int i) {

    }

    public void onNotifyRecvRTMPInfo(int i, byte[] b, int len) {

    }

    public void onNotifyRecvAlterRTMPLine(int i, byte[] b, int len) {

    }

    public void onNotifyVipDeadline(int day, int viplevel) {
        // No event is posted: the expiry is stored on AppHolder with notify set, for later
        // readers.
        VIPExpired expired = new VIPExpired();
        expired.setLevel(viplevel);
        expired.setDay(day);
        expired.setNotify(true);

        AppHolder.getInstance().setVipExpired(expired);
    }

    public void onNotifyGameLucky(byte[] item, int len) {
        String str = StringUtils2.decode(new String(item).trim());
        // The second Barrage argument is true here and false in onNotifyUpgradeTip, which is the
        // only difference between the two under tag 20039.
        Barrage barrage = new Barrage(str, true);
        EventRoomMessage m = new EventRoomMessage(20039,
                barrage);
        EventBus.getDefault().post(m);
    }

    public void onNotifyVipOverdue() {
        // Overdue is stored as level 0 and day 0 with notify set, in the same AppHolder slot the
        // deadline callback uses.
        VIPExpired vipExpired = new VIPExpired();
        vipExpired.setLevel(0);
        vipExpired.setDay(0);
        vipExpired.setNotify(true);
        AppHolder.getInstance().setVipExpired(vipExpired);
    }

    public void onNotifyTaskReward(int rewardType, int rewardValue) {
        Reward reward = new Reward(rewardType, rewardValue);
        // The Reward is posted directly, so subscribers listen for Reward rather than a room
        // message.
        EventBus.getDefault().post(reward);
    }

    public native int getTaskWard(int taskId);

    public native int getTaskInfo();

    public void onNotifyUserNormalTaskTitle(int i, byte[] itembuff, int len) {
        Log.e("TAG", "onNotifyUserNormalTaskTitle-->");
        // The title is stored in TaskManager under key i; nothing is posted.
        TaskManager.getInstance().setTaskTitle(i, StringUtils2.decode(new String(itembuff).trim()));

    }

    public void onNotifyUserNormalTaskInfo(byte[] itemBuffer, int itemLen) {
        Log.e("TAG", "onNotifyUserNormalTaskInfo-->");
        MyTask.EveryDayTask everyDayTask = new MyTask.EveryDayTask();
        // Each call adds one task record to TaskManager.
        everyDayTask.fillBuffer(itemBuffer);
        TaskManager.getInstance().addTask(everyDayTask);
        // The aggregated MyTask is posted only when a record's startTime is 100. Earlier records
        // just accumulate until then.
        if (everyDayTask.startTime == 100) {
            EventBus.getDefault().post(TaskManager.getInstance().getMyTask());
        }
    }

    public void onNotifySignSuccess(int signnum) {
        // Marks today as signed by setting sign state 1, whatever signnum is. It assumes
        // TaskManager already holds a MyTask with sign info, and posts no event.
        TaskManager.getInstance().getMyTask().getSignInfo().setSignState(1);
    }

    public void onNotifyEveryDayTask(int continueTime, int allTime, int today) {
        // Stores the three counters in TaskManager without posting an event.
        TaskManager.getInstance().setSignInfo(continueTime, allTime, today);
    }

    public void onNotifyTaskCompleted(int taskId, int i) {
        Map<String, List<MyTask.EveryDayTask>> maps = TaskManager.getInstance().getMyTask().getTaskMap();
        // only the first matching task is marked as completed
        outer:
        for (Map.Entry<String, List<MyTask.EveryDayTask>> map : maps.entrySet()) {
            for (MyTask.EveryDayTask task : map.getValue()) {
                if (task.id == taskId) {
                    // The task is updated in place inside the shared map, so anything holding that
                    // MyTask sees status 1 without an event. If no id matches, nothing changes.
                    task.task_status = 1;
                    break outer;
                }
            }
        }
    }

    public void onNotifyCertification(int status, int i, byte[] b, int len) {
        EventLoginRealNameAuth auth = new EventLoginRealNameAuth();
        // Status 0 means not authenticated and any non-zero status means authenticated. Only
        // status 1 also carries an id card, and other non-zero values set no further fields.
        auth.setRealNameAuth(status != 0);
        if (status == 0) {
            auth.fillBuffer(b);
        } else if (status == 1) {
            // The first 16 bytes are read as the id card text. b must hold at least 16 bytes here,
            // or the String constructor throws IndexOutOfBoundsException.
            String idCard = StringUtils2.decode(new String(b, 0, 16).trim());
            auth.setIdCard(idCard);
        }

        EventBus.getDefault().post(auth);
    }

    public void onNotifyUpgradeTip(byte[] item, int len) {
        String str = StringUtils2.decode(new String(item).trim());
        Barrage barrage = new Barrage(str, false);
        EventRoomMessage m = new EventRoomMessage(20039,
                barrage);
        EventBus.getDefault().post(m);
    }

    public void onNotifyStarLiveInfo(int roomId, int errCode) {
    }

    public native int getStarLiveInfo(int starId);

    public native int changeLiveLine(int lineId, byte[] b);

    public void onNotifyLiveChangeLine(byte[]LineName, int i) {

    }

    public void onNotifyUpdateHeadPhoto(int len, int retCode, byte[] b) {

    }

    public void onNotifyAccountFreezed(int cause) {
        // The cause code is passed through unchanged to EventAccountFreezed.
        EventBus.getDefault().post(new EventAccountFreezed(cause));
    }

    public void onNotifyFireworkSuccessed(int index, int fireworkid, int count) {
    }

    public void onNotifyRecvFirework(byte[] buffer, int i) {
        Firework f = new Firework();
        // The firework variants use separate tags: 40003 for a received firework, 40002 for a
        // broadcast, 40000 for a wormhole and 40001 with a null payload when a wormhole fades.
        f.fillBuffer(buffer);
        EventRoomMessage m = new EventRoomMessage(40003,
                f);
        EventBus.getDefault().post(m);
    }

    public void onNotifyRecvFireworkBroadcast(byte[] buffer, int i) {
        FireworkFirecracker fireworkFirecracker = new FireworkFirecracker();
        fireworkFirecracker.fillBuffer(buffer);
        EventRoomMessage m = new EventRoomMessage(40002,
                fireworkFirecracker);
        EventBus.getDefault().post(m);
    }

    public void onNotifyRecvFireworkWormhole(byte[] buffer, int i) {
        FireworkTransfer fireworkTransfer = new FireworkTransfer();
        fireworkTransfer.fillBuffer(buffer);
        EventRoomMessage m = new EventRoomMessage(40000,
                fireworkTransfer);
        EventBus.getDefault().post(m);
    }

    public void onNotifyFadeFireworkWormhole() {
        EventRoomMessage m = new EventRoomMessage(40001, null);
        EventBus.getDefault().post(m);
    }

    public void onNotifySendBroadcastLimit(byte[] buffer, int i) {
        String str = new String(buffer).trim();
        // Parsed as JSON from the trimmed, undecoded text into a BarrageLimit and posted under
        // 20079.
        BarrageLimit barrageLimit = GsonUtils.fromJson2(str, BarrageLimit.class);
        EventRoomMessage m = new EventRoomMessage(20079, barrageLimit);
        EventBus.getDefault().post(m);
    }

    public void onNotifyGiftRain(byte[] itemBuffer, int itemLen) {
        GiftRain giftRain = new GiftRain();
        giftRain.fillBuffer(itemBuffer);
        EventRoomMessage m = new EventRoomMessage(20078, giftRain);
        EventBus.getDefault().post(m);
    }

    public void onNotifyUserEnterLiveRoomEx(byte[] itemBuffer, int itemLen) {
        // The boost event is posted only while AppHolder reports the ad as shown. Otherwise the
        // call is dropped entirely.
        if (AppHolder.getInstance().isAdShown()) {
            Boost boost = new Boost();
            boost.fillBuffer(itemBuffer);
            EventRoomMessage m = new EventRoomMessage(20053, boost);
            EventBus.getDefault().post(m);
        }
    }

    public void onNotifyShareLive(byte[] buff, int len) {
        // Two ints at offsets 0 and 4, so the buffer must hold at least 8 bytes. They become the
        // sharer and entering-user values in the map.
        int shareIdx = ByteUtils.readInt(buff, 0);
        int enterIdx = ByteUtils.readInt(buff, 4);

        Map<String, String> params = new HashMap<>();
        params.put("roomFirstParam", shareIdx + "");
        params.put("roomSecondParam", enterIdx + "");
        EventRoomMessage m = new EventRoomMessage(20052, params);
        EventBus.getDefault().post(m);
    }

    public void onNotifyPrepareChangeVideoLine(byte[] addr, int port) {

    }

    public void onNotifyReadyChangeVideoLine(byte[] addr, int port) {

    }

    public native int changeOnFrontState(boolean bOnFront);

    public void onNotifyStarHotRank(byte[] buff, int buffLen) {
        HotRank hotRank = new HotRank();
        hotRank.fillBuffer(buff);
        // The hot-rank and cancel callbacks both post a HotRank under 40010, so subscribers can
        // tell them apart only from the HotRank contents.
        EventRoomMessage m = new EventRoomMessage(40010, hotRank);
        EventBus.getDefault().post(m);
    }

    public void onNotifyCancelStarHotRank(byte[] itemBuffer, int itemLen) {
        HotRank hotRank = new HotRank();
        hotRank.fillBuffer(itemBuffer);
        EventRoomMessage m = new EventRoomMessage(40010, hotRank);
        EventBus.getDefault().post(m);
    }

    public void onNotifyFollowedStarUpPhone(byte[] buffer, int len) {
        FollowedUpPhone followedUpPhone = new FollowedUpPhone();
        followedUpPhone.fillBuffer(buffer);
        // Posted directly, so subscribers listen for FollowedUpPhone.
        EventBus.getDefault().post(followedUpPhone);
    }

    public void onNotifyWeekStars(int count, byte[] itemBuffer, int itemLen) {
        List<WeekStar> list = new ArrayList<>();
        // An invalid count or short buffer still stores an empty list, replacing whatever
        // StarManager held before. No event is posted in either path.
        if (count <= 0 || itemLen < count) {
            StarManager.getInstance().setWeekStars(list);
            return;
        }
        // The stride is the even share per record, with no SIZE clamp. For example, itemLen 96
        // with count 4 gives 24 bytes per WeekStar, read at offsets 0, 24, 48 and 72.
        int single = itemLen / count;
        byte[] single_bytes = new byte[single];
        for (int i = 0; i < count; i++) {
            ByteUtils.copyBytes(itemBuffer, i * single, single_bytes, 0, single);
            WeekStar weekStar = new WeekStar();
            weekStar.fillBuffer(single_bytes);
            list.add(weekStar);
            // A fresh array per record keeps each WeekStar's input from being overwritten by the
            // next copy.
            single_bytes = new byte[single];
        }
        StarManager.getInstance().setWeekStars(list);
    }

    public void onNotifyRoomGameID(byte[] gameID, int lenth) {

    }
}
