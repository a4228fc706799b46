/*
 * Shows the end-of-live summary for a room and lets the viewer follow the anchor, move to another
 * live room or leave. newInstance puts the Room and an optional LeaveInfo in the arguments bundle.
 * onCreate reads them back and looks up the cached follow state. onViewCreated fills in the viewer
 * count and durations, shows the anchor-only stats and decides which buttons appear. The choice to
 * stay or leave goes to the EndLiveListener the host sets. A follow is sent to ApiService, and
 * FollowCache and BaseSocket are updated when it succeeds.
 */
package com.zalveren.miaolive.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalveren.miaolive.manager.FollowCache;
import com.zalveren.miaolive.manager.UserManager;
import com.zalveren.miaolive.model.LeaveInfo;
import com.zalveren.miaolive.model.Response;
import com.zalveren.miaolive.model.Room;
import com.zalveren.miaolive.model.RoomUser;
import com.zalveren.miaolive.net.ApiService;
import com.zalveren.miaolive.net.BaseSocket;
import com.zalveren.miaolive.net.JsonResponseParser;
import com.zalveren.miaolive.net.ParsedCallback;
import com.zalveren.miaolive.ui.view.ImageTextButton;
import com.zalveren.miaolivezhibo.R;

import java.lang.reflect.Field;

/**
 * 结束直播 fragment
 */
public class EndLiveFragment extends Fragment implements View.OnClickListener {

    private LeaveInfo leaveInfo;
    private Room room;
    private EndLiveListener listener;
    /**
     * Follow state taken from FollowCache at creation; it stays false when the room has no
     * positive anchor id.
     */
    private boolean isFollowed;
    private ImageTextButton followButton;
    private ViewGroup meLayout;
    private TextView cashView;
    private TextView giftView;
    private LinearLayout validTimeLayout;
    private TextView spaceView;

    /**
     * Host callbacks: onStayRoom receives the room given at creation, and onEndRoom is also sent
     * when stay is tapped but no anchor is online any longer.
     */
    public interface EndLiveListener {
        /**
         * 继续看直播
         */
        void onStayRoom(Room slideRoom);

        /**
         * 关闭直播
         */
        void onEndRoom();
    }

    /**
     * @param room      房间信息
     * @param leaveInfo 离开时的直播信息
     * @return EndLiveFragment
     */
    public static EndLiveFragment newInstance(Room room, LeaveInfo leaveInfo) {
        EndLiveFragment endLiveFragment = new EndLiveFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("room", room);
        // A missing LeaveInfo is left out of the bundle, so onCreate reads it back as null and the
        // view shows blank stats.
        if (leaveInfo != null) {
            bundle.putSerializable("leaveinfo", leaveInfo);
        }

        endLiveFragment.setArguments(bundle);
        return endLiveFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            room = (Room) getArguments().getSerializable("room");
            leaveInfo = (LeaveInfo) getArguments().getSerializable("leaveinfo");
            // An anchor id of 0 or below skips the cache lookup and leaves isFollowed false.
            if (room.getWatchAnchorId() > 0) {
                isFollowed = FollowCache.getInstance().isFan(room.getWatchAnchorId());
            }

        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_end_live, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        TextView viewerView = view.findViewById(R.id.tv_viewer);
        TextView viewerLabelView = view.findViewById(R.id.tv_viewer_label);
        TextView liveTimeView = view.findViewById(R.id.tv_live_time);
        TextView timeLabelView = view.findViewById(R.id.tv_time_label);
        cashView = view.findViewById(R.id.endroom_cash);
        giftView = view.findViewById(R.id.endroom_gift);
        meLayout = view.findViewById(R.id.endroom_me);
        TextView validTimeView = view.findViewById(R.id.tv_valid_time);
        validTimeLayout = view.findViewById(R.id.end_valid_time_layout);
        spaceView = view.findViewById(R.id.end_live_space);

        // The anchor-only stats are decided first, by comparing the room's anchor id with the
        // current user's idx.
        updateAnchorStats();

        if (leaveInfo != null) {
            viewerView.setText(String.valueOf(leaveInfo.getUserCount()));

            int liveTime = leaveInfo.getLiveTime();
            int validTime = leaveInfo.getValidTime();

            // Total and valid time use the same format, with value / 60 and value % 60 as
            // arguments; 135 gives 2 and 15.
            liveTimeView.setText(getString(R.string.live_total_time, liveTime / 60, liveTime % 60));
            validTimeView.setText(getString(R.string.live_total_time, validTime / 60, validTime % 60));

        } else {
            // Without LeaveInfo, the values and their labels are blanked rather than hidden.
            viewerView.setText("");
            viewerLabelView.setText("");
            liveTimeView.setText("");
            timeLabelView.setText("");
            validTimeView.setText("");
        }

        followButton = view.findViewById(R.id.bt_follow);
        // Compares LeaveInfo's anchor id with the current user. Without LeaveInfo the screen is
        // treated as a viewer's.
        boolean liveOwn = leaveInfo != null && leaveInfo.getArchorId() == UserManager.getInstance().getUser().getIdx();
        if (liveOwn) {
            followButton.setVisibility(View.GONE);
        } else {
            followButton.setVisibility(View.VISIBLE);
            //避免主播自己关注自己
            updateFollowButton(isFollowed);
            followButton.setOnClickListener(this);
        }

        // The stay button is shown only when at least one anchor in the room's list has a nonzero
        // online value; otherwise it keeps its inflated visibility.
        if (!liveOwn) {
            Button slideRoomButton = view.findViewById(R.id.bt_stay_room);
            boolean isAnchorExist = false;
            //轮询滑动房间，判断是否有直播状态的房间
            for (RoomUser anchorUser : room.getAnchorList()) {
                if (anchorUser.getOnline() != 0) {
                    isAnchorExist = true;
                    break;
                }
            }
            if (isAnchorExist) {
                slideRoomButton.setVisibility(View.VISIBLE);
                slideRoomButton.setOnClickListener(this);
            }
        }

        view.findViewById(R.id.bt_end_room).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_follow:
                followAnchor();
                // Disabled at once so repeat taps cannot send more requests while one is in
                // flight. If the response carries another code, the button stays disabled.
                followButton.setEnabled(false);
                break;
            case R.id.bt_stay_room:
                if (listener != null) {
                    // The anchor list is scanned again at tap time. If every anchor is now
                    // offline, the host is told to end and a toast explains why.
                    boolean isAnchorExist = false;
                    for (RoomUser roomUser : room.getAnchorList()) {
                        if (roomUser.getOnline() != 0) {
                            isAnchorExist = true;
                            break;
                        }
                    }
                    if (isAnchorExist) {
                        listener.onStayRoom(room);
                    } else {
                        listener.onEndRoom();
                        Toast.makeText(getActivity(), R.string.all_anchor_off, Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case R.id.bt_end_room:
                if (listener != null) {
                    listener.onEndRoom();
                }
                break;
            default:
                break;
        }
    }

    private void followAnchor() {
        // Requests a follow from the current user to the room's anchor.
        ApiService.getInstance().setFollowing(
                UserManager.getInstance().getUser().getIdx(),
                room.getWatchAnchorId(), 1,
                new ParsedCallback<Response>(new JsonResponseParser()) {
                    @Override
                    public void onSuccess(Response response) {
                        // Code 100 means the follow succeeded. The cache and the socket are
                        // updated before the button, which a closed end screen no longer has.
                        if (response.getCode() == 100) {
                            FollowCache.getInstance().addFan(room.getWatchAnchorId());
                            BaseSocket.getInstance().attentionUser(room.getWatchAnchorId(), true);
                            if (getActivity() != null) {
                                updateFollowButton(!isFollowed);
                            }
                        }
                    }
                });
    }

    /**
     * 只查看主播自己回房间，直播间的统计数据
     */
    private void updateAnchorStats() {
        // Cash and gift counts are shown only when the current user is the room's anchor. Viewers
        // get the me block, the valid-time row and the spacer hidden.
        boolean isAnchor = room.getWatchAnchorId() == UserManager.getInstance().getUser().getIdx();
        if (isAnchor) {
            meLayout.setVisibility(View.VISIBLE);
            validTimeLayout.setVisibility(View.VISIBLE);
            spaceView.setVisibility(View.VISIBLE);
            cashView.setText(String.valueOf(leaveInfo.getCrashCount()));
            giftView.setText(String.valueOf(leaveInfo.getGiftCount()));
        } else {
            meLayout.setVisibility(View.GONE);
            validTimeLayout.setVisibility(View.GONE);
            spaceView.setVisibility(View.GONE);
        }
    }

    /**
     * 更新关注按钮的文案
     *
     * @param followed 是否已经关注
     */
    private void updateFollowButton(boolean followed) {
        // Followed shows the end_follow icon and the followed text and disables the button.
        // Unfollowed clears the icon and shows follow, and disables the button only when the user
        // is the anchor.
        if (followed) {
            followButton.setButtonIcon(getResources().getDrawable(R.drawable.end_follow));
            followButton.setButtonText(getString(R.string.followed));
            followButton.setEnabled(false);
        } else {
            if (UserManager.getInstance().getUser().getIdx() == room.getWatchAnchorId()) {
                followButton.setEnabled(false);
            }
            followButton.setButtonIcon(null);
            followButton.setButtonText(getString(R.string.follow));
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        try {
            // Sets the support Fragment's private mChildFragmentManager field to null by
            // reflection after detach. If the field is absent or inaccessible, the exception is
            // printed and detach continues.
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);

        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * The listener is a plain field, not part of the arguments. After the fragment is recreated it
     * is null until the host sets it again, and stay and end taps do nothing until then.
     */
    public void setListener(EndLiveListener listener) {
        this.listener = listener;
    }
}
