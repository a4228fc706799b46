/*
 * Replaces BaseSocket's native calls with Java that keeps one session in static fields and passes
 * each request to the in-process server's state, so no socket connection is opened. login() only
 * stores account, password and type; startServer() then logs in, records the idx and token, and
 * hands over any push token set before. Calls that need a session return -1 while idx is 0 and 0
 * otherwise, whatever the server makes of them. Callbacks the server sends are posted to the main
 * looper and run by reflection on the BaseSocket method whose name and argument count match, and a
 * name with no match throws.
 */
package com.zalveren.standin;

import android.os.Handler;
import android.os.Looper;

import com.zalveren.miaolive.net.BaseSocket;
import com.zalveren.standin.StandInState.Room;
import com.zalveren.standin.StandInState.SocketEvent;
import com.zalveren.standin.StandInState.User;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the native room socket library (libRoomSock), which is not served: a Robolectric
 * shadow of BaseSocket's natives. They act on the in-process stand-in server's state
 * ({@link StandInServer#current()}), which answers with BaseSocket callbacks; each runs on the
 * main looper, in order, as the library's would reach the app. One app user is logged in at a
 * time; the other members of a room live on the server side (see {@link StandInState#send},
 * {@link StandInState#roomChat} and the other room methods for a test to make them act).
 */
@Implements(value = BaseSocket.class, isInAndroidSdk = false)
public class ShadowBaseSocket {

    private static String account;
    private static String password;
    private static int loginType;
    private static String pushToken;
    /** The logged-in user's idx; 0 before log-in. */
    private static int idx;
    private static String token;

    /** Runs each callback the server sends on the main looper. */
    private static final StandInState.SocketClient CLIENT =
            event -> new Handler(Looper.getMainLooper()).post(() -> run(event));

    @Resetter
    public static void reset() {
        account = null;
        password = null;
        loginType = 0;
        pushToken = null;
        idx = 0;
        token = null;
    }

    /** The idx of the user logged in through the socket, 0 for none. */
    public static int loggedInIdx() {
        return idx;
    }

    private static void run(SocketEvent event) {
        BaseSocket socket = BaseSocket.getInstance();
        for (Method m : BaseSocket.class.getMethods()) {
            if (m.getName().equals(event.callback) && m.getParameterCount() == event.args.length) {
                try {
                    m.invoke(socket, event.args);
                } catch (InvocationTargetException e) {
                    throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause()
                            : new RuntimeException(e.getCause());
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
                return;
            }
        }
        throw new IllegalArgumentException("BaseSocket has no callback " + event);
    }

    private static StandInState state() {
        StandInServer server = StandInServer.current();
        if (server == null)
            throw new IllegalStateException("no stand-in server: call StandInServer.start(0) first");
        return server.getState();
    }

    /** The room the logged-in user is in, 0 for none. */
    private static int roomId() {
        Room room = state().roomOfMember(idx);
        return room == null ? 0 : room.roomId;
    }

    private static String text(byte[] bytes) {
        return bytes == null ? "" : new String(bytes, StandardCharsets.UTF_8).trim();
    }

    // ---- session

    @Implementation
    protected int setAppInfo(String appID, String appName, String appVer, boolean isDebug) {
        return 0;
    }

    @Implementation
    protected int setNetOperator(String strOperatorCode) {
        return 0;
    }

    @Implementation
    protected int addIP(String strIP, int nPort) {
        return 0;
    }

    @Implementation
    protected int setUserPosition(double latitude, double longitude) {
        return idx == 0 ? -1 : 0;
    }

    @Implementation
    protected String getToken() {
        return token;
    }

    @Implementation
    protected String getWebToken() {
        return idx == 0 ? null : state().webToken(idx);
    }

    @Implementation
    protected int login(String account, String passWord, int anchor) {
        ShadowBaseSocket.account = account;
        ShadowBaseSocket.password = passWord;
        ShadowBaseSocket.loginType = anchor;
        return 0;
    }

    /** Connects and logs in with the account login() was given. */
    @Implementation
    protected int startServer() {
        if (account == null)
            return -1;
        if (idx != 0)
            exitLogin();
        User user = state().socketLogin(account, password, loginType, CLIENT);
        if (user == null)
            return 0;
        idx = user.idx;
        token = state().issueLoginToken(idx);
        if (pushToken != null)
            state().setPushToken(idx, pushToken);
        return 0;
    }

    @Implementation
    protected int exitLogin() {
        if (idx != 0)
            state().socketLogout(idx);
        idx = 0;
        token = null;
        return 0;
    }

    @Implementation
    protected int setPushToken(byte[] bytes) {
        pushToken = text(bytes);
        if (idx != 0)
            state().setPushToken(idx, pushToken);
        return 0;
    }

    @Implementation
    protected String getPushToken() {
        return pushToken;
    }

    @Implementation
    protected int updateCash4Charge() {
        if (idx == 0)
            return -1;
        state().send(idx, "onCashChanged", state().user(idx).cash);
        return 0;
    }

    @Implementation
    protected int changeNotifyLiveStatus(boolean bOn) {
        if (idx == 0)
            return -1;
        state().setNotifyLive(idx, bOn);
        return 0;
    }

    @Implementation
    protected int getAllowLiveLevel() {
        return 0;
    }

    @Implementation
    protected int changeOnFrontState(boolean bOnFront) {
        return 0;
    }

    @Implementation
    protected int modifyNickName(byte[] buff) {
        if (idx == 0)
            return -1;
        state().modifyNickname(idx, text(buff));
        return 0;
    }

    @Implementation
    protected int modifySignature(byte[] buff) {
        if (idx == 0)
            return -1;
        state().modifySign(idx, text(buff));
        return 0;
    }

    @Implementation
    protected int updateHeadPhoto(String strUrl) {
        if (idx == 0)
            return -1;
        state().updateHeadPhoto(idx, strUrl);
        return 0;
    }

    @Implementation
    protected int attentionUser(int topstar, boolean isup) {
        if (idx == 0)
            return -1;
        state().follow(idx, topstar, isup);
        return 0;
    }

    @Implementation
    protected int sendFullServerMsg(byte[] buff) {
        if (idx == 0)
            return -1;
        state().fullServerMessage(buff);
        return 0;
    }

    // ---- tasks

    @Implementation
    protected int getTaskInfo() {
        if (idx == 0)
            return -1;
        state().taskInfo(idx);
        return 0;
    }

    @Implementation
    protected int getTaskWard(int taskId) {
        if (idx == 0)
            return -1;
        state().taskReward(idx, taskId);
        return 0;
    }

    @Implementation
    protected int userSign() {
        if (idx == 0)
            return -1;
        state().signIn(idx);
        return 0;
    }

    // ---- rooms

    @Implementation
    protected int enterRoom(int nIndex, int anchor) {
        if (idx == 0)
            return -1;
        state().roomEnter(idx, nIndex);
        return 0;
    }

    @Implementation
    protected int exitRoom() {
        if (idx == 0)
            return -1;
        state().roomExit(idx);
        return 0;
    }

    @Implementation
    protected int enterVoiceTab(int nLiveId) {
        return 0;
    }

    @Implementation
    protected int showEnterLiveRoom(int pay, int anchor, int showId) {
        if (idx == 0)
            return -1;
        state().watchAnchor(roomId(), pay, anchor, showId);
        return 0;
    }

    @Implementation
    protected int chat(int nToClientIdx, int chatLen, byte[] chatContent) {
        if (idx == 0)
            return -1;
        state().chat(roomId(), idx, nToClientIdx, chatLen, chatContent);
        return 0;
    }

    @Implementation
    protected int sendGift(int giftid, int forClientIdx, int count, int giftValue) {
        if (idx == 0)
            return -1;
        state().gift(roomId(), idx, forClientIdx, giftid, count);
        return 0;
    }

    @Implementation
    protected int like(int toUserIdx, int count) {
        if (idx == 0)
            return -1;
        state().roomLike(idx, roomId(), toUserIdx, count);
        return 0;
    }

    @Implementation
    protected int shotBarrage(int consumption, byte[] buffer) {
        if (idx == 0)
            return -1;
        state().roomBarrage(idx, roomId(), consumption, buffer);
        return 0;
    }

    @Implementation
    protected int kickOutUser(int nIndex) {
        if (idx == 0)
            return -1;
        state().roomKick(idx, roomId(), nIndex);
        return 0;
    }

    @Implementation
    protected int blockChat(int nIndex) {
        if (idx == 0)
            return -1;
        state().roomBlockChat(idx, roomId(), nIndex);
        return 0;
    }

    @Implementation
    protected int shareLiveSuccess(int nClientIdx) {
        if (idx == 0)
            return -1;
        state().share(idx, roomId());
        return 0;
    }

    @Implementation
    protected int dismissManager(int nIndex, int nIndexNum) {
        if (idx == 0)
            return -1;
        state().dismissManager(idx, nIndex, nIndexNum);
        return 0;
    }

    // ---- mics and shows

    // The arguments in the order RoomActivity passes them (type before live id).
    @Implementation
    protected int inviteUpPhone(int nUserIdx, int nType, int nLiveId, byte[] cExp) {
        if (idx == 0)
            return -1;
        state().inviteUp(idx, roomId(), nUserIdx, nType);
        return 0;
    }

    @Implementation
    protected int replyUpPhone(int nUserIdx, int nType, int nResult, int nLiveId, byte[] cExp) {
        if (idx == 0)
            return -1;
        state().replyUp(idx, roomId(), nUserIdx, nType, nResult);
        return 0;
    }

    @Implementation
    protected int downPhone() {
        if (idx == 0)
            return -1;
        state().downMic(roomId(), idx, idx);
        return 0;
    }

    @Implementation
    protected int kickOutPhone(int nIndex) {
        if (idx == 0)
            return -1;
        state().downMic(roomId(), idx, nIndex);
        return 0;
    }

    @Implementation
    protected int changeMajorMic(int nIndex, int lastId) {
        if (idx == 0)
            return -1;
        state().changeMajorMic(roomId(), idx, nIndex, lastId);
        return 0;
    }

    @Implementation
    protected int pauseLive() {
        if (idx == 0)
            return -1;
        state().pauseLive(roomId(), idx, true);
        return 0;
    }

    @Implementation
    protected int resumeLive() {
        if (idx == 0)
            return -1;
        state().pauseLive(roomId(), idx, false);
        return 0;
    }

    @Implementation
    protected int changeAudioStatus(boolean bStatus) {
        if (idx == 0)
            return -1;
        state().audioStatus(roomId(), idx, bStatus);
        return 0;
    }

    /** Stream lines are the stand-in's single line, so these change nothing. */
    @Implementation
    protected int requestAlterRTMPLine(int nLiveId, byte[] itemBuffer) {
        return 0;
    }

    @Implementation
    protected int lookupRTMPInfo(int nLiveId) {
        return 0;
    }

    @Implementation
    protected int sendRTMPInfo(int nLiveId, byte[] strRTMPInfo) {
        return 0;
    }

    @Implementation
    protected int changeLiveLine(int lineId, byte[] b) {
        return 0;
    }

    @Implementation
    protected int getStarLiveInfo(int starId) {
        return 0;
    }

    // ---- red packets

    @Implementation
    protected int sendRedPackage(int cash) {
        if (idx == 0)
            return -1;
        state().sendRedPacket(idx, roomId(), cash);
        return 0;
    }

    @Implementation
    protected int unpackRedPackage(int cash, int index) {
        if (idx == 0)
            return -1;
        // the caller passes the packet's index first (RedPacketDialogFragment)
        state().unpackRedPacket(idx, cash);
        return 0;
    }

    @Implementation
    protected int endUnPackRedPackage(int redPicId) {
        if (idx == 0)
            return -1;
        state().redPacketResult(idx, redPicId);
        return 0;
    }

    @Implementation
    protected int getRedPackageResult(int cash) {
        if (idx == 0)
            return -1;
        state().redPacketResult(idx, cash);
        return 0;
    }

    // ---- fireworks (lit in the user's room) and their wormholes

    @Implementation
    protected int getFireworkReward(int nSum, byte[] cExp) {
        return 0;
    }

    @Implementation
    protected int sendFirework(int nSum, int nIndex, int count) {
        if (idx == 0)
            return -1;
        state().firework(idx, roomId());
        return 0;
    }

    @Implementation
    protected int sendWormhole(byte[] idx) {
        return 0;
    }

    @Implementation
    protected int travelWormhole(int idx) {
        if (ShadowBaseSocket.idx == 0)
            return -1;
        state().travelWormhole(ShadowBaseSocket.idx, idx);
        return 0;
    }
}
