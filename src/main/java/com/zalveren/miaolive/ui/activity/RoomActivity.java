/*
 * Runs a live room screen in two modes: watching the anchor passed in the "enter_room" extra, or
 * broadcasting when that extra is absent. Room events arrive over EventBus as EventRoomMessage
 * objects and are dispatched by message type in roomMessageReceived. Each handler updates the
 * shared Room model (users, anchors, chats, gifts, red packets) and forwards changes to
 * MainDialogFragment through dispatchToTopLayer. Watching plays video in VideoFragment.
 * Broadcasting needs both the room lookup from requestRoomInfo and the granted camera, audio and
 * location permissions before showLiveFragment adds LiveFragment; restoreMainDialog then signs a
 * live token and shows the main dialog. A watcher who accepts an invite moves to broadcasting
 * through startLive, the watched anchor leaving swaps in EndLiveFragment, and the
 * "enter_room_time" preference times each stay for the watch-time report.
 */
package com.zalveren.miaolive.ui.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.analytics.core.EventTracker;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.tauth.Tencent;
import com.zalveren.miaolive.AppHolder;
import com.zalveren.miaolive.crypto.SignUtil;
import com.zalveren.miaolive.database.LocalDataStore;
import com.zalveren.miaolive.listener.OnFinishListener;
import com.zalveren.miaolive.listener.OnSelectionListener;
import com.zalveren.miaolive.listener.OnSizeChangedListener;
import com.zalveren.miaolive.listener.ShareListener;
import com.zalveren.miaolive.manager.GiftConfigManager;
import com.zalveren.miaolive.manager.StarManager;
import com.zalveren.miaolive.manager.UserCache;
import com.zalveren.miaolive.manager.UserManager;
import com.zalveren.miaolive.util.DateUtils;
import com.zalveren.miaolive.util.FrameAnimator;
import com.zalveren.miaolive.util.GsonUtils;
import com.zalveren.miaolive.util.KeyboardUtils;
import com.zalveren.miaolive.util.LocationHelper;
import com.zalveren.miaolive.util.PreferenceUtil;
import com.zalveren.miaolive.util.PromoApi;
import com.zalveren.miaolive.util.SoundPlayer;
import com.zalveren.miaolive.util.StringUtils;
import com.zalveren.miaolive.live.LiveFragment;
import com.zalveren.miaolive.model.AnchorUpInfo;
import com.zalveren.miaolive.model.Barrage;
import com.zalveren.miaolive.model.Boost;
import com.zalveren.miaolive.model.Chat;
import com.zalveren.miaolive.model.CheckRoom;
import com.zalveren.miaolive.model.ExperienceInfo;
import com.zalveren.miaolive.model.Follow;
import com.zalveren.miaolive.model.Gift;
import com.zalveren.miaolive.model.GiftRain;
import com.zalveren.miaolive.model.InviteInfo;
import com.zalveren.miaolive.model.LeaveInfo;
import com.zalveren.miaolive.model.Like;
import com.zalveren.miaolive.model.LuckyWin;
import com.zalveren.miaolive.model.RedPacketRank;
import com.zalveren.miaolive.model.RedPacketRanks;
import com.zalveren.miaolive.model.Response;
import com.zalveren.miaolive.model.Room;
import com.zalveren.miaolive.model.RoomUser;
import com.zalveren.miaolive.model.RoomWeb;
import com.zalveren.miaolive.model.Share;
import com.zalveren.miaolive.model.User;
import com.zalveren.miaolive.model.UserEnterInfo;
import com.zalveren.miaolive.model.event.EventChangeRoom;
import com.zalveren.miaolive.model.event.EventExInfo;
import com.zalveren.miaolive.model.event.EventExitRoom;
import com.zalveren.miaolive.model.event.EventLive;
import com.zalveren.miaolive.model.event.EventLoginLed;
import com.zalveren.miaolive.model.event.EventRedPacket;
import com.zalveren.miaolive.model.event.EventRoomMessage;
import com.zalveren.miaolive.model.event.EventShare;
import com.zalveren.miaolive.net.ApiService;
import com.zalveren.miaolive.net.BaseSocket;
import com.zalveren.miaolive.net.JsonResponseParser;
import com.zalveren.miaolive.net.ParsedCallback;
import com.zalveren.miaolive.third.permission.PermissionHelper;
import com.zalveren.miaolive.third.share.FacebookShare;
import com.zalveren.miaolive.third.share.WeChatShare;
import com.zalveren.miaolive.ui.fragment.EndLiveFragment;
import com.zalveren.miaolive.ui.fragment.LiveDialogFragment;
import com.zalveren.miaolive.ui.fragment.MainDialogFragment;
import com.zalveren.miaolive.ui.fragment.RedPacketDialogFragment;
import com.zalveren.miaolive.ui.fragment.RedPacketRankDialogFragment;
import com.zalveren.miaolive.ui.fragment.TopLayerFragment;
import com.zalveren.miaolive.ui.fragment.VideoFragment;
import com.zalveren.miaolivezhibo.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 直播间
 */
public class RoomActivity extends Cocos2dxActivity implements OnSelectionListener, OnSizeChangedListener, PermissionHelper.PermissionCallback, EndLiveFragment.EndLiveListener {
    /**
     * Fragment and dialog references double as state flags: null means not shown, and many
     * handlers test them before acting. For example, a non-null endLiveFragment makes incoming
     * invites get an automatic refusal.
     */
    private VideoFragment videoFragment;
    private LiveFragment liveFragment;
    private LiveDialogFragment liveDialogFragment;
    private MainDialogFragment mainDialogFragment;
    private EndLiveFragment endLiveFragment;
    private RedPacketDialogFragment redPacketDialogFragment;
    private RedPacketRankDialogFragment redPacketRankDialogFragment;
    /**
     * Set in onStop and cleared in onResume; while true, showNextRedPacket shows nothing, and
     * onResume retries the queue on return.
     */
    private boolean stopped = false;
    /**
     * Shared room model, placed into the MainDialogFragment, LiveDialogFragment and
     * EndLiveFragment bundles and changed in place by the message handlers.
     */
    private Room room;
    /**
     * Built by prepareLiveUrl from the user's live URL template; isPlayingAnchor hands it to
     * LiveFragment.startPlaying.
     */
    private String liveUrl = null;
    /**
     * Signed token regenerated by prepareLiveUrl and inviteAnchorUp; its bytes go into every
     * inviteUpPhone and replyUpPhone call, so those socket calls need it set first.
     */
    private String liveToken = null;
    /**
     * Created once by the logic 102 branch of message 20012 and re-shown on later occurrences
     * rather than rebuilt.
     */
    private AlertDialog noCurrencyDialog;
    /**
     * Last location captured in onCameraReady. It is sent with setUserPosition when this user goes
     * on the mic and zeroed by onItemChecked when an item is unchecked. It stays null if no
     * location was available.
     */
    private LocationHelper.LocationInfo userPositionHolder = null;
    /**
     * Non-null while an invite dialog is open; message 20017 refuses to build a second one until a
     * button or cancel clears it.
     */
    private AlertDialog.Builder inviteDialog = null;
    /**
     * Callbacks run by showEndLive; entries are never removed, so each one runs again on every
     * later call.
     */
    private List<OnFinishListener> exitCallbacks = new ArrayList<>();
    /**
     * Parameters from message 20049, held until the next handled 20038 entry message, which
     * applies and clears them.
     */
    private Map<String, String> pushParams = null;
    /**
     * True once a watcher accepted an invite and startLive ran. showLiveFragment then skips
     * LiveDialogFragment, and restoreMainDialog rewrites the follow record with the current user.
     */
    private boolean switchedToLive = false;
    /**
     * Set when share data arrives and a share screen is opened. The next onResume clears it and
     * restores the main dialog; an unsuccessful EventShare clears it without restoring.
     */
    private boolean shareCallbackPending = false;
    /**
     * True from an EventChangeRoom until the delayed enterRoom in switchRoom runs about 500 ms
     * later; messages 40000 to 40003 are ignored meanwhile.
     */
    private boolean switchingRoom = false;

    /**
     * Source index from the "room_from_transfer" extra or an EventChangeRoom. It is passed once to
     * travelWormhole after a room entry (message 20003) and then reset to 0, so 0 means none
     * pending.
     */
    private int transferFrom;
    /**
     * Makes the first-entry work in onResume run only once per activity instance.
     */
    private boolean roomInitialized;
    /**
     * Set by onCameraReady; showLiveFragment does nothing until it is true.
     */
    private boolean permissionGranted;

    public View rootView;

    /**
     * Builds the room model and picks the mode. With an "enter_room" Follow extra the activity
     * watches that anchor, adds VideoFragment and the main dialog at once, and leaves entering the
     * socket room to onResume. Without it, the activity broadcasts: it starts the asynchronous
     * room lookup and removes the Cocos2d fragment, leaving the live UI to showLiveFragment.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before any message can arrive; onDestroy unregisters.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_room);

        // When the user's isNotifyLive setting is on, push registration is dropped for the stay in
        // the room and restored in onDestroy.
        if (UserManager.getInstance().getUser().isNotifyLive()) {
            XGPushManager.unregisterPush(AppHolder.getInstance());
        }

        rootView = findViewById(R.id.root_content);

        room = new Room();
        // Seeds the chat user list from locally stored recent users.
        room.setChatUserList(LocalDataStore.getInstance(this).getRecentUsers());

        // The entry time in millis. reportWatchTime measures from it, switching rooms restarts it,
        // and onDestroy resets it to 0.
        PreferenceUtil.putLong(this, "enter_room_time", System.currentTimeMillis());

        Intent intent = getIntent();
        if (intent != null && intent.hasExtra("enter_room")) {
            // Watching mode: the anchor's Follow record sets the watched anchor id and is also
            // stored in AppHolder, which onDestroy clears.
            Follow follow = (Follow) intent.getSerializableExtra("enter_room");
            room.setFollow(follow);
            room.setWatchAnchorId(room.getFollow().getUserIdx());
            AppHolder.getInstance().setFollow(room.getFollow());
            transferFrom = intent.getIntExtra("room_from_transfer", 0);
        } else {
            // Broadcasting mode: room.getFollow() stays null until the callback in requestRoomInfo
            // fills it.
            room.setLive(true);
            requestRoomInfo();
            removeCocos2dFragment();
        }

        // isLive is still false here only in watching mode, since the broadcasting branch has
        // already set it.
        if (!room.isLive()) {
            videoFragment = new VideoFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable("anchor", room.getFollow());
            videoFragment.setArguments(bundle);
            getSupportFragmentManager().beginTransaction().add(R.id.layout_video_play, videoFragment).commit();
            showMainDialog();
        }
    }

    /**
     * Broadcasters cannot switch rooms and get a toast; watchers mark the switch and record the
     * transfer source before switchRoom.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventChangeRoom eventChangeRoom) {
        if (room.isLive()) {
            Toast.makeText(this, R.string.live_no_skip, Toast.LENGTH_SHORT).show();
        } else if (eventChangeRoom != null) {
            switchingRoom = true;
            transferFrom = eventChangeRoom.getFromIdx();
            switchRoom(eventChangeRoom.getFollow());
        }
    }

    /**
     * Tears down the current room and joins another without recreating the activity. It stops
     * playback and effects, leaves the socket room, reports the time spent and restarts the timer,
     * then resets the model and the main dialog for the new anchor. It assumes watching mode,
     * since videoFragment and mainDialogFragment are used without null checks.
     */
    public void switchRoom(final Follow follow) {
        if (follow != null) {
            videoFragment.stopPlayback();
            releaseEffects();
            BaseSocket.getInstance().exitRoom();
            // Reported before the timer restarts, so the elapsed time belongs to the room being
            // left.
            reportWatchTime();
            PreferenceUtil.putLong(this, "enter_room_time", System.currentTimeMillis());
            room.clearRoomData();
            room.setFollow(follow);
            room.setPublicAnchor(null);
            room.setWatchAnchorId(follow.getUserIdx());
            mainDialogFragment.setIdxText(room.getWatchAnchorId());
            mainDialogFragment.hidePublicAnchor(false);
            mainDialogFragment.dispatchToTopLayer(15, follow);
            AppHolder.getInstance().setFollow(follow);
            // Entering the new room waits 500 ms after exitRoom on the socket, and switchingRoom
            // clears only when the entry is sent.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    BaseSocket.getInstance().enterRoom(follow.getRoomId(), follow.getServerId());//跳转房间
                    switchingRoom = false;
                }
            }, 500);
        }
    }

    /**
     * The body is empty and super is not called, so the framework's default saving of view and
     * fragment state is skipped.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {

    }

    public MainDialogFragment getMainDialogFragment() {
        return mainDialogFragment;
    }

    /**
     * Creates and shows a new MainDialogFragment carrying the room model, replacing whatever the
     * field held.
     */
    private void showMainDialog() {
        mainDialogFragment = new MainDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("live_room", room);
        mainDialogFragment.setArguments(bundle);
        mainDialogFragment.show(getSupportFragmentManager(), "MainDialogFragment");
    }

    /**
     * Signs the user's idx joined with the current millis into liveToken, then substitutes it for
     * every "%s" in the user's live URL template before convertRtmpUrl. Example: idx 1234 at
     * 1,700,000,000,000 ms signs the string "12341700000000000". Each call makes a new token, so
     * replies carry the one from the latest call.
     */
    private void prepareLiveUrl() {
        User user = UserManager.getInstance().getUser();

        liveToken = SignUtil.sign(user.getIdx() + "" + System.currentTimeMillis());
        liveUrl = StringUtils.convertRtmpUrl(user.getLiveUrl().replace("%s", liveToken));
    }

    /**
     * Moves a watcher to broadcasting after an accepted invite. It releases and removes the video
     * player, closes the main dialog and the Cocos2d fragment, then asks for permissions;
     * onCameraReady continues into showLiveFragment, which finds the existing follow record.
     */
    private void startLive() {
        switchedToLive = true;
        room.setLive(true);
        if (videoFragment != null) {
            videoFragment.releasePlayer();
            getSupportFragmentManager().beginTransaction().remove(videoFragment).commit();
            videoFragment = null;
        }
        dismissMainDialog();
        removeCocos2dFragment();
        requestLivePermissions();
    }

    @Override
    public void onResume() {
        // The stopped flag is cleared before showNextRedPacket, so packets queued while stopped
        // appear on return.
        super.onResume();
        EventTracker.onResume(this);
        stopped = false;
        showNextRedPacket();

        // Runs once per activity: permissions when broadcasting, gift config and entering the
        // room when watching (the broadcaster enters when MainDialogFragment's count ends).
        if (!roomInitialized) {
            // Broadcasters only request permissions here; the room entry for them is started
            // elsewhere.
            if (room.isLive()) {
                requestLivePermissions();
            } else {
                GiftConfigManager.getInstance(this).fetchAppConfig();
                BaseSocket.getInstance().enterRoom(room.getFollow().getRoomId(), room.getFollow().getServerId());
            }
            roomInitialized = true;
        }

        // A share screen opened by openShare has returned, so the live UI is brought back.
        if (shareCallbackPending) {
            shareCallbackPending = false;
            restoreMainDialog();
        }
    }

    /**
     * Request code 103 ties the result to onPermissionsGranted and the denial dialog; results come
     * back through onRequestPermissionsResult.
     */
    private void requestLivePermissions() {
        PermissionHelper.with(this)
                .requestCode(103)
                .permissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.ACCESS_FINE_LOCATION)
                .rationale(getString(R.string.live_permission_explanation))
                .request();
    }

    @Override
    public void onPause() {
        super.onPause();
        EventTracker.onPause(this);
    }

    /**
     * Undoes the global changes from onCreate: push registration, the AppHolder follow, the
     * EventBus registration, and the entry timestamp, which is set to 0.
     */
    @Override
    protected void onDestroy() {
        if (room != null) {
            room.setLive(false);
        }
        releaseEffects();
        if (UserManager.getInstance().getUser().isNotifyLive()) {
            XGPushManager.registerPush(AppHolder.getInstance());
        }

        if (videoFragment != null) {
            videoFragment.releasePlayer();
        }

        if (endLiveFragment != null) {
            endLiveFragment = null;
        }
        AppHolder.getInstance().setFollow(null);
        EventBus.getDefault().unregister(this);
        PreferenceUtil.putLong(this, "enter_room_time", 0L);
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
        stopped = true;
    }

    /**
     * Called from both the room lookup callback and onCameraReady, and acts only when both the
     * permission flag and the follow record are present, so whichever finishes second adds the
     * LiveFragment. A watcher switched by invite goes straight to onItemChecked(0, true), which
     * restores the main dialog. A fresh broadcaster first gets LiveDialogFragment, with this
     * activity as its listener.
     */
    private void showLiveFragment() {
        if (permissionGranted && room != null && room.getFollow() != null) {
            liveFragment = new LiveFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.layout_video_play, liveFragment).commit();
            if (switchedToLive) {
                onItemChecked(0, true);
            } else {
                liveDialogFragment = new LiveDialogFragment();
                Bundle bundle = new Bundle();
                bundle.putSerializable("room", room);
                liveDialogFragment.setArguments(bundle);
                liveDialogFragment.setLiveListener(this);
                liveDialogFragment.show(getSupportFragmentManager(), "LiveDialogFragment");
            }
        }
    }

    /**
     * Asks the server for the broadcaster's room. Only on response code 100 does it build a Follow
     * for the user's own room from the CheckRoom fields and the user's profile, then try
     * showLiveFragment. Any other code leaves the follow null, so showLiveFragment does nothing.
     */
    private void requestRoomInfo() {
        final User user = UserManager.getInstance().getUser();
        ApiService.getInstance().checkRoomExist(user.getIdx(), new ParsedCallback<Response>(new JsonResponseParser()) {
            @Override
            public void onSuccess(Response response) {
                if (response.getCode() == 100) {
                    CheckRoom checkRoom = GsonUtils.fromJson2(response.getData(), CheckRoom.class);
                    Follow follow = new Follow();
                    follow.setTheVoice(checkRoom.getTheVoice());
                    follow.setRoomId(checkRoom.getRoomId());
                    follow.setServerId(checkRoom.getId());
                    follow.setAnchorName(user.getNickname());
                    follow.setBigPic(user.getPhoto());
                    follow.setSmallPic(user.getPhoto());
                    follow.setUserIdx(user.getIdx());
                    room.setFollow(follow);
                    room.setWatchAnchorId(user.getIdx());
                    AppHolder.getInstance().setFollow(follow);
                    showLiveFragment();
                }
            }
        });
    }

    public VideoFragment getVideoFragment() {
        return videoFragment;
    }

    /**
     * Requires videoFragment to exist.
     */
    public void playAnchorVideo(RoomUser roomUser) {
        videoFragment.playUser(roomUser);
    }

    /**
     * Recreates the list if it was null, then appends; the same listener can be added twice.
     */
    public void addExitCallback(OnFinishListener onFinishListener) {
        if (exitCallbacks == null) {
            exitCallbacks = new ArrayList<>();
        }
        exitCallbacks.add(onFinishListener);
    }

    /**
     * Runs fully on each call: effects are released, every exit callback fires and the player
     * shows its placeholder. The teardown of the main dialog, any showing rank dialog and the
     * Cocos2d fragment, and the adding of EndLiveFragment happen only while no end fragment
     * exists, so repeated end messages add one screen. leaveInfo may be null, as from message
     * 20003.
     */
    private void showEndLive(LeaveInfo leaveInfo) {

        releaseEffects();
        if (exitCallbacks != null && exitCallbacks.size() > 0) {
            for (OnFinishListener exitCallback : exitCallbacks) {
                if (exitCallback != null) {
                    exitCallback.onFinish2();
                }
            }
        }

        if (videoFragment != null) {
            videoFragment.showPlaceholder();
        }

        if (endLiveFragment == null) {
            room.setLive(false);
            dismissMainDialog();
            if (redPacketRankDialogFragment != null) {
                // The rank dialog reference is cleared only when its dialog was showing; otherwise
                // it is kept.
                if (redPacketRankDialogFragment.getDialog() != null && redPacketRankDialogFragment.getDialog().isShowing()) {
                    redPacketRankDialogFragment.dismissAllowingStateLoss();
                    redPacketRankDialogFragment = null;
                }
            }
            removeCocos2dFragment();
            endLiveFragment = EndLiveFragment.newInstance(room, leaveInfo);
            endLiveFragment.setListener(this);
            getSupportFragmentManager().beginTransaction().add(R.id.layout_video_play, endLiveFragment).commit();
        }
    }

    /**
     * Hides the keyboard and refreshes before dismissing with state loss allowed, then nulls the
     * field so handlers stop dispatching to it.
     */
    private void dismissMainDialog() {
        if (mainDialogFragment != null) {
            mainDialogFragment.hideKeyboardAndRefresh();
            mainDialogFragment.dismissAllowingStateLoss();
            mainDialogFragment = null;
        }
    }

    /**
     * Keeps a watcher in the room after the watched anchor left. It removes the live and end
     * screens, then switches to the first anchor in list order whose online value is not 0:
     * VideoFragment is created for that anchor or replays in the existing one, and the model,
     * socket and dialog move to it. With no online anchor the watched id is unchanged, and only
     * the Cocos2d fragment and the main dialog come back.
     */
    @Override
    public void onStayRoom(Room mRoom) {
        if (liveFragment != null) {
            getSupportFragmentManager().beginTransaction().remove(liveFragment).commit();
            liveFragment = null;
        }

        if (endLiveFragment != null) {
            getSupportFragmentManager().beginTransaction().remove(endLiveFragment).commit();
            endLiveFragment = null;
        }
        for (RoomUser roomUser : mRoom.getAnchorList()) {
            if (roomUser.getOnline() != 0) {
                if (videoFragment == null) {
                    videoFragment = new VideoFragment();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("anchor", room.getFollow());
                    bundle.putSerializable("play_anchor", roomUser);
                    videoFragment.setArguments(bundle);
                    getSupportFragmentManager().beginTransaction().add(R.id.layout_video_play, videoFragment).commit();
                } else {
                    playAnchorVideo(roomUser);
                }

                mRoom.setWatchAnchorId(roomUser.getIdx());
                mRoom.getFollow().setAnchorName(roomUser.getNickname());
                mRoom.getFollow().setSmallPic(roomUser.getPhoto());
                BaseSocket.getInstance().showEnterLiveRoom(-1, roomUser.getIdx(), UserManager.getInstance().getUser().getIdx());
                if (mainDialogFragment != null) {
                    mainDialogFragment.setIdxText(roomUser.getIdx());
                    mainDialogFragment.dispatchToTopLayer(TopLayerFragment.MSG_ANCHOR_LIST_CHANGED, null);
                }
                // Only the first online anchor is taken.
                break;
            }
        }
        addCocos2dFragment();

        if (mainDialogFragment == null) {
            showMainDialog();
        }
    }

    /**
     * Removes the end and live screens and leaves through exitRoom, which finishes the activity.
     */
    @Override
    public void onEndRoom() {
        if (liveFragment != null) {
            getSupportFragmentManager().beginTransaction().remove(liveFragment).commit();
            liveFragment = null;
        }

        if (endLiveFragment != null) {
            getSupportFragmentManager().beginTransaction().remove(endLiveFragment).commit();
            endLiveFragment = null;
        }
        exitRoom();
    }

    /**
     * Back on the end screen leaves the room. Back while broadcasting leaves only when the
     * AppHolder background flag is false. The method returns false in every case without calling
     * super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (endLiveFragment != null) {
                    onEndRoom();
                } else if (room.isLive() && !AppHolder.getInstance().isBackground()) {
                    exitRoom();
                }
                break;
        }
        return false;
    }

    private void showToast(String msg) {
        showCenteredToast(msg, Toast.LENGTH_SHORT);
    }

    private void showCenteredToast(String msg, int duration) {
        Toast toast = Toast.makeText(this, msg, duration);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * Common exit path. It clears the live state, reports watch time, resets the AppHolder flags,
     * leaves the socket room, stops any red-packet rain and finishes.
     */
    public void exitRoom() {
        room.setLive(false);
        reportWatchTime();
        AppHolder.getInstance().setInitDone(true);
        BaseSocket.getInstance().exitRoom();
        AppHolder.getInstance().setBackground(false);
        if (redPacketDialogFragment != null) {
            redPacketDialogFragment.stopRain();
        }
        finish();
    }

    /**
     * A broadcaster with the AppHolder background flag set must confirm. OK hangs up on the
     * socket, clears the live state and releases LiveFragment but keeps the activity open, and
     * cancel does nothing. In every other case the room is left at once.
     */
    @Subscribe
    public void onEvent(EventExitRoom exitRoom) {
        if (room.isLive() && AppHolder.getInstance().isBackground()) {
            new AlertDialog.Builder(this).setMessage(getString(R.string.live_end_live))
                    .setNegativeButton(R.string.cancel, null)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            BaseSocket.getInstance().downPhone();
                            room.setLive(false);
                            if (liveFragment != null) {
                                liveFragment.release();
                            }
                        }
                    }).show();
        } else {
            exitRoom();
        }
    }

    /**
     * Takes the millis elapsed since the stored entry time and sends them only when positive and
     * when the user and a room id above 0 are known. Example: entry at 5,000,000 and now 5,090,000
     * gives 90,000 ms, cast to int for PromoApi.
     */
    private void reportWatchTime() {
        long enterRoomTime = PreferenceUtil.getLong(this, "enter_room_time", 0L);
        long stayTime = System.currentTimeMillis() - enterRoomTime;

        if (stayTime > 0) {
            User user = UserManager.getInstance().getUser();

            if (user != null && room != null && room.getFollow() != null && room.getFollow().getRoomId() > 0) {
                PromoApi.sendLiveLongerStay(this, user.getIdx(), room.getFollow().getRoomId(), room.getFollow().getUserIdx(), (int) stayTime);
            }
        }
    }

    /**
     * Dispatches socket room messages by type. Most cases update the room model, then notify
     * MainDialogFragment only if it exists, so model changes are kept while the dialog is gone.
     * Users are looked up in getUserIndexMap by idx as a String, and a miss usually drops the
     * message. Some cases return instead of breaking, with the same effect since nothing follows
     * the switch.
     */
    @Subscribe
    private void roomMessageReceived(EventRoomMessage messageEvent) {
        AppHolder application = (AppHolder) getApplication();
        final User user = UserManager.getInstance().getUser();
        switch (messageEvent.getMsgType()) {
            case 10021:
                exitRoom();
                break;
            case 20003: { // result of entering the room
                // If the AppHolder background flag is already set from an earlier entry, the model
                // clears its old data first.
                if (application.isBackground()) {
                    room.clearRoomData();
                }
                String connect = (String) messageEvent.getMsgContent();
                // Result 4 shows the kicked-out toast and finishes. Any value other than 2, or any
                // value while broadcasting, counts as entered. A result of 2 while watching goes
                // to the end screen.
                if (Integer.parseInt(connect) == 4) {
                    showToast(getResources().getString(R.string.is_kicked_out));
                    finish();
                } else if (Integer.parseInt(connect) != 2 || room.isLive()) {
                    application.setBackground(true);
                    // The wormhole transfer runs once; transferFrom is reset to 0 after use.
                    if (transferFrom > 0) {
                        BaseSocket.getInstance().travelWormhole(transferFrom);
                        transferFrom = 0;
                    }
                } else {
                    showEndLive(null);
                }

                if (StarManager.getInstance().isStar(room.getWatchAnchorId()) && mainDialogFragment != null) {
                    mainDialogFragment.dispatchToTopLayer(25, null);
                }

                // A broadcaster also calls enterVoiceTab with the Follow's theVoice value.
                if (room.isLive()) {
                    BaseSocket.getInstance().enterVoiceTab(room.getFollow().getTheVoice());
                }
                break;
            }
            case 20004: { // initial room user list
                // Adds the initial list and indexes each user by idx string. When the list
                // includes the current user, that entry's led value is posted as EventLoginLed.
                @SuppressWarnings("unchecked") List<RoomUser> roomUsers = (List<RoomUser>) messageEvent.getMsgContent();
                room.getRoomUserList().addAll(roomUsers);
                for (RoomUser roomUser : roomUsers) {
                    room.getUserIndexMap().put(roomUser.getIdx() + "", roomUser);
                    if (roomUser.getIdx() == user.getIdx()) {
                        EventLoginLed eventLoginLed = new EventLoginLed();
                        eventLoginLed.setLed(roomUser.getLed());
                        EventBus.getDefault().post(eventLoginLed);
                    }
                }
                room.sortUserList();
                if (mainDialogFragment != null) {
                    mainDialogFragment.dispatchToTopLayer(TopLayerFragment.MSG_USER_LIST_REFRESH, null);
                }
                break;
            }
            case 20005: { // user joined
                RoomUser roomUser = (RoomUser) messageEvent.getMsgContent();
                // Adds only users whose idx is not yet indexed, but sorts and refreshes even for
                // repeats, passing the user to the top layer.
                if (!room.getUserIndexMap().containsKey(String.valueOf(roomUser.getIdx()))) {
                    room.getRoomUserList().add(roomUser);
                    room.getUserIndexMap().put(roomUser.getIdx() + "", roomUser);
                }
                room.sortUserList();
                if (mainDialogFragment != null) {
                    mainDialogFragment.dispatchToTopLayer(TopLayerFragment.MSG_USER_LIST_REFRESH, roomUser);
                }
                break;
            }
            case 20006: { // user left
                // The content is the idx already as a String and is used directly as the map key.
                String userID = (String) messageEvent.getMsgContent();
                if (room.getUserIndexMap().containsKey(userID)) {
                    RoomUser roomUser = room.getUserIndexMap().get(userID);
                    room.getRoomUserList().remove(roomUser);
                    room.getUserIndexMap().remove(userID);
                }
                if (mainDialogFragment != null) {
                    mainDialogFragment.dispatchToTopLayer(TopLayerFragment.MSG_USER_LIST_REFRESH, null);
                }
                break;
            }

            case 20007:
            case 20013: // chat messages
                Chat chat = (Chat) messageEvent.getMsgContent();
                int chatType = chat.getType();
                // Type 273 is private chat, and senders already in UserCache are skipped. Sender 0
                // gets the system name and is addressed to this user. Another sender must be in
                // the room map to be filled in, and a message sent by this user is filled with the
                // recipient's data instead. The chat goes to the top layer only, not to the room's
                // chat list.
                if (chatType == 273) {
                    if (!UserCache.getInstance().containsUser(chat.getFromUserIdx())) {

                        if (chat.getFromUserIdx() == 0) {
                            chat.setFromUserName(getString(R.string.system_name));
                            chat.setToUserIdx(user.getIdx());
                        } else if (chat.getFromUserIdx() != user.getIdx()) {
                            RoomUser roomUser = room.getUserIndexMap().get(chat.getFromUserIdx() + "");
                            if (roomUser == null) {
                                return;
                            }
                            chat.setFromUserName(roomUser.getNickname());
                            chat.setFromHead(roomUser.getPhoto());
                            chat.setFromSex(roomUser.getSex());
                            chat.setFromLevel(roomUser.getLevel());
                            chat.setFromGrandLevel(roomUser.getGrandLevel());
                        } else {
                            chat.setFromHead(UserManager.getInstance().getUser().getPhoto());
                            RoomUser toUser = room.getUserIndexMap().get(chat.getToUserIdx() + "");
                            if (toUser == null) {
                                return;
                            }
                            chat.setToUserName(toUser.getNickname());
                            chat.setToHead(toUser.getPhoto());
                            chat.setToSex(toUser.getSex());
                            chat.setToLevel(toUser.getLevel());
                            chat.setFromGrandLevel(toUser.getGrandLevel());
                        }
                        if (mainDialogFragment != null) {
                            mainDialogFragment.dispatchToTopLayer(TopLayerFragment.MSG_PRIVATE_CHAT, chat);
                        }
                    }
                    break;
                }

                // Type 272 needs an indexed sender for its name and levels and is dropped
                // otherwise.
                if (chatType == 272) {
                    RoomUser roomUser = room.getUserIndexMap().get(chat.getFromUserIdx() + "");
                    if (roomUser == null) {
                        return;
                    }
                    chat.setFromUserName(roomUser.getNickname());
                    chat.setFromLevel(roomUser.getLevel());
                    chat.setFromGrandLevel(roomUser.getGrandLevel());
                }

                // Type 278 is shown as a toast text and never stored.
                if (chatType == 278) {
                    if (mainDialogFragment != null) {
                        mainDialogFragment.dispatchToTopLayer(TopLayerFragment.MSG_TOAST_TEXT, chat);
                    }
                    break;
                }

                // All remaining types, including filled 272 chats, are stored in the room and
                // announced.
                room.addChat(this, chat);
                if (mainDialogFragment != null) {
                    mainDialogFragment.dispatchToTopLayer(TopLayerFragment.MSG_CHAT_RECEIVED, chat);
                }
                break;
            case 20009: { // gift sent
                Gift gift = (Gift) messageEvent.getMsgContent();
                // A gift is kept only if its id is in the gift config, its sender idx is above 0
                // and indexed, and any recipient idx above 0 is also indexed. Name and unit come
                // from the config copy.
                Gift originalGift = GiftConfigManager.getInstance(this).getGiftById(gift.getGiftId());
                if (originalGift != null) {
                    gift.setName(originalGift.getName());
                    gift.setUnit(originalGift.getUnit());

                    if (gift.getFromUserIdx() > 0) {
                        RoomUser roomUser = room.getUserIndexMap().get(gift.getFromUserIdx() + "");
                        if (roomUser != null) {
                            gift.setFromName(roomUser.getNickname());
                            gift.setFromLevel(roomUser.getLevel());
                            gift.setFromGrandLevel(roomUser.getGrandLevel());
                            gift.setHeadUrl(roomUser.getPhoto());
                            if (gift.getToUserIdx() > 0) {
                                RoomUser toRoomUser = room.getUserIndexMap().get(gift.getToUserIdx() + "");
                                if (toRoomUser == null) {
                                    return;
                                }
                                gift.setToName(toRoomUser.getNickname());
                            }
                            room.addGift(gift);
                        }
                    }
                }
                break;
            }
            case 20010: { // anchor went on mic
                AnchorUpInfo anchorUpInfo = (AnchorUpInfo) messageEvent.getMsgContent();
                // Resolves the anchor going on the mic. An existing anchor entry takes the user's
                // led value, and an indexed user not yet on the anchor list is appended. If the
                // user is neither indexed nor an anchor, nothing changes.
                RoomUser originalAnchor = room.getAnchorWithId(anchorUpInfo.getToIdx());

                RoomUser toRoomUser = room.getUserIndexMap().get(anchorUpInfo.getToIdx() + "");
                if (toRoomUser != null) {

                    if (originalAnchor != null) {
                        originalAnchor.setLed(toRoomUser.getLed());
                    } else {
                        originalAnchor = toRoomUser;
                        room.getAnchorList().add(toRoomUser);
                    }

                }
                if (originalAnchor != null) {

                    // When the new anchor is this user, the cached location is sent. When this
                    // user invited someone else and ret is above 0, a success toast shows.
                    if (anchorUpInfo.getToIdx() == user.getIdx()) {
                        if (userPositionHolder != null) {
                            BaseSocket.getInstance().setUserPosition(userPositionHolder.getLongitude(), userPositionHolder.getLatitude());
                        }
                    } else if (anchorUpInfo.getFromIdx() == user.getIdx() && anchorUpInfo.getFromIdx() != anchorUpInfo.getToIdx() && anchorUpInfo.getRet() > 0) {
                        showToast(getString(R.string.live_invite_suceess));
                    }

                    originalAnchor.setOnline(1);
                    originalAnchor.setLiveFlv(anchorUpInfo.getPlayFlv());
                    originalAnchor.setAudioOn(true);
                    // A led of 0 is replaced by 50.
                    if (originalAnchor.getLed() == 0) {
                        originalAnchor.setLed(50);
                    }

                    // A public-mic anchor becomes the room's public anchor. The dialog shows it
                    // unless it is the watched anchor or the end screen is up.
                    if (anchorUpInfo.isPublic()) {
                        originalAnchor.setPublicMic(true);
                        room.setPublicAnchor(originalAnchor);
                        if (originalAnchor.getIdx() != room.getWatchAnchorId() && endLiveFragment == null) {
                            if (mainDialogFragment != null) {
                                mainDialogFragment.showPublicAnchor(originalAnchor);
                            }
                        }
                    } else {
                        originalAnchor.setPublicMic(false);
                    }

                    room.sortAnchorList();
                    if (mainDialogFragment != null) {
                        mainDialogFragment.dispatchToTopLayer(TopLayerFragment.MSG_ANCHOR_LIST_CHANGED, null);
                    }

                }
                break;
            }
            case 20011:
                if (mainDialogFragment != null) {
                    mainDialogFragment.dispatchToTopLayer(TopLayerFragment.MSG_BILL_UPDATE, messageEvent.getMsgContent());
                }
                break;
            case 20012: { // server logic result
                Map roomFlagMap = (Map) messageEvent.getMsgContent();
                // roomFirstParam holds a numeric logic id as text. 102 shows the no-currency
                // dialog and 129 forwards roomSecondParam as chat dialog text, and both return.
                // Every other id, including 1000 after exitRoom, shows roomSecondParam as a toast.
                int logicId = Integer.valueOf((String) roomFlagMap.get("roomFirstParam"));

                if (logicId == 102) {
                    if (noCurrencyDialog != null) {
                        if (!noCurrencyDialog.isShowing()) {
                            noCurrencyDialog.show();
                        }
                    } else {
                        noCurrencyDialog = new AlertDialog.Builder(this).setMessage(getResources().getString(R.string.live_no_enough_currency))
                                .setNegativeButton(R.string.live_no_money, null)
                                .setPositiveButton(R.string.live_go_charge, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        startActivity(new Intent(RoomActivity.this, RechargeActivityNew.class));
                                    }
                                })
                                .create();
                        noCurrencyDialog.setCanceledOnTouchOutside(false);
                        noCurrencyDialog.show();
                        // Registered once, together with the dialog's creation, so showEndLive
                        // dismisses it if it is still showing.
                        addExitCallback(new OnFinishListener() {
                            @Override
                            public void onFinish2() {
                                if (noCurrencyDialog != null && noCurrencyDialog.isShowing()) {
                                    noCurrencyDialog.dismiss();
                                }
                            }
                        });
                    }
                    return;
                }

                if (logicId == 129) {
                    String msgtext = (String) roomFlagMap.get("roomSecondParam");
                    if (mainDialogFragment != null) {
                        mainDialogFragment.dispatchToTopLayer(TopLayerFragment.MSG_CHAT_DIALOG_TEXT, msgtext);
                    }
                    return;
                }

                if (logicId == 1000) {
                    exitRoom();
                }

                String resultTip = (String) roomFlagMap.get("roomSecondParam");
                showToast(resultTip);
                // A tip containing this fixed phrase also sends code 22 to the top layer.
                if (mainDialogFragment != null && resultTip != null && resultTip.contains("宝箱已经失效")) {
                    mainDialogFragment.dispatchToTopLayer(22, null);
                }
                break;
            }
            case 20014: {
                LuckyWin luckyWin = (LuckyWin) messageEvent.getMsgContent();
                room.addLuckyWin(luckyWin);
                break;
            }
            case 20015: { // anchor left the mic
                LeaveInfo leaveInfo = (LeaveInfo) messageEvent.getMsgContent();
                // This user is told only when the leaving anchor id is this user's and the message
                // came from someone else.
                if (leaveInfo.getArchorId() == user.getIdx() && leaveInfo.getArchorId() != leaveInfo.getFromIdx()) {
                    showToast(getString(R.string.live_end_by_room_owner));
                }

                // Marks the first matching anchor offline with audio off; the entry stays in the
                // list.
                for (RoomUser roomUser1 : room.getAnchorList()) {
                    if (leaveInfo.getArchorId() == roomUser1.getIdx()) {
                        roomUser1.setOnline(0);
                        roomUser1.setAudioOn(false);
                        room.sortAnchorList();
                        if (mainDialogFragment != null) {
                            mainDialogFragment.dispatchToTopLayer(TopLayerFragment.MSG_ANCHOR_LIST_CHANGED, null);
                        }
                        break;
                    }
                }

                // If the leaving anchor held the public mic, the public slot is cleared and the
                // video fragment gets the updated room.
                if (room.getPublicAnchor() != null) {
                    if (room.getPublicAnchor().getIdx() == leaveInfo.getArchorId()) {
                        room.getPublicAnchor().setPublicMic(false);
                        room.setPublicAnchor(null);
                        room.sortAnchorList();
                        if (videoFragment != null) {
                            videoFragment.setRoom(room);
                        }
                        if (mainDialogFragment != null) {
                            mainDialogFragment.hidePublicAnchor(false);
                        }
                    }
                }

                // Only the watched anchor leaving ends the session here, with the end screen and
                // an "exit_room_back_action" broadcast.
                if (leaveInfo.getArchorId() == room.getWatchAnchorId()) {
                    showEndLive(leaveInfo);
                    sendBroadcast(new Intent("exit_room_back_action"));
                }
                break;
            }
            case 20016:
            case 20028: { // anchor list
                // Both types replace the anchor list wholesale, and only 20016 adds extra steps. A
                // broadcaster re-sends its own inviteUpPhone using liveToken, with flag 1 when an
                // online public anchor exists and 0 otherwise. A watcher re-resolves the watched
                // anchor.
                if (messageEvent.getMsgType() == 20016 && room.isLive()) {
                    if (room.getPublicAnchor() != null && room.getPublicAnchor().getOnline() > 0) {
                        BaseSocket.getInstance().inviteUpPhone(user.getIdx(), 1, user.getLiveId(), liveToken.getBytes());
                        showToast(getString(R.string.live_public_online));
                    } else {
                        BaseSocket.getInstance().inviteUpPhone(user.getIdx(), 0, user.getLiveId(), liveToken.getBytes());
                    }
                }
                @SuppressWarnings("unchecked") List<RoomUser> roomUserList = (List<RoomUser>) messageEvent.getMsgContent();
                room.getAnchorList().clear();
                room.getAnchorList().addAll(roomUserList);
                RoomUser anchor = null;
                // When several entries have isPublicMic set, the last one in the list becomes the
                // public anchor. If none is set, the previous public anchor is kept.
                for (RoomUser roomUser : roomUserList) {
                    if (roomUser.isPublicMic()) {
                        room.setPublicAnchor(roomUser);
                    }

                    if (roomUser.getIdx() == room.getWatchAnchorId()
                            && roomUser.getOnline() != 0) {
                        anchor = roomUser;
                    }
                }

                room.sortAnchorList();
                // Watcher path. If the watched anchor is absent or offline, onStayRoom picks
                // another, the anchor-left toast shows if the old id was above 0, and the break
                // skips the final refresh. Online value 2 shows the leaving message. The stream is
                // replayed only when its flv differs from the Follow's.
                if (messageEvent.getMsgType() == 20016 && !room.isLive()) {
                    if (anchor == null) {
                        int oldAnchorId = room.getWatchAnchorId();
                        onStayRoom(room);
                        if (oldAnchorId > 0) {
                            showToast(getResources().getString(R.string.anchor_left));
                        }
                        break;
                    } else if (anchor.getOnline() == 2) {
                        if (videoFragment != null) {
                            videoFragment.showLoading(getResources().getString(R.string.anchor_leaving));
                        }
                    }
                    if (anchor.getLiveFlv().compareTo(room.getFollow().getFlv()) != 0) {
                        playAnchorVideo(anchor);
                    }
                    room.setWatchAnchorId(anchor.getIdx());
                    BaseSocket.getInstance().showEnterLiveRoom(-1, anchor.getIdx(), user.getIdx());
                    if (mainDialogFragment != null) {
                        mainDialogFragment.setIdxText(anchor.getIdx());
                        RoomUser publicAnchor = room.getPublicAnchor();
                        if (publicAnchor != null && anchor.getIdx() != publicAnchor.getIdx()) {
                            mainDialogFragment.showPublicAnchor(room.getPublicAnchor());
                        }
                    }
                }
                // 直播间排队列表数据变动
                if (mainDialogFragment != null) {
                    mainDialogFragment.dispatchToTopLayer(TopLayerFragment.MSG_ANCHOR_LIST_CHANGED, null);
                }
                break;
            }

            case 20017: { // invitation to go on mic
                // prepareLiveUrl runs first for every invite, giving a fresh liveToken for the
                // reply and for startLive. Only invites addressed to this user are handled.
                prepareLiveUrl();
                final InviteInfo inviteInfo = (InviteInfo) messageEvent.getMsgContent();
                if (inviteInfo.getToIdx() == user.getIdx()) {
                    RoomUser roomUser = room.getUserIndexMap().get(inviteInfo.getFromIdx() + "");
                    // Only one invite dialog exists at a time. inviteDialog is cleared in the two
                    // button handlers and on cancel, and invites arriving meanwhile get no reply. The
                    // inviter must be in the user map. Results other than 1 and 2 produce no
                    // dialog.
                    if (endLiveFragment == null && inviteDialog == null && roomUser != null) {
                        String inviteString = null;
                        if (inviteInfo.getResult() == 2) {
                            inviteString = getString(R.string.live_invite_with_room, roomUser.getNickname());
                        } else if (inviteInfo.getResult() == 1) {
                            inviteString = getString(R.string.live_invite_with_no_room, roomUser.getNickname());
                        }

                        if (inviteString != null) {
                            inviteDialog = new AlertDialog.Builder(this);
                            inviteDialog.setMessage(inviteString);
                            // Ignore and cancel both reply 0, and accept replies 1 before calling
                            // startLive; every path clears inviteDialog first.
                            inviteDialog.setNegativeButton(R.string.live_invite_ignore, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    inviteDialog = null;
                                    BaseSocket.getInstance().replyUpPhone(inviteInfo.getFromIdx(), inviteInfo.getInviteType(), 0, user.getLiveId(), liveToken.getBytes());
                                }
                            });
                            inviteDialog.setPositiveButton(R.string.live_invite_accept, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    inviteDialog = null;
                                    BaseSocket.getInstance().replyUpPhone(inviteInfo.getFromIdx(), inviteInfo.getInviteType(), 1, user.getLiveId(), liveToken.getBytes());
                                    startLive();
                                }
                            });
                            inviteDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    inviteDialog = null;
                                    BaseSocket.getInstance().replyUpPhone(inviteInfo.getFromIdx(), inviteInfo.getInviteType(), 0, user.getLiveId(), liveToken.getBytes());
                                }
                            });
                            inviteDialog.show();
                        }
                    } else if (endLiveFragment != null) {
                        // 自己在结束时不同意上麦
                        BaseSocket.getInstance().replyUpPhone(inviteInfo.getFromIdx(), inviteInfo.getInviteType(), 0, user.getLiveId(), liveToken.getBytes());
                    }
                }
                break;
            }
            case 20020:
                Like like = (Like) messageEvent.getMsgContent();
                if (mainDialogFragment != null) {
                    mainDialogFragment.dispatchToTopLayer(TopLayerFragment.MSG_LIKE, like);
                }
                break;
            case 20022: // account logged in elsewhere
                showToast(getResources().getString(R.string.account_relogin));
                KeyboardUtils.hideKeyboard(this);
                exitRoom();
                break;
            case 20023:
                if (mainDialogFragment != null) {
                    mainDialogFragment.dispatchToTopLayer(TopLayerFragment.MSG_ONLINE_COUNT, messageEvent.getMsgContent());
                }
                break;
            case 20026: { // heart clicked
                // Turns the clicker's idx into a type 276 chat with the fixed love text, but only
                // if that user is indexed.
                String roomUserIDX2 = (String) messageEvent.getMsgContent();
                RoomUser roomUser = room.getUserIndexMap().get(roomUserIDX2);
                if (roomUser != null) {
                    Chat mchat = new Chat(276);
                    mchat.setFromLevel(roomUser.getLevel());
                    mchat.setFromUserIdx(roomUser.getIdx());
                    mchat.setFromUserName(roomUser.getNickname());
                    mchat.setContent(getResources().getString(R.string.love_press));
                    mchat.setFromGrandLevel(roomUser.getGrandLevel());
                    room.addChat(this, mchat);
                    if (mainDialogFragment != null) {
                        mainDialogFragment.dispatchToTopLayer(TopLayerFragment.MSG_CHAT_RECEIVED, null);
                    }
                }
                break;
            }
            case 20027: { // user kicked out of the room
                Map roomFlagMap2 = (Map) messageEvent.getMsgContent();
                if (mainDialogFragment != null) {
                    KeyboardUtils.hideKeyboard(this);
                }
                // roomSecondParam is the removed user's idx, and roomFirstParam is the map key
                // used for the nickname in the toast. When the removed user is this one, a long
                // centered toast names that user and the room is left. A user nicknamed nick with
                // idx 42 shows as "nick(idx:42)", and an unknown user shows as empty. Otherwise
                // the removed user is dropped from the list.
                String logic = (String) roomFlagMap2.get("roomFirstParam");
                String msgtext2 = (String) roomFlagMap2.get("roomSecondParam");
                if (Integer.valueOf(msgtext2) == user.getIdx()) {
                    RoomUser roomUser = room.getUserIndexMap().get(logic);
                    String nickName = roomUser != null ? roomUser.getNickname() + "(idx:" + roomUser.getIdx() + ")" : "";
                    showCenteredToast(getResources().getString(R.string.out_home, nickName), Toast.LENGTH_LONG);
                    exitRoom();
                } else {
                    if (room.getUserIndexMap().containsKey(msgtext2)) {
                        RoomUser roomUser = room.getUserIndexMap().get(msgtext2);
                        room.getRoomUserList().remove(roomUser);
                        room.getUserIndexMap().remove(msgtext2);
                        if (mainDialogFragment != null) {
                            mainDialogFragment.dispatchToTopLayer(TopLayerFragment.MSG_USER_LIST_REFRESH, null);
                        }
                    }
                }
                break;
            }
            case 20029: { // anchor removed from the mic list
                Map roomFlagMap = (Map) messageEvent.getMsgContent();
                String userID = (String) roomFlagMap.get("roomSecondParam");
                // The anchor entry is removed only if it exists; the user stays in the room user
                // list.
                RoomUser roomUser = room.getAnchorWithId(Integer.valueOf(userID));
                if (roomUser != null) {
                    room.getAnchorList().remove(roomUser);
                    if (mainDialogFragment != null) {
                        mainDialogFragment.dispatchToTopLayer(TopLayerFragment.MSG_ANCHOR_LIST_CHANGED, null);
                    }
                }
                break;
            }
            case 20030: { // anchor audio on/off
                Map roomFlagMap = (Map) messageEvent.getMsgContent();
                String userID = (String) roomFlagMap.get("roomFirstParam");
                RoomUser roomUser = room.getAnchorWithId(Integer.valueOf(userID));
                if (roomUser != null) {
                    // Audio is on only when roomSecondParam parses to 1; any other number turns it
                    // off.
                    roomUser.setAudioOn(Integer.valueOf((String) roomFlagMap.get("roomSecondParam")) == 1);
                    room.sortAnchorList();
                    if (mainDialogFragment != null) {
                        mainDialogFragment.dispatchToTopLayer(TopLayerFragment.MSG_ANCHOR_LIST_CHANGED, null);
                    }
                }
                break;
            }
            case 20031: { // watched anchor leaving state
                Map roomFlagMap = (Map) messageEvent.getMsgContent();
                String timeNum = (String) roomFlagMap.get("roomSecondParam");
                // Applies only to the watched anchor: 1 shows the leaving message, and any other
                // value hides the loading view.
                if (Integer.valueOf((String) roomFlagMap.get("roomFirstParam")) == room.getWatchAnchorId()) {
                    if (videoFragment != null) {
                        if (Integer.valueOf(timeNum) == 1) {
                            videoFragment.showLoading(getResources().getString(R.string.anchor_leaving));
                        } else {
                            videoFragment.hideLoading();
                        }
                    }
                }
                break;
            }
            case 20032:
            case 20033: { // anchor cash / baby count
                Map roomFlagMap = (Map) messageEvent.getMsgContent();
                String userID = (String) roomFlagMap.get("roomFirstParam");
                // 20032 sets the cash count as a long and 20033 the baby count as an int, both
                // from roomSecondParam. The dialog hears about it only for the watched anchor.
                int useridInt = Integer.valueOf(userID);
                RoomUser roomUser = room.getAnchorWithId(useridInt);
                if (roomUser != null) {
                    if (messageEvent.getMsgType() == 20032) {
                        roomUser.setCashCount(Long.valueOf((String) roomFlagMap.get("roomSecondParam")));
                    } else {
                        roomUser.setBabyCount(Integer.valueOf((String) roomFlagMap.get("roomSecondParam")));
                    }
                    if (useridInt == room.getWatchAnchorId()) {
                        if (mainDialogFragment != null) {
                            mainDialogFragment.dispatchToTopLayer(TopLayerFragment.MSG_CASH_CHANGED, roomUser);
                        }
                    }
                }
                break;
            }
            case 20035: { // someone followed the current user
                Map roomFlagMap = (Map) messageEvent.getMsgContent();
                String toId = (String) roomFlagMap.get("roomSecondParam");
                int id = Integer.valueOf(toId);
                // Acts only when the followed user is this one and the follower is indexed, adding
                // a type 280 chat.
                if (id == user.getIdx()) {
                    String userIdString = (String) roomFlagMap.get("roomFirstParam");
                    int userID = Integer.valueOf(userIdString);
                    RoomUser roomUser = room.getUserIndexMap().get(userID + "");
                    if (roomUser != null) {
                        Chat attentionChat = new Chat(280);
                        attentionChat.setFromUserIdx(userID);
                        attentionChat.setFromUserName(roomUser.getNickname());
                        attentionChat.setFromLevel(roomUser.getLevel());
                        attentionChat.setFromGrandLevel(roomUser.getGrandLevel());
                        attentionChat.setContent(getResources().getString(R.string.attention_you));
                        attentionChat.setToUserIdx(id);
                        room.addChat(this, attentionChat);
                        if (mainDialogFragment != null) {
                            mainDialogFragment.dispatchToTopLayer(TopLayerFragment.MSG_CHAT_RECEIVED, null);
                        }
                    }
                }
                break;
            }

            case 20037: { // public mic changed
                String userIDX = (String) messageEvent.getMsgContent();
                RoomUser roomUser = room.getAnchorWithId(Integer.valueOf(userIDX));
                // Ignored when the anchor is unknown or already the public anchor. Otherwise the
                // old public anchor loses its flag and the new one gains it. The dialog shows the
                // new one unless it is the watched anchor, in which case the public view is
                // hidden.
                if (roomUser != null && (room.getPublicAnchor() == null || roomUser.getIdx() != room.getPublicAnchor().getIdx())) {
                    roomUser.setPublicMic(true);
                    if (room.getPublicAnchor() != null) {
                        room.getPublicAnchor().setPublicMic(false);
                    }
                    if (roomUser.getIdx() != room.getWatchAnchorId()) {
                        if (mainDialogFragment != null) {
                            mainDialogFragment.showPublicAnchor(roomUser);
                        }
                    } else {
                        if (mainDialogFragment != null) {
                            mainDialogFragment.hidePublicAnchor(false);
                        }
                    }
                    room.setPublicAnchor(roomUser);
                    room.sortAnchorList();
                    if (mainDialogFragment != null) {
                        mainDialogFragment.dispatchToTopLayer(TopLayerFragment.MSG_ANCHOR_LIST_CHANGED, null);
                    }
                }
                break;
            }
            case 20038: { // user entered the room
                final UserEnterInfo enterInfo = (UserEnterInfo) messageEvent.getMsgContent();
                RoomUser roomUser = room.getUserIndexMap().get(enterInfo.getUserIdx() + "");
                if (roomUser != null) {
                    // The saved 20049 parameters are used by the first indexed entering user. The
                    // image URL is applied only if roomFirstParam matches that user, and the
                    // parameters are cleared either way.
                    if (pushParams != null) {
                        if (Integer.valueOf(pushParams.get("roomFirstParam")) == roomUser.getIdx()) {
                            enterInfo.setImgUrl(pushParams.get("roomSecondParam"));
                        }
                        pushParams = null;
                    }

                    // The negated test picks the plain path. The VIP path is taken with a
                    // non-empty image URL, with level 30 or more, or with idx below 10000, and
                    // levels 130 and 36 are left out of the last two tests. Examples: level 31
                    // with no image is VIP, level 36 with idx 50000 is plain, and idx 9999 at
                    // level 5 is VIP.
                    if (!((enterInfo.getImgUrl() != null && enterInfo.getImgUrl().length() > 0)
                            || (roomUser.getLevel() >= 30 && roomUser.getLevel() != 130 && roomUser.getLevel() != 36) || (roomUser.getIdx() < 10000 && roomUser.getLevel() != 130 && roomUser.getLevel() != 36))) {

                        // No line is added when nextAnchorId is this user. A trailing type 275
                        // chat, such as an earlier entry or a boost line, is replaced, so
                        // consecutive entries show as one line.
                        if (enterInfo.getNextAnchorId() != user.getIdx()) {
                            Chat enterChat = new Chat(275);
                            enterChat.setContent(getResources().getString(R.string.user_enter));
                            enterChat.setFromUserIdx(roomUser.getIdx());
                            enterChat.setFromUserName(roomUser.getNickname());
                            enterChat.setFromLevel(roomUser.getLevel());
                            enterChat.setFromGrandLevel(roomUser.getGrandLevel());
                            if (room.getPublicChatList().size() > 0) {
                                Chat lastChat = room.getPublicChatList().get(room.getPublicChatList().size() - 1);
                                if (lastChat.getType() == 275) {
                                    room.getPublicChatList().remove(lastChat);
                                }
                            }
                            room.addChat(this, enterChat);
                            if (mainDialogFragment != null) {
                                mainDialogFragment.dispatchToTopLayer(TopLayerFragment.MSG_CHAT_RECEIVED, null);
                            }
                        }
                    } else {
                        roomUser.setEnterInfo(enterInfo);
                        room.addVipUser(roomUser);
                        if (mainDialogFragment != null) {
                            mainDialogFragment.dispatchToTopLayer(TopLayerFragment.MSG_VIP_REFRESH, null);
                        }
                    }
                }
                break;
            }
            case 20039: { // barrage
                Barrage barrage = (Barrage) messageEvent.getMsgContent();

                RoomUser roomUser = room.getUserIndexMap().get(barrage.getFromIdx() + "");

                RoomUser anchor = room.getUserIndexMap().get(barrage.getToIdx() + "");
                // A barrage is accepted when the sender is indexed or it is full-server, and
                // sender and recipient data are filled in when known. Every accepted barrage goes
                // to the barrage list. Types 5 and 6 and full-server ones are not copied into
                // chat, but the chat refresh is sent regardless.
                if (roomUser != null || barrage.isFullServer()) {
                    if (roomUser != null) {
                        barrage.setFromLevel(roomUser.getLevel());
                        barrage.setFromName(roomUser.getNickname());
                        barrage.setFromGrandLevel(roomUser.getGrandLevel());
                        barrage.setFromHead(roomUser.getPhoto());
                        if (anchor != null) {
                            barrage.setToName(anchor.getNickname());
                        }
                    }

                    room.addBarrage(barrage);

                    if (barrage.getType() != 5 && barrage.getType() != 6 && !barrage.isFullServer()) {
                        // 将弹幕加入到聊天列表
                        Chat danmakuChat = new Chat();
                        danmakuChat.setContent(barrage.getContent());
                        danmakuChat.setFromUserIdx(barrage.getFromIdx());
                        danmakuChat.setFromGrandLevel(barrage.getFromGrandLevel());
                        if (roomUser != null) {
                            // 设置弹幕的用户名 等级和grandLevel
                            danmakuChat.setFromUserName(roomUser.getNickname());
                            danmakuChat.setFromLevel(roomUser.getLevel());
                            danmakuChat.setFromGrandLevel(roomUser.getGrandLevel());
                        }
                        room.addChat(this, danmakuChat);
                    }
                    if (mainDialogFragment != null) {
                        mainDialogFragment.dispatchToTopLayer(TopLayerFragment.MSG_CHAT_RECEIVED, null);
                    }
                }
                break;
            }
            case 20040: { // red packet
                EventRedPacket redPacketEvent = (EventRedPacket) messageEvent.getMsgContent();
                // Queued in the model; showNextRedPacket shows it now only if no packet dialog is
                // open and the activity is not stopped.
                room.addRedPacket(redPacketEvent);
                showNextRedPacket();
                break;
            }
            case 20043: {
                Gift gift = (Gift) messageEvent.getMsgContent();
                // Unlike 20009, the gift is added even when its id is missing from the config,
                // just without a name.
                Gift originalGift = GiftConfigManager.getInstance(this).getGiftById(gift.getGiftId());
                if (originalGift != null) {
                    gift.setName(originalGift.getName());
                }
                room.addGift(gift);
                break;
            }
            case 20045: {
                String userIDX = (String) messageEvent.getMsgContent();
                RoomUser roomUser = room.getAnchorWithId(Integer.valueOf(userIDX));
                // Only an online anchor is passed to removeMicUser.
                if (roomUser != null && roomUser.getOnline() != 0 && mainDialogFragment != null) {
                    mainDialogFragment.removeMicUser(roomUser);
                }
                break;
            }
            case 20047: { // experience update
                ExperienceInfo experienceInfo = (ExperienceInfo) messageEvent.getMsgContent();
                RoomUser originalUser = room.getUserIndexMap().get(experienceInfo.getUserIdx() + "");

                if (originalUser != null) {
                    // Only the grade level is stored on the user. For this user, the current and
                    // next experience values are also posted as EventExInfo.
                    originalUser.setGrandLevel(experienceInfo.getGradeLevel());
                    if (user.getIdx() == originalUser.getIdx()) {
                        EventExInfo eventEx = new EventExInfo();
                        eventEx.setGradeLevel(originalUser.getGrandLevel());
                        eventEx.setCurExp(experienceInfo.getCurExp());
                        eventEx.setNextExp(experienceInfo.getNextExp());
                        EventBus.getDefault().post(eventEx);
                    }
                }
                break;
            }
            case 20048: {
                final RoomWeb roomWeb = (RoomWeb) messageEvent.getMsgContent();
                if (mainDialogFragment != null) {
                    mainDialogFragment.dispatchToTopLayer(TopLayerFragment.MSG_ROOM_WEB, roomWeb);
                }
                break;
            }
            case 20049: // entry image for the next entering user
                pushParams = (Map<String, String>) messageEvent.getMsgContent();
                break;
            case 20078: {
                GiftRain giftRain = (GiftRain) messageEvent.getMsgContent();
                room.addGiftRain(giftRain);
                break;
            }
            case 20052: { // room shared
                Map roomFlagMap = (Map) messageEvent.getMsgContent();
                int senderIdx = Integer.valueOf((String) roomFlagMap.get("roomFirstParam"));
                int recvIdx = Integer.valueOf((String) roomFlagMap.get("roomSecondParam"));

                // Acts only when this user is the sender and both users are indexed. The chat line
                // is attributed to the receiver and addressed to the sender, with the sender's
                // nickname after "@".
                if (senderIdx == UserManager.getInstance().getUser().getIdx()) {
                    RoomUser toS = room.getUserIndexMap().get(String.valueOf(senderIdx));
                    RoomUser toRecv = room.getUserIndexMap().get(String.valueOf(recvIdx));

                    if (toS != null && toRecv != null) {
                        Chat shareChat = new Chat();
                        shareChat.setFromUserIdx(recvIdx);
                        shareChat.setFromUserName(toRecv.getNickname());
                        shareChat.setFromLevel(toRecv.getLevel());
                        shareChat.setFromGrandLevel(toRecv.getGrandLevel());
                        shareChat.setToUserIdx(senderIdx);
                        shareChat.setContent("@" + toS.getNickname() + getString(R.string.live_share_you));
                        room.addChat(this, shareChat);
                        if (mainDialogFragment != null) {
                            mainDialogFragment.dispatchToTopLayer(TopLayerFragment.MSG_CHAT_RECEIVED, null);
                        }
                    }
                }
                break;
            }
            case 20053: { // boost
                Boost boost = (Boost) messageEvent.getMsgContent();
                RoomUser user1 = room.getUserIndexMap().get(String.valueOf(boost.getUserIdx()));
                if (user1 != null) {
                    Chat boostChat = new Chat(275);
                    boostChat.setFromUserIdx(user1.getUserIdx());
                    boostChat.setFromUserName(user1.getNickname());
                    boostChat.setFromLevel(user1.getLevel());
                    boostChat.setFromGrandLevel(user1.getGrandLevel());
                    boostChat.setToUserIdx(boost.getAnchorIdx());
                    // Builds a type 275 line; a shareUserIdx of -1 picks the plain text, and
                    // otherwise the sharer's nickname is formatted into the other string.
                    if (boost.getShareUserIdx() == -1) {
                        boostChat.setContent(getString(R.string.live_enter_for_you));
                    } else {
                        boostChat.setContent(String.format(getString(R.string.from_share_to_room_boost), boost.getShareNickName()));
                    }
                    room.addChat(this, boostChat);
                    if (mainDialogFragment != null) {
                        mainDialogFragment.dispatchToTopLayer(TopLayerFragment.MSG_CHAT_RECEIVED, null);
                    }
                }
                break;
            }
            case 20079:
                if (mainDialogFragment != null) {
                    mainDialogFragment.dispatchToTopLayer(23, messageEvent.getMsgContent());
                }
                break;
            case 30000:
                if (mainDialogFragment != null) {
                    mainDialogFragment.dispatchToTopLayer(TopLayerFragment.MSG_SHARE_REFRESH, null);
                }
                break;
            case 30001:
                // 红包排行榜
                showRedPacketRank((RedPacketRanks) messageEvent.getMsgContent());
                break;
            case 40000:
                // Skipped while switchingRoom is true, so these pushes are dropped during a room
                // switch.
                if (mainDialogFragment != null && !switchingRoom) {
                    mainDialogFragment.dispatchToTopLayer(16, messageEvent.getMsgContent());
                }
                break;
            case 40001:
                if (mainDialogFragment != null && !switchingRoom) {
                    mainDialogFragment.dispatchToTopLayer(17, messageEvent.getMsgContent());
                }
                break;
            case 40002:
                if (mainDialogFragment != null && !switchingRoom) {
                    mainDialogFragment.dispatchToTopLayer(18, messageEvent.getMsgContent());
                }
                break;
            case 40003: //烟花推送统一处理
                // Shows the firework view, plays its frame animation and sends code 19 to the top
                // layer at once. Of the two runnables given to FrameAnimator.play, the first plays
                // the sound and sends code 20, and the second stops the sound, hides the view and
                // sends code 21. Both re-check mainDialogFragment, which may have been cleared by
                // then.
                if (mainDialogFragment != null && !switchingRoom) {
                    final Object content = messageEvent.getMsgContent();
                    final ImageView fireworkView = (ImageView) findViewById(R.id.iv_firework_effect);
                    fireworkView.setVisibility(View.VISIBLE);
                    FrameAnimator.play(R.drawable.bg_firework_effect, fireworkView, new Runnable() {
                        @Override
                        public void run() {
                            if (mainDialogFragment != null) {
                                SoundPlayer.play(RoomActivity.this, R.raw.yanhua);
                                mainDialogFragment.dispatchToTopLayer(20, content);
                            }
                        }
                    }, new Runnable() {
                        @Override
                        public void run() {
                            SoundPlayer.stop();
                            fireworkView.setVisibility(View.GONE);
                            if (mainDialogFragment != null) {
                                mainDialogFragment.dispatchToTopLayer(21, null);
                            }
                        }
                    });
                    mainDialogFragment.dispatchToTopLayer(19, content);
                }
                break;
            case 40010:
                if (mainDialogFragment != null) {
                    mainDialogFragment.dispatchToTopLayer(24, messageEvent.getMsgContent());
                }
                break;
            case 40011:
                if (mainDialogFragment != null && room != null) {
                    // Asks the dialog to refresh with the current watched anchor id.
                    mainDialogFragment.refreshWatchAnchor(room.getWatchAnchorId());
                }
                break;
            default:
                break;
        }
    }

    /**
     * Stops any firework animation and sound and clears the view's drawable. It is called on room
     * switch, on the end screen and on destroy, and the layout must contain iv_firework_effect.
     */
    private void releaseEffects() {
        FrameAnimator.cancel();
        SoundPlayer.stop();
        ImageView fireworkView = (ImageView) findViewById(R.id.iv_firework_effect);
        fireworkView.setImageDrawable(null);
        fireworkView.setVisibility(View.GONE);
    }

    /**
     * Main-thread subscriber that feeds every room message into roomMessageReceived, so the
     * dispatch code runs on the UI thread through this path.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventRoomMessage messageEvent) {
        roomMessageReceived(messageEvent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes 10102 to 10104 with data go to Tencent's result handling with a "qq_zone"
        // or "qq_session" listener. 10102 passes both checks. super is called last.
        if ((requestCode == 10104 || requestCode == 10102) && data != null) {
            Tencent.onActivityResultData(requestCode, resultCode, data, new ShareListener("qq_zone"));
        }
        if ((requestCode == 10103 || requestCode == 10102) && data != null) {
            Tencent.onActivityResultData(requestCode, resultCode, data, new ShareListener("qq_session"));
        }

        // returning from the permission settings screen
        if (requestCode == 16061) {
            // All three permissions must now be held to continue into onCameraReady; otherwise a
            // toast shows and the activity finishes.
            if (PermissionHelper.hasPermissions(this,
                    Manifest.permission.CAMERA,
                    Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.ACCESS_FINE_LOCATION)) {
                onCameraReady();
            } else {
                Toast.makeText(this, R.string.setting_permission_fail, Toast.LENGTH_SHORT).show();
                finish();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * A successful share is reported to the socket for the watched anchor and to PromoApi.
     * Anything else, including a null event, clears shareCallbackPending, so the next onResume
     * does not restore the main dialog.
     */
    @Subscribe
    public void onEvent(EventShare shareEvent) {
        User user = UserManager.getInstance().getUser();
        if (user != null && room != null && shareEvent != null && shareEvent.isSuccess()) {
            BaseSocket.getInstance().shareLiveSuccess(room.getWatchAnchorId());
            PromoApi.sendShareRecord(this, user.getIdx(), room.getFollow().getRoomId(), room.getFollow().getUserIdx(), shareEvent.getResult(), shareEvent.getType());
        } else {
            shareCallbackPending = false;
        }
    }

    /**
     * Invites the given user onto the mic with a freshly signed liveToken. The second argument is
     * 1 when the room has no public anchor and 0 when it has one.
     */
    public void inviteAnchorUp(RoomUser roomUser) {
        int onlyAudio = room.getPublicAnchor() == null ? 1 : 0;
        liveToken = SignUtil.sign(UserManager.getInstance().getUser().getIdx() + "" + System.currentTimeMillis());
        BaseSocket.getInstance().inviteUpPhone(roomUser.getIdx(), onlyAudio, UserManager.getInstance().getUser().getLiveId(), liveToken.getBytes());
    }

    /**
     * Shows at most one packet dialog at a time and nothing while stopped. When the next packet's
     * sender is not indexed, the method calls itself to try the packet that getNextRedPacket
     * returns next. It stops when that returns null or a known sender is found. The dialog gets
     * the sender idx, nickname, photo and packet index.
     */
    private void showNextRedPacket() {
        if (redPacketDialogFragment == null && !stopped) {
            EventRedPacket redPacket = room.getNextRedPacket();
            if (redPacket != null) {
                if (mainDialogFragment != null) {
                    mainDialogFragment.refreshTopLayer();
                }
                RoomUser roomUser = room.getUserIndexMap().get(String.valueOf(redPacket.getIdx()));
                if (roomUser != null) {
                    String nickname = roomUser.getNickname();
                    String photo = roomUser.getPhoto();
                    redPacketDialogFragment = new RedPacketDialogFragment();
                    redPacketDialogFragment.setPacketListener(this);
                    Bundle bundle = new Bundle();
                    bundle.putInt("idx", redPacket.getIdx());
                    bundle.putString("nickname", nickname);
                    bundle.putString("photo", photo);
                    bundle.putInt("red_packet_index", redPacket.getIndex());
                    redPacketDialogFragment.setArguments(bundle);
                    redPacketDialogFragment.show(getSupportFragmentManager(), "RedPacketDialogFragment");
                } else {
                    showNextRedPacket();
                }
            }
        }
    }

    /**
     * Posts a type 281 chat with the packet index when the sender is indexed, closes the current
     * packet dialog and moves on to the next queued packet. The activity is set as the packet
     * listener of each RedPacketDialogFragment.
     */
    @Override
    public void onSizeChanged(int userIdx, int index) {
        RoomUser roomUser = room.getUserIndexMap().get(String.valueOf(userIdx));
        if (roomUser != null) {
            Chat redPacketChat = new Chat(281);
            redPacketChat.setFromUserIdx(userIdx);
            redPacketChat.setRedPacketIndex(index);
            redPacketChat.setContent(getString(R.string.packet_message, roomUser.getNickname()));
            room.addChat(this, redPacketChat);
            if (mainDialogFragment != null) {
                mainDialogFragment.dispatchToTopLayer(TopLayerFragment.MSG_CHAT_RECEIVED, null);
            }
        }
        if (redPacketDialogFragment != null) {
            redPacketDialogFragment.dismissAllowingStateLoss();
            redPacketDialogFragment = null;
        }
        showNextRedPacket();
    }

    /**
     * Sorts the ranks in their natural order and maps the packet index back to its sender through
     * the room. The rank dialog is built only when the sender is indexed and no rank dialog is
     * showing, so ranks arriving while one is open are dropped. Ranks for users not in the room
     * get an empty photo.
     */
    private void showRedPacketRank(RedPacketRanks rankInfos) {
        int packetIndex = rankInfos.getIndex();
        int ownCash = rankInfos.getOwnCash();
        List<RedPacketRank> rankList = rankInfos.getRanks();
        Collections.sort(rankList);
        int userIdx = room.getUserIdxFromPacketIndex(packetIndex);
        RoomUser roomUser = room.getUserIndexMap().get(String.valueOf(userIdx));
        if (roomUser != null) {
            String nickname = roomUser.getNickname();
            String photo = roomUser.getPhoto();
            if (redPacketRankDialogFragment == null || redPacketRankDialogFragment.getDialog() == null || !redPacketRankDialogFragment.getDialog().isShowing()) {
                redPacketRankDialogFragment = new RedPacketRankDialogFragment();
                Bundle bundle = new Bundle();
                bundle.putString("nickname", nickname);
                bundle.putString("photo", photo);
                bundle.putInt("red_packet_own_cash", ownCash);
                bundle.putInt("red_packet_index", packetIndex);
                for (RedPacketRank rank : rankList) {
                    RoomUser tempUser = room.getUserIndexMap().get(String.valueOf(rank.getUserIdx()));
                    if (tempUser != null) {
                        rank.setPhoto(tempUser.getPhoto());
                    } else {
                        rank.setPhoto("");
                    }
                }
                ArrayList<RedPacketRank> rank_info = new ArrayList<>();
                rank_info.addAll(rankList);
                bundle.putParcelableArrayList("red_packet_rank_list", rank_info);
                redPacketRankDialogFragment.setArguments(bundle);
                redPacketRankDialogFragment.show(getSupportFragmentManager(), "RedPacketRankDialogFragment");
            }
        }
    }

    /**
     * Not a pure query: it calls startPlaying with liveUrl and returns that result, or false when
     * no LiveFragment exists.
     */
    public boolean isPlayingAnchor() {
        return liveFragment != null && liveFragment.startPlaying(liveUrl);
    }

    /**
     * Item 0 continues into the live UI; any other id fetches share data for the room and opens
     * the share screen of that type. Unchecking first sets the cached coordinates to 0, so a
     * position sent later is 0, 0.
     */
    @Override
    public void onItemChecked(int id, boolean isChecked) {
        if (!isChecked && userPositionHolder != null) {
            userPositionHolder.setLatitude(0.0);
            userPositionHolder.setLongitude(0);
        }

        if (id == 0) {
            restoreMainDialog();
        } else {
            Map<String, String> params = new HashMap<>();
            params.put("idx", String.valueOf(room.getFollow().getRoomId()));
            params.put("useridx", String.valueOf(UserManager.getInstance().getUser().getIdx()));
            final int shareType = id;
            ApiService.getInstance().postForm(params, "/share/index", new ParsedCallback<Response>(new JsonResponseParser()) {
                @Override
                public void onSuccess(Response response) {
                    // Code 100 marks the share as pending, so onResume restores the dialog on
                    // return; any other code shows the network error toast and restores it at
                    // once.
                    if (response.getCode() == 100) {
                        shareCallbackPending = true;
                        Share share = GsonUtils.fromJson2(response.getData(), Share.class);
                        openShare(shareType, share);
                    } else {
                        Toast.makeText(RoomActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
                        restoreMainDialog();
                    }
                }
            });
        }
    }

    /**
     * Closes LiveDialogFragment. Only when a LiveFragment exists does it stop its playback, sign a
     * new liveToken and liveUrl, and bring back the Cocos2d fragment and main dialog. For a
     * watcher who switched to broadcasting, the watched id and the Follow's name, pictures and idx
     * become the current user's. The room and server ids stay those of the joined room.
     */
    private void restoreMainDialog() {
        if (liveDialogFragment != null) {
            liveDialogFragment.dismissAllowingStateLoss();
            liveDialogFragment = null;
        }

        if (liveFragment != null) {
            liveFragment.stopPlayback();
            prepareLiveUrl();

            if (switchedToLive) {
                User user = UserManager.getInstance().getUser();
                room.setWatchAnchorId(user.getIdx());
                Follow follow = room.getFollow();
                follow.setAnchorName(user.getNickname());
                follow.setBigPic(user.getPhoto());
                follow.setSmallPic(user.getPhoto());
                follow.setUserIdx(user.getIdx());
            }

            addCocos2dFragment();
            showMainDialog();
        }
    }

    /**
     * Appends the share type label and the current time in whole seconds; integer division drops
     * the millis, so 1,700,000,123,456 ms gives sharetime=1700000123.
     */
    private String buildShareUrl(String url, String share_link_qq) {
        return url + "&sharetype=" + share_link_qq + "&sharetime=" + DateUtils.toMillis(new Date(System.currentTimeMillis())) / 1000;
    }

    /**
     * Builds the room share link from the room id, this user's idx (used for both user fields) and
     * the server id, then routes by type. Types 1 and 2 go to WeChatShare with 0 or 1 as its first
     * argument. Type 3 starts the FacebookShare activity with the link and the share's title,
     * description and photo. Other types open nothing, though shareCallbackPending stays set.
     */
    private void openShare(int shareType, Share share) {
        int RoomIdx = room.getFollow().getRoomId();
        User user = UserManager.getInstance().getUser();
        int userIdx = user.getIdx();
        String photo = share.getPhoto();
        String userName = share.getUser();
        String desc = share.getDesc();
        int serverId = room.getFollow().getServerId();
        String shareUrl = "https://stream.example/share/play?Idx=" + RoomIdx + "&UserIdx=" + userIdx + "&shareuseridx=" + userIdx + "&serverid=" + serverId;
        if (shareType == 1 || shareType == 2) {
            WeChatShare wechatShare = new WeChatShare(this, buildShareUrl(shareUrl, getResources().getString(R.string.share_wx)), userName, desc, photo);
            wechatShare.shareToWeChat(shareType - 1, 1);
        } else if (shareType == 3) {
            Intent intent = new Intent(RoomActivity.this, FacebookShare.class);
            intent.putExtra("type", 1);
            String url = buildShareUrl(shareUrl, getResources().getString(R.string.share_fb));
            intent.putExtra("share_url", url);
            intent.putExtra("desc", desc);
            intent.putExtra("title", userName);
            intent.putExtra("photo", photo);
            startActivity(intent);
        }
    }

    @Override
    public void onBegin() {
    }

    /**
     * Closes the activity directly, without the socket exit and time report that exitRoom
     * performs.
     */
    @Override
    public void onEnd() {
        finish();
    }

    /**
     * Action 272 pauses, 273 resumes and 274 calls onVisible on LiveFragment; the field is used
     * without a null check, so a LiveFragment must exist.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventLive event) {
        switch (event.getAction()) {
            case 272:
                liveFragment.pausePlayback();
                break;
            case 273:
                liveFragment.resumePlayback();
                break;
            case 274:
                liveFragment.onVisible();
                break;
            default:
                break;
        }
    }

    /**
     * Forwards the system result to PermissionHelper with this activity as the target.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionHelper.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> list) {
        if (requestCode == 103) {
            onCameraReady();
        }
    }

    /**
     * Shows a settings dialog naming the required permissions. Its click listener finishes the
     * activity for request 103 and shows a no-permission toast. A return from the settings screen
     * is handled under code 16061 in onActivityResult.
     */
    @Override
    public void onPermissionsDenied(final int requestCode, List<String> permissions) {
        PermissionHelper.showSettingsDialog(this, getString(R.string.live_permission_explanation),
                R.string.setting, R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (requestCode == 103) {
                            finish();
                        }
                        Toast.makeText(RoomActivity.this, R.string.no_permission, Toast.LENGTH_SHORT).show();
                    }
                }, permissions);
    }

    /**
     * Reached from a grant, or from a return from settings with all three permissions. The last
     * known location may be null, which the code using userPositionHolder checks for.
     */
    private void onCameraReady() {
        permissionGranted = true;
        LocationHelper.startLocation(this);
        userPositionHolder = LocationHelper.getLastLocation();
        showLiveFragment();
    }
}
