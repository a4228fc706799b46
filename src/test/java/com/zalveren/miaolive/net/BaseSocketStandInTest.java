package com.zalveren.miaolive.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.zalveren.miaolive.manager.LoginManager2;
import com.zalveren.miaolive.manager.UserManager;
import com.zalveren.miaolive.model.Barrage;
import com.zalveren.miaolive.model.Chat;
import com.zalveren.miaolive.model.Gift;
import com.zalveren.miaolive.model.RoomUser;
import com.zalveren.miaolive.model.event.EventLoginFail;
import com.zalveren.miaolive.model.event.EventRoomMessage;
import com.zalveren.standin.StandInServer;
import com.zalveren.standin.StandInState;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * BaseSocket against the in-process stand-in server, through the socket shadow: log-in with a
 * seeded account, a refused log-in, and a room's chat, barrage and gifts.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseSocketStandInTest {

    /** Collects what BaseSocket's callbacks post. */
    public static class Collector {
        final List<EventLoginFail> failures = new ArrayList<>();
        final List<EventRoomMessage> room = new ArrayList<>();

        @Subscribe
        public void onEvent(EventLoginFail e) {
            failures.add(e);
        }

        @Subscribe
        public void onEvent(EventRoomMessage e) {
            room.add(e);
        }

        Object last(int type) {
            Object found = null;
            for (EventRoomMessage m : room)
                if (m.getMsgType() == type)
                    found = m.getMsgContent();
            return found;
        }
    }

    private StandInServer server;
    private Collector collector;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(0);
        collector = new Collector();
        EventBus.getDefault().register(collector);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        BaseSocket.getInstance().exitLogin();
        EventBus.getDefault().unregister(collector);
        server.stop();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void logIn(String uid, String password) {
        LoginManager2.getInstance(activity).login2(uid, password, 0, false);
        idle();
    }

    @Test
    public void seededAccountLogsIn() {
        logIn("alice", "alice123");

        assertEquals("Alice", UserManager.getInstance().getUser().getNickname());
        assertEquals(10001, UserManager.getInstance().getUser().getIdx());
        assertEquals(1200, UserManager.getInstance().getUser().getCash());
        String token = BaseSocket.getInstance().getToken();
        assertEquals(Integer.valueOf(10001), server.getState().userOfToken(token));
        assertEquals(server.getState().webToken(10001), BaseSocket.getInstance().getWebToken());
        assertTrue(collector.failures.isEmpty());
    }

    @Test
    public void wrongPasswordFails() {
        logIn("alice", "wrong");

        assertEquals(1, collector.failures.size());
        assertEquals("wrong account or password", collector.failures.get(0).getContent());
        assertEquals("wrong account or password", ShadowToast.getTextOfLatestToast());
        assertNull(BaseSocket.getInstance().getToken());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void roomChatBarrageAndGiftsReachEveryMember() {
        logIn("dave", "dave123");
        BaseSocket.getInstance().enterRoom(10001, 1);
        idle();

        assertEquals("0", collector.last(20003));
        List<RoomUser> users = (List<RoomUser>) collector.last(20004);
        assertEquals(3, users.size());
        assertEquals("Alice", users.get(0).getNickname());
        List<RoomUser> anchors = (List<RoomUser>) collector.last(20016);
        assertEquals(10001, anchors.get(0).getIdx());
        assertEquals(1, anchors.get(0).getOnline());
        assertEquals("rtmp://stream.example/live/10001", anchors.get(0).getLiveFlv());
        // the others in the room were told
        assertTrue(server.getState().events(10005).toString().contains("onNotifyUserEnterRoom"));

        BaseSocket.getInstance().chat(0, 0, "hello".getBytes());
        idle();
        Chat chat = (Chat) collector.last(20007);
        assertEquals("hello", chat.getContent());
        assertEquals(10004, chat.getFromUserIdx());
        assertTrue(server.getState().events(10001).toString().contains("onChat"));

        server.getState().roomChat(10005, 10001, "hi dave");
        idle();
        chat = (Chat) collector.last(20007);
        assertEquals("hi dave", chat.getContent());
        assertEquals(10005, chat.getFromUserIdx());

        BaseSocket.getInstance().shotBarrage(0, "1+1 = 100%".getBytes());
        idle();
        assertEquals("1+1 = 100%", ((Barrage) collector.last(20039)).getContent());

        BaseSocket.getInstance().sendGift(2, 10001, 1, 10);
        idle();
        Gift gift = (Gift) collector.last(20009);
        assertEquals(2, gift.getGiftId());
        assertEquals(10004, gift.getFromUserIdx());
        assertEquals("490", collector.last(20011));

        BaseSocket.getInstance().sendGift(3, 10001, 1, 500);
        idle();
        assertEquals("102", ((Map<String, String>) collector.last(20012)).get("roomFirstParam"));
        assertEquals(490, server.getState().user(10004).cash);

        BaseSocket.getInstance().exitRoom();
        idle();
        StandInState.SocketEvent left = null;
        for (StandInState.SocketEvent e : server.getState().events(10005))
            left = e;
        assertNotNull(left);
        assertEquals("onRecvOnlineNum", left.callback);
    }
}
