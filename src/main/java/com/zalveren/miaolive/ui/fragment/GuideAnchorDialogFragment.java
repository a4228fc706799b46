/*
 * Full-screen dialog presenting one anchor, read as a serialized `GuideAnchor` from the
 * "guide_anchor" argument. `onViewCreated` reads the argument, then `bindViews` finds the views
 * and wires clicks, then `bindData` fills the views and starts a finger animation. A tap on the
 * background dismisses the dialog. A tap on the user card stops the animation and builds a
 * `Follow` from the anchor. It then starts `RoomActivity` with that `Follow` under "enter_room"
 * and dismisses.
 */
package com.zalveren.miaolive.ui.fragment;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zalveren.miaolive.util.StringUtils;
import com.zalveren.miaolive.util.ClickThrottle;
import com.zalveren.miaolive.util.DisplayUtils;
import com.zalveren.miaolive.util.ImageLoader;
import com.zalveren.miaolive.util.LevelIconUtils;
import com.zalveren.miaolive.model.Follow;
import com.zalveren.miaolive.model.GuideAnchor;
import com.zalveren.miaolive.ui.activity.RoomActivity;
import com.zalveren.miaolivezhibo.R;

public class GuideAnchorDialogFragment extends DialogFragment implements View.OnClickListener {

    private RelativeLayout bgLayout;
    private GuideAnchor anchor;
    private LinearLayout userLayout;
    private ImageView animationView;
    private SimpleDraweeView userHead;
    private TextView userName;
    private TextView userLocation;
    private TextView userShortId;
    private TextView totalNum;
    private SimpleDraweeView liveLogo;
    private ImageView starLevelView;
    private TextView familyView;
    private ImageView signView;
    private SimpleDraweeView nationFlag;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses a no-title, full-screen theme in place of the default dialog frame.
        setStyle(STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    }

    View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(
                R.layout.view_guide_anchor, container, false);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Replaces the window background with `shape_guide_follow_dialog` after the title feature
        // is removed.
        getDialog().getWindow().setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.shape_guide_follow_dialog));
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Read before `bindData`, which returns early on null, so a missing anchor leaves the
        // views unfilled.
        anchor = (GuideAnchor) getArguments().getSerializable("guide_anchor");
        bindViews(view);
        bindData();
    }

    private void bindViews(View v) {
        bgLayout = v.findViewById(R.id.bg_guide_layout);
        userLayout = v.findViewById(R.id.guide_user_layout);
        animationView = v.findViewById(R.id.guide_anchor_animation);
        userHead = v.findViewById(R.id.user_head);
        userName = v.findViewById(R.id.user_name);
        userLocation = v.findViewById(R.id.user_location);
        userShortId = v.findViewById(R.id.user_short);
        totalNum = v.findViewById(R.id.total_num);
        liveLogo = v.findViewById(R.id.live_logo);
        starLevelView = v.findViewById(R.id.user_star_level);
        familyView = v.findViewById(R.id.family);
        signView = v.findViewById(R.id.user_sign);
        nationFlag = v.findViewById(R.id.nation_flag);
        // Both clickable areas go to the shared `onClick`, which tells them apart by id.
        bgLayout.setOnClickListener(this);
        userLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bg_guide_layout:
                dismiss();
                break;
            case R.id.guide_user_layout:
                // `ClickThrottle` drops rapid repeated taps so the room is not opened twice.
                if (!ClickThrottle.isFastClick()) {
                    // Stops the animation started in `bindData` before leaving the dialog.
                    AnimationDrawable anim = (AnimationDrawable) animationView.getBackground();
                    if (anim.isRunning()) {
                        anim.stop();
                    }
                    // Only the fields the anchor supplies are copied. The big picture and GPS are
                    // empty strings, and the small picture is turned from null to "".
                    Follow follow = new Follow();
                    follow.setRoomId(anchor.getRoomId());
                    follow.setUserIdx(anchor.getUserIdx());
                    follow.setServerId(anchor.getServerId());
                    follow.setAnchorName(anchor.getNickName());
                    follow.setBigPic("");
                    follow.setSmallPic(anchor.getPhoto() == null ? "" : anchor.getPhoto());
                    // The stream URL goes through `StringUtils.convertRtmpUrl` rather than being
                    // copied as is.
                    follow.setFlv(StringUtils.convertRtmpUrl(anchor.getFlv()));
                    follow.setGps("");
                    Intent intent = new Intent(getActivity(), RoomActivity.class);
                    intent.putExtra("enter_room", follow);
                    getActivity().startActivity(intent);
                    dismiss();
                }
                break;
        }
    }

    private void bindData() {
        if (anchor == null) return;
        // The cast on the next line holds only while `guide_finger` is an animation-list drawable.
        animationView.setBackgroundResource(R.drawable.guide_finger);
        AnimationDrawable anim = (AnimationDrawable) animationView.getBackground();
        anim.start();
        String photoUrl = anchor.getPhoto();
        if ("".equals(photoUrl) || photoUrl == null) {
            userHead.setImageURI(Uri.parse("res://" + getActivity().getPackageName() + "/2130837738"));
        } else {
            int px = DisplayUtils.dp2px(getActivity(), 40f);
            ImageLoader.loadImage(photoUrl, userHead, px, px);
        }

        String flag = "";
        if ("".equals(flag) || flag == null) {
            nationFlag.setVisibility(View.GONE);
        } else {
            nationFlag.setVisibility(View.VISIBLE);
            nationFlag.setImageURI(Uri.parse(flag));
        }

        // The live logo reuses the anchor photo URL, loaded as a square with the screen width as
        // its side.
        String liveLogoUrl = anchor.getPhoto();
        if ("".equals(liveLogoUrl) || liveLogoUrl == null) {
            liveLogo.setImageURI(Uri.parse("res://" + getActivity().getPackageName() + "/2130837740"));
        } else {
            int px = DisplayUtils.getScreenWidth(getActivity());
            ImageLoader.loadImage(liveLogoUrl, liveLogo, px, px);
        }

        // A positive star level shows its icon and narrows the name to 9 ems, or 7 ems at density
        // 1.5, leaving room for the icon; level 0 hides the icon and keeps the name width
        // unchanged.
        if (anchor.getStarLevel() > 0) {
            starLevelView.setVisibility(View.VISIBLE);
            starLevelView.setImageResource(LevelIconUtils.getStarLevelIcon(anchor.getStarLevel()));
            int max = 9;
            if (DisplayUtils.getDensity(getActivity()) == 1.5) {
                max = 7;
            }
            userName.setMaxEms(max);
        } else {
            starLevelView.setVisibility(View.GONE);
        }
        String family = "";
        if ("" != null && !"".equals(family)) {
            familyView.setVisibility(View.VISIBLE);
            familyView.setText("");
        } else {
            familyView.setVisibility(View.GONE);
        }

        userName.setText(anchor.getNickName());

        // Shows the total as plain text with no formatting.
        totalNum.setText(String.valueOf(anchor.getAllNum()));
        String location = anchor.getPosition();
        // A null or empty position shows the `default_location` string instead.
        if (location != null && !"".equals(location)) {
            userLocation.setText(location);
        } else {
            userLocation.setText(R.string.default_location);
        }

        // Ids below 10000 show a short-id label formatted through `R.string.short_id`. For
        // example, 9999 is shown and 10000 is hidden.
        if (anchor.getUserIdx() < 10000) {
            userShortId.setVisibility(View.VISIBLE);
            userShortId.setText(getActivity().getString(R.string.short_id, anchor.getUserIdx()));
        } else {
            userShortId.setVisibility(View.GONE);
        }
    }
}
