/*
 * Shows a bottom sheet of share targets (Facebook, two WeChat options, copy link) for a live room
 * (shareType 1) or a web page (shareType 2), and logs room-share clicks to EventTracker. For room
 * shares the constructor rebuilds shareUrl from the followed room and asks /share/index for the
 * title, photo and description. These arrive asynchronously into fields that the click handler
 * reads later. Every outgoing link except the WeChat web-page link passes through buildShareUrl,
 * which tags it with the target and the current time. A remind bar shows progress on the current
 * ShareTask while it is unfinished.
 */
package com.zalveren.miaolive.ui.view;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalveren.miaolive.AppHolder;
import com.zalveren.miaolive.manager.ShareTaskManager;
import com.zalveren.miaolive.manager.UserManager;
import com.zalveren.miaolive.model.Follow;
import com.zalveren.miaolive.model.Response;
import com.zalveren.miaolive.model.Share;
import com.zalveren.miaolive.model.ShareTask;
import com.zalveren.miaolive.net.ApiService;
import com.zalveren.miaolive.net.JsonResponseParser;
import com.zalveren.miaolive.net.ParsedCallback;
import com.zalveren.miaolive.third.share.FacebookShare;
import com.zalveren.miaolive.third.share.WeChatShare;
import com.zalveren.miaolive.util.AppUtils;
import com.zalveren.miaolive.util.ClickThrottle;
import com.zalveren.miaolive.util.DateUtils;
import com.analytics.core.EventTracker;
import com.zalveren.miaolive.util.GsonUtils;
import com.zalveren.miaolive.util.NetworkUtils;
import com.zalveren.miaolivezhibo.R;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class SharePopup extends PopupWindow {

    private View popupView;
    private View anchorView;
    private Activity activity;
    private String title;
    private String desc;
    private String photo = null;
    /**
     * Reused across clicks. It only ever holds the room_sharePanel_click key, overwritten with the
     * chosen target before each event.
     */
    private HashMap<String, String> extraParams = new HashMap<>();
    private WeChatShare shareHelper;
    private String shareUrl;
    private String h5Title;
    /**
     * 1 is a room share and 2 is a web share using h5Title. With any other value the WeChat
     * buttons do nothing.
     */
    private int shareType;
    private int userIdx;

    /**
     * loadShareInfo runs before setupView, but its network reply may come after the popup is
     * shown; until then title, desc and photo are null.
     */
    public SharePopup(Activity activity, View anchorView, int userIdx, int shareType, String shareUrl, String h5Title) {
        super(activity);
        this.activity = activity;
        this.anchorView = anchorView;
        this.userIdx = userIdx;
        this.shareUrl = shareUrl;
        this.h5Title = h5Title;
        this.shareType = shareType;
        if (shareType == 1) {
            loadShareInfo();
        }
        setupView();
    }

    private void setupView() {
        popupView = View.inflate(activity, R.layout.share_popup, null);

        // The WeChat buttons get a listener only in the official build; otherwise they stay in the
        // layout with no click handler.
        if (AppUtils.isOfficialApp()) {
            popupView.findViewById(R.id.btn_weixin).setOnClickListener(clickListener);
            popupView.findViewById(R.id.btn_friend).setOnClickListener(clickListener);
        }
        popupView.findViewById(R.id.btn_facebook).setOnClickListener(clickListener);
        popupView.findViewById(R.id.btn_copylink).setOnClickListener(clickListener);
        popupView.findViewById(R.id.tv_cancel).setOnClickListener(clickListener);

        setContentView(popupView);
        setWidth(LayoutParams.MATCH_PARENT);
        setHeight(LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(false);
        setBackgroundDrawable(new ColorDrawable(0x0000000));

        // A finger lifted above the top of pop_layout counts as a tap on the empty area and
        // dismisses at once, without the exit animation. Returning true consumes every touch on
        // popupView, not only lifts.
        popupView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {
                int height = popupView.findViewById(R.id.pop_layout).getTop();
                int y = (int) motionEvent.getY();
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                return true;
            }
        });

        refreshRemindBar();
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Ignores a click that ClickThrottle reports as too soon after the last one, so a
            // quick double tap starts only one share.
            if (ClickThrottle.isFastClick()) return;
            switch (v.getId()) {
                // Facebook sharing runs in the FacebookShare activity. type and desc are sent for
                // every share type, title and photo only for room shares, and h5_title only for
                // web shares.
                case R.id.btn_facebook: {
                    if (!NetworkUtils.isNetworkAvailable(activity)) {
                        Toast.makeText(activity, R.string.network_error, Toast.LENGTH_SHORT).show();
                        break;
                    }
                    Intent intent = new Intent(activity, FacebookShare.class);
                    intent.putExtra("type", shareType);
                    // This local shareUrl is the tagged link and shadows the field.
                    String shareUrl = buildShareUrl(activity.getResources().getString(R.string.share_fb));
                    intent.putExtra("share_url", shareUrl);
                    intent.putExtra("desc", desc);
                    if (shareType == 1) {
                        extraParams.put("room_sharePanel_click", "facebook");
                        EventTracker.onEvent(activity, "room_sharePanel_click", extraParams);
                        intent.putExtra("title", title);
                        intent.putExtra("photo", photo);
                    } else if (shareType == 2) {
                        intent.putExtra("h5_title", h5Title);
                    }
                    activity.startActivity(intent);
                    break;
                }
                // The two WeChat buttons differ only in the first shareToWeChat argument (0 here,
                // 1 for btn_friend) and the event label, and the second argument repeats
                // shareType. Room shares send a link tagged with share_wx. Web shares send the
                // field shareUrl untagged, with no description or photo.
                case R.id.btn_weixin:
                    if (!NetworkUtils.isNetworkAvailable(activity)) {
                        Toast.makeText(activity, R.string.network_error, Toast.LENGTH_SHORT).show();
                        break;
                    }
                    if (shareType == 1) {
                        extraParams.put("room_sharePanel_click", "moment");
                        EventTracker.onEvent(activity, "room_sharePanel_click", extraParams);
                        shareHelper = new WeChatShare(activity, buildShareUrl(activity.getResources().getString(R.string.share_wx)), title, desc, photo);
                        shareHelper.shareToWeChat(0, 1);
                    } else if (shareType == 2) {
                        shareHelper = new WeChatShare(activity, shareUrl, h5Title, null, null);
                        shareHelper.shareToWeChat(0, 2);
                    }
                    break;
                case R.id.btn_friend:
                    if (!NetworkUtils.isNetworkAvailable(activity)) {
                        Toast.makeText(activity, R.string.network_error, Toast.LENGTH_SHORT).show();
                        break;
                    }
                    if (shareType == 1) {
                        extraParams.put("room_sharePanel_click", "weixin");
                        EventTracker.onEvent(activity, "room_sharePanel_click", extraParams);
                        shareHelper = new WeChatShare(activity, buildShareUrl(activity.getResources().getString(R.string.share_wx)), title, desc, photo);
                        shareHelper.shareToWeChat(1, 1);
                    } else if (shareType == 2) {
                        shareHelper = new WeChatShare(activity, shareUrl, h5Title, null, null);
                        shareHelper.shareToWeChat(1, 2);
                    }
                    break;
                // Copy link needs no network. It puts "name link suffix" on the clipboard, where
                // name is the room title or h5Title, or the fixed fallback when that is null or
                // empty, e.g. before the share info has loaded.
                case R.id.btn_copylink:
                    String shareName = "";
                    if (shareType == 1) {
                        shareName = title;
                    } else if (shareType == 2) {
                        shareName = h5Title;
                    }
                    if (shareName == null || shareName.isEmpty()) {
                        shareName = "ExampleLive";
                    }
                    String text = shareName + " " + buildShareUrl("copy") + "  " + activity.getString(R.string.copy_from_maolive);
                    ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("text", text);
                    clipboard.setPrimaryClip(clip);
                    Toast.makeText(activity, R.string.link_copyed, Toast.LENGTH_SHORT).show();
                    break;
                // Cancel and any unknown id leave through hide(), so they animate out instead of
                // dismissing at once.
                case R.id.tv_cancel:
                    hide();
                    break;
                default:
                    hide();
                    break;
            }
        }
    };

    /**
     * Public so callers can update the bar when the task changes. The bar shows only for room
     * shares whose task has a shared count below its total.
     */
    public void refreshRemindBar() {
        RelativeLayout relativeLayout = (RelativeLayout) popupView.findViewById(R.id.rl_share_remind);
        ShareTask task = ShareTaskManager.getInstance().getTask();
        if (task != null && task.getTotalCount() > task.getSharedCount() && shareType == 1) {
            relativeLayout.setVisibility(View.VISIBLE);

            TextView txtTaskTitle = (TextView) popupView.findViewById(R.id.tv_task_title);
            TextView txtTaskCount = (TextView) popupView.findViewById(R.id.tv_task_count);
            txtTaskCount.setText(task.getSharedCount() + "/" + task.getTotalCount());
            // Seconds until the next share is allowed; integer division drops the remainder, so
            // 1999 ms gives 1. E.g. 125 s fills the timed title with 2 and 5 (minutes, then
            // seconds), and zero or less shows the untimed title.
            long giftSendingTime = (task.getNextShareTime() - System.currentTimeMillis()) / 1000;
            if (giftSendingTime > 0) {
                String result = activity.getResources().getString(R.string.share_task_time_title, (giftSendingTime / 60), (giftSendingTime % 60));
                txtTaskTitle.setText(result);
            } else {
                txtTaskTitle.setText(activity.getResources().getString(R.string.share_task_title));
            }
        } else {
            relativeLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Needs the Application to be an AppHolder with a current Follow and a logged-in user in
     * UserManager. For room shares, any shareUrl passed in is replaced by a play link built from
     * the room id, anchor idx, current user idx and server id.
     */
    private void loadShareInfo() {
        Follow follow = ((AppHolder) activity.getApplication()).getFollow();
        int roomId = follow.getRoomId();
        int anchorId = userIdx;
        int shareUserIdx = UserManager.getInstance().getUser().getIdx();
        if (shareUrl == null || !shareUrl.contains("?")) {
            shareUrl = "https://share.example/share/play?Idx=" + roomId + "&UserIdx=" + anchorId + "&shareuseridx=" + shareUserIdx + "&serverid=" + follow.getServerId();
        } else {
            shareUrl = "https://share.example/share/play?Idx=" + roomId + "&UserIdx=" + anchorId + "&shareuseridx=" + shareUserIdx + "&serverid=" + follow.getServerId();
        }
        // Only the room id and anchor idx are posted.
        Map<String, String> params = new HashMap<>();
        params.put("idx", String.valueOf(roomId));
        params.put("useridx", String.valueOf(anchorId));

        ApiService.getInstance().postForm(params, "/share/index", new ParsedCallback<Response>(new JsonResponseParser()) {
            @Override
            public void onSuccess(Response responseBean) {
                // Code 100 counts as success, and its data is parsed into Share to fill the fields
                // the click handler reads. Any other code shows the network error toast.
                if (responseBean.getCode() == 100) {
                    Share share = GsonUtils.fromJson2(responseBean.getData(), Share.class);
                    title = share.getUser();
                    photo = share.getPhoto();
                    desc = share.getDesc();
                } else {
                    Toast.makeText(activity, R.string.network_error, Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    /**
     * Acts only when not already showing: it starts the push-in animation, then pins the window to
     * the bottom center of the anchor's window.
     */
    public void show() {
        if (!isShowing()) {
            Animation animation = AnimationUtils.loadAnimation(activity, R.anim.push_view_in);
            popupView.startAnimation(animation);
            showAtLocation(anchorView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }
    }

    /**
     * Plays push_view_out and dismisses only when it ends, so the window stays up for the length
     * of the animation.
     */
    public void hide() {
        Animation animation = AnimationUtils.loadAnimation(activity, R.anim.push_view_out);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                dismiss();
            }
        });
        popupView.startAnimation(animation);
    }

    /**
     * The String parameter shadows the int field and carries the target label (a share_fb or
     * share_wx string, or "copy"). It appends sharetype and sharetime in seconds, joined with "&"
     * when the link already has a query and "?" otherwise. E.g. "page?a=1" becomes
     * "page?a=1&sharetype=copy&sharetime=T".
     */
    private String buildShareUrl(String shareType) {
        String url;
        long shareTime = DateUtils.toMillis(new Date(System.currentTimeMillis())) / 1000;
        if (shareUrl == null || !shareUrl.contains("?")) {
            url = shareUrl + "?sharetype=" + shareType + "&sharetime=" + shareTime;
        } else {
            url = shareUrl + "&sharetype=" + shareType + "&sharetime=" + shareTime;
        }
        return url;
    }
}
