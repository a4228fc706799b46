/*
 * Lets the signed-in user enter their own live room, enter a room they manage, open manager
 * settings, or send a dismiss-manager request for the managed room. initView binds the views and
 * click handlers, then loadRoomInfo asks the server which rooms apply. It toggles the own-room and
 * managed-room sections and stores the managed room's ids, nickname and photo in fields. onClick
 * and enterManageRoom read those fields, so the managed-room actions do nothing until that request
 * has filled them. The dismiss request goes out over the socket, and its result returns as an
 * EventDismiss, received only while registered between onResume and onStop.
 */
package com.zalveren.miaolive.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.GsonBuilder;
import com.zalveren.miaolive.manager.UserManager;
import com.zalveren.miaolive.model.Follow;
import com.zalveren.miaolive.model.LiveRoomManage;
import com.zalveren.miaolive.model.Online;
import com.zalveren.miaolive.model.Response;
import com.zalveren.miaolive.model.event.EventDismiss;
import com.zalveren.miaolive.net.ApiService;
import com.zalveren.miaolive.net.BaseSocket;
import com.zalveren.miaolive.net.JsonResponseParser;
import com.zalveren.miaolive.net.ParsedCallback;
import com.zalveren.miaolive.util.GsonUtils;
import com.zalveren.miaolivezhibo.R;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LiveRoomManagerActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout noResultLayout;
    private LinearLayout allRoomLayout;
    private LinearLayout myRoomLayout;
    private LinearLayout myRoomManagerLayout;
    private SimpleDraweeView userHeadRoom;
    private SimpleDraweeView userHeadManager;
    private TextView whoseRoom;
    private TextView whoseRoomManager;
    /**
     * Both ids stay 0 until loadRoomInfo finds a managed room; onClick treats 0 as nothing loaded.
     */
    private int manageRoomId;
    private int manageUserIdx;
    /**
     * Nickname and photo of the managed room, kept so enterManageRoom can fill the Follow it
     * passes to RoomActivity.
     */
    private String manageNickname;
    private String managePhoto;


    @Override
    public String getPageTitle() {
        return getString(R.string.live_room_manager);
    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_live_room_manager);

        noResultLayout = (LinearLayout) findViewById(R.id.no_result_layout);
        allRoomLayout = (LinearLayout) findViewById(R.id.all_room_layout);
        myRoomLayout = (LinearLayout) findViewById(R.id.my_room_layout);
        myRoomManagerLayout = (LinearLayout) findViewById(R.id.my_room_manager_layout);
        userHeadRoom = (SimpleDraweeView) findViewById(R.id.user_head_room);
        userHeadManager = (SimpleDraweeView) findViewById(R.id.user_head_manager);
        whoseRoom = (TextView) findViewById(R.id.whose_room);
        whoseRoomManager = (TextView) findViewById(R.id.whose_room_manager);


        Button myRoom = (Button) findViewById(R.id.enter_my_room);
        Button manager = (Button) findViewById(R.id.enter_my_room_manager);
        Button setManager = (Button) findViewById(R.id.setting_manager);
        Button fuckYou = (Button) findViewById(R.id.fuck_you);
        myRoom.setOnClickListener(this);
        manager.setOnClickListener(this);
        setManager.setOnClickListener(this);
        fuckYou.setOnClickListener(this);

        loadRoomInfo();
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume can run many times for one instance, and EventBus throws if the same subscriber
        // is registered twice, so registration is checked first.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    private void loadRoomInfo() {
        Map<String, String> params = new HashMap<>();
        // The request is keyed by the logged-in user's index; the server answers with that user's
        // own room and managed room.
        params.put("useridx", String.valueOf(UserManager.getInstance().getUser().getIdx()));
        ApiService.getInstance().postForm(params, "/Room/GetMyLiveRoom", new ParsedCallback<Response>(new JsonResponseParser()) {
            @Override
            public void onSuccess(Response response) {
                // Only code 100 is handled; any other code leaves the sections as the layout
                // inflated them.
                if (response.getCode() == 100) {
                    LiveRoomManage liveRoomManage = new GsonBuilder().serializeNulls().create().fromJson(response.getData(), LiveRoomManage.class);

                    // Four cases by which of myRoom and myManageRoom are present: own room only,
                    // managed room only, both, or neither.
                    if (liveRoomManage.getMyManageRoom() == null && liveRoomManage.getMyRoom() != null) {
                        noResultLayout.setVisibility(View.GONE);
                        allRoomLayout.setVisibility(View.VISIBLE);
                        myRoomManagerLayout.setVisibility(View.GONE);
                        myRoomLayout.setVisibility(View.VISIBLE);
                        setWhoseRoomText(whoseRoom, liveRoomManage.getMyRoom().getNickname());
                        setHeadImage(userHeadRoom, liveRoomManage.getMyRoom().getPhoto());
                    } else if (liveRoomManage.getMyManageRoom() != null && liveRoomManage.getMyRoom() == null) {
                        noResultLayout.setVisibility(View.GONE);
                        allRoomLayout.setVisibility(View.VISIBLE);
                        myRoomManagerLayout.setVisibility(View.VISIBLE);
                        myRoomLayout.setVisibility(View.GONE);
                        setWhoseRoomText(whoseRoomManager, liveRoomManage.getMyManageRoom().getNickname());
                        setHeadImage(userHeadManager, liveRoomManage.getMyManageRoom().getPhoto());
                        // Stored for onClick and enterManageRoom; without these assignments the
                        // managed-room buttons stay inert.
                        manageRoomId = liveRoomManage.getMyManageRoom().getRoomId();
                        manageUserIdx = liveRoomManage.getMyManageRoom().getUserIdx();
                        manageNickname = liveRoomManage.getMyManageRoom().getNickname();
                        managePhoto = liveRoomManage.getMyManageRoom().getPhoto();

                    } else if (liveRoomManage.getMyManageRoom() != null) {
                        noResultLayout.setVisibility(View.GONE);
                        allRoomLayout.setVisibility(View.VISIBLE);
                        myRoomManagerLayout.setVisibility(View.VISIBLE);
                        myRoomLayout.setVisibility(View.VISIBLE);
                        setWhoseRoomText(whoseRoom, liveRoomManage.getMyRoom().getNickname());
                        setHeadImage(userHeadRoom, liveRoomManage.getMyRoom().getPhoto());
                        setWhoseRoomText(whoseRoomManager, liveRoomManage.getMyManageRoom().getNickname());
                        setHeadImage(userHeadManager, liveRoomManage.getMyManageRoom().getPhoto());
                        manageRoomId = liveRoomManage.getMyManageRoom().getRoomId();
                        manageUserIdx = liveRoomManage.getMyManageRoom().getUserIdx();
                        manageNickname = liveRoomManage.getMyManageRoom().getNickname();
                        managePhoto = liveRoomManage.getMyManageRoom().getPhoto();
                    } else {
                        noResultLayout.setVisibility(View.VISIBLE);
                        allRoomLayout.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    private void setWhoseRoomText(TextView textView, String nickname) {
        // Colors the formatted whose_room string in two parts: every character but the last four
        // in black, the last four in the black_60 color. Example: a 10-character result gets black
        // over 0 to 6 and gray over 6 to 10.
        String text = getString(R.string.whose_room, nickname);

        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        ForegroundColorSpan blackSpan = new ForegroundColorSpan(Color.BLACK);
        builder.setSpan(blackSpan, 0, text.length() - 4, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        ForegroundColorSpan graySpan = new ForegroundColorSpan(getResources().getColor(R.color.black_60));
        builder.setSpan(graySpan, text.length() - 4, text.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        textView.setText(builder);
    }

    private void setHeadImage(SimpleDraweeView draweeView, String url) {
        // "".equals(url) is false for null rather than throwing, so the null check after it still
        // runs. A non-empty url gets a Fresco controller with autoplay, so animated images play.
        if ("".equals(url) || url == null) {
            // default head image resource
            draweeView.setImageURI(Uri.parse("res://" + this.getPackageName() + "/2130837738"));
        } else {
            draweeView.setController(
                    Fresco.newDraweeControllerBuilder()
                            .setUri(url)
                            .setAutoPlayAnimations(true)
                            .build());
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.enter_my_room:
                // Without an enter_room extra RoomActivity opens the user's own room to go live.
                startActivity(new Intent(this, RoomActivity.class));
                break;
            case R.id.enter_my_room_manager:
                // 0 means loadRoomInfo has not stored a managed room, so the tap is ignored.
                if (manageUserIdx != 0)
                    enterManageRoom();
                break;
            case R.id.setting_manager:
                startActivity(new Intent(this, SettingManagerActivity.class));
                break;
            case R.id.fuck_you:
                // Only sends the request; the outcome arrives later in onEvent, not here.
                if (manageUserIdx != 0 && manageRoomId != 0)
                    BaseSocket.getInstance().dismissManager(manageUserIdx, manageRoomId);
                break;
            default:
                break;
        }
    }

    /**
     * Looks up where the managed room's anchor is live and watches that room.
     */
    private void enterManageRoom() {
        // The anchor is looked up by manageUserIdx, which onClick has already checked is non-zero.
        Map<String, String> params = new HashMap<>();
        params.put("useridx", String.valueOf(manageUserIdx));
        ApiService.getInstance().postForm(params, "/Room/GetOnlineUserInfo", new ParsedCallback<Response>(new JsonResponseParser()) {
            @Override
            public void onSuccess(Response response) {
                // Code 100 means data carries the room id, server id and flv value copied below;
                // any other code is reported as the anchor being offline.
                if (response.getCode() == 100) {
                    Online online = GsonUtils.fromJson2(response.getData(), Online.class);
                    // The Follow becomes the enter_room extra for RoomActivity; the one stored
                    // photo fills both the small and the big picture.
                    Follow follow = new Follow();
                    follow.setUserIdx(manageUserIdx);
                    follow.setRoomId(online.getRoomId());
                    follow.setServerId(online.getServerId());
                    follow.setFlv(online.getFlv());
                    follow.setAnchorName(manageNickname);
                    follow.setSmallPic(managePhoto);
                    follow.setBigPic(managePhoto);
                    Intent intent = new Intent(LiveRoomManagerActivity.this, RoomActivity.class);
                    intent.putExtra("enter_room", follow);
                    startActivity(intent);
                } else {
                    Toast.makeText(LiveRoomManagerActivity.this, R.string.anchor_offline, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * The subscription mode delivers this on the main thread, so it can touch views. It arrives
     * only while registered, between onResume and onStop.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventDismiss event) {
        if (event.isSuccess()) {
            Toast.makeText(this, R.string.fuck_success, Toast.LENGTH_SHORT).show();
            // On success the managed-room section is hidden, so its buttons can no longer be
            // tapped from this screen.
            myRoomManagerLayout.setVisibility(View.GONE);
        } else {
            Toast.makeText(this, event.getErrMsg(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pairs with the register call in onResume; the next onResume registers again.
        EventBus.getDefault().unregister(this);
    }
}
