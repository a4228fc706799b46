/*
 * Shows a user's profile card as a dialog, either for someone in a live room or for any user
 * picked by idx. onViewCreated reads the arguments and chooses a path. A level-0 room user is
 * drawn at once from the passed RoomUser. Every other user is fetched in a chain: the online
 * status, then the guard, then the profile, and bindUserInfo fills the views. Button clicks either
 * open other screens or pass the room user to the RoomUserListener that the host set. A seal
 * toggle keeps isSealed in step with UserCache through a child SealDialogFragment.
 */
package com.zalveren.miaolive.ui.fragment;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zalveren.miaolive.AppHolder;
import com.zalveren.miaolive.listener.OnDismissListener;
import com.zalveren.miaolive.listener.OnFinishListener;
import com.zalveren.miaolive.listener.RoomUserListener;
import com.zalveren.miaolive.manager.FollowCache;
import com.zalveren.miaolive.manager.StarManager;
import com.zalveren.miaolive.manager.UserCache;
import com.zalveren.miaolive.manager.UserManager;
import com.zalveren.miaolive.model.Follow;
import com.zalveren.miaolive.model.Guard;
import com.zalveren.miaolive.model.Online;
import com.zalveren.miaolive.model.Response;
import com.zalveren.miaolive.model.RoomUser;
import com.zalveren.miaolive.model.User;
import com.zalveren.miaolive.model.UserBase;
import com.zalveren.miaolive.model.UserInfo;
import com.zalveren.miaolive.model.UserOther;
import com.zalveren.miaolive.net.ApiClient;
import com.zalveren.miaolive.net.ApiService;
import com.zalveren.miaolive.net.BaseSocket;
import com.zalveren.miaolive.net.JsonResponseParser;
import com.zalveren.miaolive.net.ParsedCallback;
import com.zalveren.miaolive.ui.activity.ReportActivity;
import com.zalveren.miaolive.ui.activity.RoomActivity;
import com.zalveren.miaolive.ui.activity.WebActivity;
import com.zalveren.miaolive.ui.view.GradeLevelView;
import com.zalveren.miaolive.util.GsonUtils;
import com.zalveren.miaolive.util.LevelIconUtils;
import com.zalveren.miaolive.util.StringUtils;
import com.zalveren.miaolivezhibo.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 描述 :个人信息对话框
 */
public class UserDialogFragment extends DialogFragment implements View.OnClickListener, View.OnLongClickListener {

    /**
     * Idx of the user shown; bindUserInfo overwrites it with the idx that the server returns.
     */
    private int userIdx;

    /**
     * Host callbacks for room actions; it may be null, and every use checks it first.
     */
    private RoomUserListener listener;

    /**
     * True when opened from a live room; it decides whether the live circle enters a room or only
     * shows a toast.
     */
    private boolean isRoom;
    private boolean isAnchor;

    private ImageView weekStarIcon;
    private Button policeButton;
    private SimpleDraweeView avatarView;
    private ImageView sexIcon;
    private TextView nickText;
    private TextView signatureText;
    private TextView followCountText;
    private TextView fansCountText;
    private TextView consumptionText;
    private TextView catFoodText;
    private TextView privateChatButton;
    private TextView moreButton;
    private TextView atButton;
    private TextView followText;
    private LinearLayout followLayout;
    private TextView idxText;
    private ImageView locationIcon;
    private TextView locationText;
    private TextView sendGiftButton;
    private ProgressBar circleProgress;
    private ImageView onlineIcon;
    private ImageView liveWaveIcon;
    private ImageView starLevelIcon;
    private GradeLevelView gradeLevelView;
    private RelativeLayout guardLayout;
    private SimpleDraweeView guardIcon;
    private ImageView guardBgIcon;
    private ImageView shortIcon;
    private Button sealButton;
    private ImageView signedIcon;

    /**
     * Stream data from loadOnlineInfo; it is null when the user is not live, and entering the room
     * needs it.
     */
    private Online onlineInfo;

    /**
     * Room User
     */
    private RoomUser roomUser;

    /**
     * 第一次的粉丝数 用于粉丝数的增长变化
     */
    private int fansCount;

    /**
     * 守护用户Idx
     */
    private int guardUserIdx;
    /**
     * Picture of the first guard from loadGuardInfo, passed to bindUserInfo; it stays null when
     * the user has no guard.
     */
    private String guardSmallPic;
    /**
     * Starts from UserCache in initViews and flips each time the seal dialog closes and the cache
     * changes.
     */
    private boolean isSealed;
    /**
     * Full profile from loadUserInfo; sealing a user and entering their room both need it to be
     * non-null.
     */
    private UserInfo userInfo;

    View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The dialog window is set to have no title and a custom background before the content is
        // shown.
        super.onCreateView(inflater, container, savedInstanceState);

        rootView = inflater.inflate(R.layout.view_user_information, container, false);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.shape_user_dialog));

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle bundle = getArguments();
        // Arguments are required: getArguments() must not be null, or this line throws.
        userIdx = bundle.getInt("dialog_idx");
        roomUser = (RoomUser) bundle.getSerializable("dialog_user");
        isRoom = bundle.getBoolean("dialog_is_room");
        isAnchor = bundle.getBoolean("dialog_anchor", false);

        initViews(view);

        // Outside a room there is no RoomUser to act on, so the room actions are turned off and
        // only the online status is checked.
        if (!isRoom) {
            loadOnlineInfo(userIdx);
            disableActions();
        } else {
            if (roomUser == null) {
                disableActions();
            } else {
                User currentUser = UserManager.getInstance().getUser();

                // A level-0 room user is drawn only from the passed RoomUser, and the method
                // returns before any profile or guard request. The menu opens for a viewer whose
                // led is 100, or whose led is 50 when the target's led is neither 50 nor 100.
                if (roomUser.getLevel() == 0) {
                    if (currentUser.getLed() == 100 || (currentUser.getLed() == 50 && roomUser.getLed() != 50 && roomUser.getLed() != 100)) {
                        moreButton.setEnabled(true);
                    } else {
                        moreButton.setEnabled(false);
                    }

                    // The level value 1, grade 1, zero stats, no guard picture, not sealed and not
                    // signed are fixed here, because RoomUser carries no such data.
                    bindUserInfo(roomUser.getPhoto(), roomUser.getIdx(), roomUser.getSex(), 1, roomUser.getNickname(),
                            roomUser.getSign(), roomUser.getFansNum(), roomUser.getFollowNum(), 0, 0, 0, 1,
                            null, false, 0);
                    return;

                } else {
                    // For other room users the menu starts disabled. It is then enabled only for a
                    // viewer whose led is 100 or 50, and only when that viewer is not looking at
                    // their own card.
                    loadOnlineInfo(userIdx);
                    moreButton.setEnabled(false);
                    // On their own card the viewer cannot chat with or mention themselves.
                    if (userIdx == currentUser.getIdx()) {
                        privateChatButton.setEnabled(false);
                        atButton.setEnabled(false);
                    } else if (currentUser.getLed() == 100 || currentUser.getLed() == 50) {
                        moreButton.setEnabled(true);
                    }
                }
            }
        }
        // Starts the chain that ends in bindUserInfo; loadGuardInfo calls loadUserInfo when it
        // finishes.
        loadGuardInfo(userIdx);
    }

    private void initViews(View view) {
        weekStarIcon = (ImageView) view.findViewById(R.id.iv_week_star);
        policeButton = (Button) view.findViewById(R.id.bt_police);
        avatarView = (SimpleDraweeView) view.findViewById(R.id.iv_head);

        sexIcon = (ImageView) view.findViewById(R.id.user_sex);
        nickText = (TextView) view.findViewById(R.id.user_nick);
        signatureText = (TextView) view.findViewById(R.id.tv_signature);
        followCountText = (TextView) view.findViewById(R.id.user_followNum);
        fansCountText = (TextView) view.findViewById(R.id.user_fansNum);
        consumptionText = (TextView) view.findViewById(R.id.user_consumption);
        catFoodText = (TextView) view.findViewById(R.id.user_catFood);

        followLayout = (LinearLayout) view.findViewById(R.id.ll_follow);
        followText = (TextView) view.findViewById(R.id.tv_follow);
        privateChatButton = (TextView) view.findViewById(R.id.tv_private_chat);
        moreButton = (TextView) view.findViewById(R.id.tv_more);
        atButton = (TextView) view.findViewById(R.id.tv_at);
        idxText = (TextView) view.findViewById(R.id.idx);
        locationIcon = (ImageView) view.findViewById(R.id.icon_location);
        locationText = (TextView) view.findViewById(R.id.user_location);
        sendGiftButton = (TextView) view.findViewById(R.id.tv_send_gift);

        circleProgress = (ProgressBar) view.findViewById(R.id.live_circle);
        liveWaveIcon = (ImageView) view.findViewById(R.id.live_wave);
        //直播波
        AnimationDrawable waveAnim = (AnimationDrawable) liveWaveIcon.getBackground();
        waveAnim.start();

        starLevelIcon = (ImageView) view.findViewById(R.id.star_level);

        onlineIcon = (ImageView) view.findViewById(R.id.live_online);
        AnimationDrawable onlineAnim = (AnimationDrawable) onlineIcon.getBackground();

        gradeLevelView = (GradeLevelView) view.findViewById(R.id.user_grade_level);
        guardLayout = (RelativeLayout) view.findViewById(R.id.guard_layout);
        guardIcon = (SimpleDraweeView) view.findViewById(R.id.iv_guard);
        guardBgIcon = (ImageView) view.findViewById(R.id.bg_guard);
        shortIcon = (ImageView) view.findViewById(R.id.icon_short);

        sealButton = (Button) view.findViewById(R.id.bt_seal);
        signedIcon = (ImageView) view.findViewById(R.id.img_signed);

        // The seal state is read before the label is set; updateSealText does nothing until an
        // activity is attached.
        isSealed = UserCache.getInstance().containsUser(userIdx);
        updateSealText(isSealed);

        onlineAnim.start();

        // The week-star link is active only inside a RoomActivity.
        if (getActivity() instanceof RoomActivity) {
            weekStarIcon.setOnClickListener(this);
        }
        policeButton.setOnClickListener(this);
        privateChatButton.setOnClickListener(this);
        sendGiftButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);
        atButton.setOnClickListener(this);
        circleProgress.setOnClickListener(this);
        guardLayout.setOnClickListener(this);
        sealButton.setOnClickListener(this);

        idxText.setOnLongClickListener(this);
        followLayout.setOnClickListener(this);
        view.findViewById(R.id.iv_close).setOnClickListener(this);
    }

    /**
     * Routes every click registered in initViews; each case that opens another screen also closes
     * this dialog.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_close:
                dismiss();
                break;
            case R.id.bt_police:
                getActivity().startActivity(new Intent(getActivity(), ReportActivity.class));
                dismiss();
                break;
            case R.id.bt_seal:
                showSealDialog();
                break;
            case R.id.guard_layout:
                // With both idx values at 0 there is nothing to show. With no guard, the guard
                // page for this user opens instead.
                if (guardUserIdx == 0 && userIdx == 0) {
                    break;
                }
                if (guardUserIdx == 0) {
                    Intent intent = new Intent(getActivity(), WebActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("anchor_idx", userIdx);
                    bundle.putInt("show_type", 2);
                    intent.putExtras(bundle);
                    intent.putExtra("web_type", "web_iron_fans");
                    getActivity().startActivity(intent);
                    dismiss();
                } else {
                    // Opens a new card for the guard user. No RoomUser is passed and
                    // dialog_is_room is false, so that card takes the non-room path with its
                    // actions turned off.
                    UserDialogFragment df = new UserDialogFragment();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("dialog_user", null);
                    bundle.putInt("dialog_idx", guardUserIdx);
                    bundle.putBoolean("dialog_is_room", false);
                    df.setArguments(bundle);
                    df.show(getActivity().getSupportFragmentManager(), "dialog_user_fragment");
                    dismiss();
                }
                break;
            case R.id.live_circle:
                // In a room the viewer cannot jump to another room, so only a toast is shown.
                if (isRoom) {
                    Toast.makeText(getActivity(), R.string.no_leave, Toast.LENGTH_SHORT).show();
                } else {
                    // Entering the user's room needs both the live data and the profile. If either
                    // has not arrived yet, the click does nothing.
                    if (onlineInfo != null && getActivity() != null) {
                        UserInfo userInfo = this.userInfo;
                        //附加用户信息
                        if (userInfo != null) {
                            UserBase userBase = userInfo.getUserBase();
                            UserOther userOther = userInfo.getUserOther();

                            // The Follow that RoomActivity receives combines profile fields from
                            // userInfo with stream fields from onlineInfo; the flv address is
                            // converted by StringUtils first.
                            Follow follow = new Follow();
                            follow.setAnchorName(userBase.getAnchorName());
                            follow.setBigPic(userBase.getBigPic());
                            follow.setFamilyName(userBase.getAnchorName());
                            follow.setGender(userBase.getGender());
                            follow.setSign(userBase.getSign());
                            follow.setSmallPic(userBase.getSmallPic());
                            follow.setStarLevel(userOther.getStarLevel());
                            follow.setUserId(userBase.getUserId());

                            follow.setFlv(StringUtils.convertRtmpUrl(onlineInfo.getFlv()));
                            follow.setRoomId(onlineInfo.getRoomId());
                            follow.setUserIdx(onlineInfo.getUserIdx());
                            follow.setServerId(onlineInfo.getServerId());

                            Intent in = new Intent(getActivity(), RoomActivity.class);
                            in.putExtra("enter_room", follow);
                            getActivity().startActivity(in);
                            dismiss();
                        }
                    }
                }

                break;
            case R.id.ll_follow:
                if (getActivity() != null) {
                    // For a level-0 room user the button only switches to its followed look; no
                    // follow request is sent.
                    if (roomUser != null && roomUser.getLevel() == 0) {
                        followText.setText(getActivity().getString(R.string.followed));
                        followLayout.findViewById(R.id.iv_heart).setVisibility(View.GONE);
                        followLayout.setEnabled(false);
                    } else {
                        // Following oneself is refused with a toast; any other idx goes to
                        // followUser.
                        if (userIdx == UserManager.getInstance().getUser().getIdx()) {
                            Toast.makeText(getActivity(), R.string.no_follow_oneself, Toast.LENGTH_SHORT).show();
                        } else {
                            followUser(userIdx);
                        }
                    }
                }

                break;
            case R.id.iv_week_star:
                Intent intent = new Intent(getActivity(), WebActivity.class);
                intent.putExtra("web_type", "web_week_star_rank");
                startActivity(intent);
                dismiss();

                break;
            case R.id.tv_send_gift:
                if (listener != null && roomUser != null) {
                    listener.onSendGift(roomUser);
                }
                break;
            case R.id.tv_private_chat:
                if (listener != null && roomUser != null) {
                    // The private chat is passed 0 when the viewer already follows this user and 1
                    // when not.
                    boolean isFan = FollowCache.getInstance().isFan(userIdx);
                    listener.onPrivateChat(roomUser, isFan ? 0 : 1);
                }
                break;
            case R.id.tv_at:
                if (listener != null && roomUser != null) {
                    listener.onAtUser(roomUser);
                }
                break;
            case R.id.tv_more:
                // The context menu is registered on each click, and then built in
                // onCreateContextMenu.
                registerForContextMenu(moreButton);
                moreButton.showContextMenu();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // A long press on the idx text copies the plain number, without the IDX prefix, to the
        // clipboard.
        switch (v.getId()) {
            case R.id.idx:
                ClipboardManager copyIdx = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData myClip = ClipData.newPlainText("text", String.valueOf(userIdx));
                copyIdx.setPrimaryClip(myClip);
                Toast.makeText(getActivity(), R.string.copy_idx_success, Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }
        // Returns false, so the long click is reported as not consumed.
        return false;
    }

    /**
     * Must be called before the room buttons are used; until then sending gifts, chatting,
     * mentions and menu actions do nothing.
     */
    public void setListener(RoomUserListener listener) {
        this.listener = listener;
    }

    private void loadGuardInfo(int userIdx) {
        Map<String, String> map = new HashMap<>();
        map.put("useridx", String.valueOf(userIdx));
        ApiService.getInstance().postForm(map, "/UserInfo/MyWard", new ParsedCallback<Response>(new JsonResponseParser()) {

            @Override
            public void onSuccess(Response response) {
                // Only code 100 with at least one guard sets the guard fields, and only the first
                // guard in the list counts. Any other reply still goes on to load the profile.
                if (response.getCode() == 100) {
                    List<Guard> guards = GsonUtils.fromJsonArray(response.getData(), Guard[].class);
                    if (guards.size() > 0) {
                        UserDialogFragment.this.guardSmallPic = guards.get(0).getSmallPic();
                        UserDialogFragment.this.guardUserIdx = guards.get(0).getUserIdx();
                    }
                }
                loadUserInfo(userIdx);
            }
        });
    }

    private void loadUserInfo(int userIdx) {
        ApiClient.getInstance().sendGetUserInfo(userIdx, "https://api.example", "/UserInfo/GetUserInfo", new ParsedCallback<Response>(new JsonResponseParser()) {
            @Override
            public void onSuccess(Response response) {
                // A null parse result leaves the views as they were. A profile with no base or
                // other part would throw in the next lines.
                UserDialogFragment.this.userInfo = GsonUtils.fromJson2(response.getData(), UserInfo.class);
                if (userInfo != null) {
                    UserBase userBase = userInfo.getUserBase();
                    UserOther userOther = userInfo.getUserOther();
                    bindUserInfo(userBase.getBigPic(), userBase.getUserIdx(), userBase.getGender(), userBase.getLevel(),
                            userBase.getAnchorName(), userBase.getSign(), userOther.getFansNum(), userOther.getFriendNum(),
                            userOther.getStarLevel(), userOther.getConsume(), userOther.getCatFood(), userBase.getGradeLevel(),
                            guardSmallPic, isSealed, userOther.getIsSign());
                }
            }
        });
    }

    /**
     * Sends the follow from the signed-in user to userIdx with type 1. Only a reply with code 100
     * changes anything.
     */
    private void followUser(final int userIdx) {
        User user = UserManager.getInstance().getUser();
        ApiService.getInstance().setFollowing(user.getIdx(), userIdx, 1, new ParsedCallback<Response>(new JsonResponseParser()) {

            @Override
            public void onSuccess(Response response) {
                if (response.getCode() == 100) {
                    // Shows the fan count stored by bindUserInfo plus one. For 41 fans the text
                    // becomes 42; a second follow would still show 42.
                    fansCountText.setText(String.valueOf(fansCount + 1));
                    // The idx is added to FollowCache before updateFollowState, so that method
                    // sees it as followed.
                    FollowCache.getInstance().addFan(userIdx);
                    updateFollowState(userIdx);
                    /*
                     * 关注成功，修改房间成员的关注状态和粉丝数
                     */
                    BaseSocket.getInstance().attentionUser(userIdx, true);
                    if (listener != null) {
                        listener.onFollowed(userIdx);
                    }
                }
            }
        });
    }

    /**
     * Fills every field of the card from either source. userIdx becomes the field value, and
     * fansNum becomes the base for the follow count.
     */
    private void bindUserInfo(String photo, int userIdx, int sex, int level, String nickname, String sign, int fansNum,
                              int friendNum, int starLevel, long consume, long catFood, int gradeLevel, String guardSmallPic,
                              boolean isSealed, int isSign) {
        // Report and seal are shown only on other people's cards.
        if (UserManager.getInstance().getUser().getIdx() != userIdx) {
            policeButton.setVisibility(View.VISIBLE);
            sealButton.setVisibility(View.VISIBLE);
        }

        // Level 31 gets the pink description background and a divider line.
        if (level == 31) {
            rootView.findViewById(R.id.ll_desc).setBackgroundResource(R.drawable.pink_bg);
            rootView.findViewById(R.id.line).setVisibility(View.VISIBLE);
        }

        this.userIdx = userIdx;
        this.followCountText.setText(String.valueOf(friendNum));
        this.fansCountText.setText(String.valueOf(fansNum));
        consumptionText.setText(formatCount(consume));
        catFoodText.setText(formatCount(catFood));

        fansCount = fansNum;
        gradeLevelView.setLevel(level, gradeLevel);

        updateSealText(isSealed);

        // A null or empty photo falls back to a packaged resource URI.
        if (!("").equals(photo) && photo != null) {
            avatarView.setImageURI(Uri.parse(photo));
        } else {
            avatarView.setImageURI(Uri.parse("res://" + AppHolder.getInstance().getPackageName() + "/2130837738"));
        }
        /*
         * 守护
         */
        if (!("").equals(guardSmallPic) && guardSmallPic != null) {
            guardBgIcon.setImageResource(R.drawable.user_guard);
            guardIcon.setImageURI(Uri.parse(guardSmallPic));
        } else {
            guardBgIcon.setImageResource(R.drawable.user_no_guard);
            guardIcon.setImageURI(Uri.parse("res://" + AppHolder.getInstance().getPackageName() + "/2130838320"));
        }
        //短号
        if (String.valueOf(userIdx).length() <= 4) {
            shortIcon.setVisibility(View.VISIBLE);
        }

        nickText.setText(nickname);

        // Sex 1 shows the boy icon; any other value shows the girl icon.
        if (sex == 1) {
            sexIcon.setImageResource(R.drawable.boy);
        } else {
            sexIcon.setImageResource(R.drawable.girl);
        }

        // Only an empty signature gets the default text; a null one is passed to the view as it
        // is.
        if (("").equals(sign) && getActivity() != null) {
            sign = getActivity().getString(R.string.default_sign);
        }
        signatureText.setText(sign);
        idxText.setText("IDX : " + userIdx);

        // A star level above 0 hides the online icon and shows the star icon for that level.
        if (starLevel > 0) {
            if (onlineIcon.getVisibility() == View.VISIBLE) {
                onlineIcon.setVisibility(View.GONE);
            }
            starLevelIcon.setVisibility(View.VISIBLE);
            starLevelIcon.setImageResource(LevelIconUtils.getStarLevelIcon(starLevel));
        } else {
            starLevelIcon.setVisibility(View.GONE);
        }

        if (isSign == 0) {
            signedIcon.setVisibility(View.GONE);
        } else {
            signedIcon.setVisibility(View.VISIBLE);
        }

        // The follow button stays hidden until this call makes it visible.
        updateFollowState(userIdx);

        boolean isStar = StarManager.getInstance().isStar(userIdx);
        weekStarIcon.setVisibility(isStar ? View.VISIBLE : View.GONE);
    }

    /**
     * 更新用户直播间关注状态
     *
     * @param userIdx userIdx
     */
    private void updateFollowState(int userIdx) {
        // A user who is already followed gets the followed label and a disabled button with no
        // heart; otherwise the button is left enabled.
        if (FollowCache.getInstance().isFan(userIdx) && getActivity() != null) {
            followText.setText(R.string.followed);
            followLayout.setEnabled(false);
            followLayout.findViewById(R.id.iv_heart).setVisibility(View.GONE);
        }
        followLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Turns off gift, chat, mention and menu; the follow, report and close buttons stay active.
     */
    private void disableActions() {
        sendGiftButton.setEnabled(false);
        privateChatButton.setEnabled(false);
        atButton.setEnabled(false);
        moreButton.setEnabled(false);
    }

    /**
     * 获取在线用户信息
     */
    private void loadOnlineInfo(int userIdx) {
        Map<String, String> map = new HashMap<>();
        map.put("useridx", String.valueOf(userIdx));
        // A reply with code 100 means the user is live. It stores the stream data and shows the
        // live circle, wave, online icon and location. Any other code clears onlineInfo and hides
        // the live icons; the location icon and text stay as they were.
        ApiService.getInstance().postForm(map, "/Room/GetOnlineUserInfo", new ParsedCallback<Response>(new JsonResponseParser()) {

            @Override
            public void onSuccess(Response response) {
                if (response.getCode() == 100) {
                    onlineInfo = GsonUtils.fromJson2(response.getData(), Online.class);
                    circleProgress.setVisibility(View.VISIBLE);
                    liveWaveIcon.setVisibility(View.VISIBLE);
                    onlineIcon.setVisibility(View.VISIBLE);
                    locationIcon.setVisibility(View.VISIBLE);
                    locationText.setVisibility(View.VISIBLE);
                    locationText.setText(onlineInfo.getPosition());
                } else {
                    onlineInfo = null;
                    circleProgress.setVisibility(View.GONE);
                    liveWaveIcon.setVisibility(View.GONE);
                    onlineIcon.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Formats counts by the size of the number, for example 9999 as 9999 and 56789 as 5 plus the
     * wan string.
     */
    private String formatCount(long count) {
        if (getActivity() == null) {
            return "";
        }
        if (count < 10000) {
            return String.valueOf(count);
        } else if (count < 100000000) {
            return count / 10000 + getActivity().getString(R.string.wan);
        } else {
            // The long division drops everything below a million first, so 123456789 becomes 123 /
            // 100f = 1.23 plus the yi string.
            return count / 1000000 / 100f + getActivity().getString(R.string.yi);
        }
    }

    /**
     * Without an attached activity the label keeps its earlier text.
     */
    private void updateSealText(boolean isSealed) {
        if (getActivity() != null) {
            if (isSealed) {
                sealButton.setText(getActivity().getString(R.string.dispelling));
            } else {
                sealButton.setText(getActivity().getString(R.string.seal));
            }
        }
    }

    private void showSealDialog() {
        final SealDialogFragment sealDialogFragment = new SealDialogFragment();
        Bundle bundle = new Bundle();
        // The child dialog gets the current idx and seal state; this class never reads its result,
        // only its dismissal.
        bundle.putInt("seal_idx", userIdx);
        bundle.putBoolean("seal_is_seal", isSealed);
        sealDialogFragment.setArguments(bundle);
        sealDialogFragment.show(getActivity().getSupportFragmentManager(), "dialog_seal_fragment");
        sealDialogFragment.setListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                // Closing the dialog unseals a sealed user, or seals an unsealed one using the
                // loaded profile. With no profile loaded, nothing changes and no toast is shown.
                if (isSealed) {
                    UserCache.getInstance().removeUser(userIdx);
                } else if (userInfo != null) {
                    UserCache.getInstance().addUser(userInfo);
                } else {
                    return;
                }

                // The flag flips only after the cache has been updated.
                isSealed = !isSealed;
                if (isSealed) {
                    Toast.makeText(getActivity(), R.string.seal_success, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getActivity(), R.string.already_dispelling, Toast.LENGTH_SHORT).show();
                }
                updateSealText(isSealed);
            }
        });

        // Inside a room, leaving the room also closes the seal dialog.
        if (getActivity() instanceof RoomActivity) {
            ((RoomActivity) getActivity()).addExitCallback(new OnFinishListener() {
                @Override
                public void onFinish2() {
                    sealDialogFragment.dismiss();
                }
            });
        }

    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle(R.string.please_select_option);
        getActivity().getMenuInflater().inflate(R.menu.action_more, menu);

        // The invite item is made visible here only for a viewer whose led is 100.
        if (UserManager.getInstance().getUser().getLed() == 100) {
            menu.findItem(R.id.invite).setVisible(true);
        }

        // Each menu item gets a listener that calls onContextItemSelected directly and returns
        // true, so the click counts as handled.
        MenuItem.OnMenuItemClickListener listener = new MenuItem.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                onContextItemSelected(item);
                return true;
            }
        };

        for (int i = 0; i < menu.size(); i++) {
            menu.getItem(i).setOnMenuItemClickListener(listener);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Every action needs both the listener and a RoomUser. Block sends only the idx, while
        // kick and invite send the whole RoomUser.
        switch (item.getItemId()) {
            case R.id.kick_out:
                if (listener != null && roomUser != null) {
                    listener.onKickOut(roomUser);
                }
                break;
            case R.id.block:
                if (listener != null && roomUser != null) {
                    listener.onBlockChat(userIdx);
                }
                break;
            case R.id.invite:
                if (listener != null && roomUser != null) {
                    listener.onInviteUp(roomUser);
                }
                break;
            default:
                break;
        }
        return super.onContextItemSelected(item);
    }
}
