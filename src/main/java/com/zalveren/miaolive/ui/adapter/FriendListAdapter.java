package com.zalveren.miaolive.ui.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zalveren.miaolive.model.RoomUser;
import com.zalveren.miaolive.ui.view.BadgeView;
import com.zalveren.miaolive.ui.view.GradeLevelView;
import com.zalveren.miaolive.util.DateUtils;
import com.zalveren.miaolivezhibo.R;

import java.util.List;

/**
 * 最近联系人列表
 */
public class FriendListAdapter extends RecyclerView.Adapter {
    private List<RoomUser> roomUsers;
    public Context context;
    private OnFriendClickListener listener;

    public interface OnFriendClickListener {
        void onFriendClick(View view, RoomUser roomUser);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createFriendHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindFriend((FriendViewHolder) holder, position);
    }

    public void setListener(OnFriendClickListener listener) {
        this.listener = listener;
    }

    public FriendListAdapter(Context context, List<RoomUser> roomUsers) {
        super();
        this.roomUsers = roomUsers;
        this.context = context;
    }

    public class FriendViewHolder extends RecyclerView.ViewHolder {
        /**
         * Field initializers run after super(view) has set itemView, so these lookups find the
         * inflated views.
         */
        SimpleDraweeView headImage = (SimpleDraweeView) itemView.findViewById(R.id.iv_friend_head);
        TextView nameText = (TextView) itemView.findViewById(R.id.tv_friend_name);
        ImageView sexIcon = (ImageView) itemView.findViewById(R.id.user_sex);
        GradeLevelView levelView = (GradeLevelView) itemView.findViewById(R.id.iv_star);
        TextView messageText = (TextView) itemView.findViewById(R.id.tv_message);
        TextView timeText = (TextView) itemView.findViewById(R.id.tv_time);
        BadgeView badgeView;


        public FriendViewHolder(View view) {
            super(view);
            // A badge is attached to the head image once per holder, using the adapter's context.
            badgeView = new BadgeView(context);
            badgeView.setTargetView(headImage);
        }
    }

    /**
     * The second argument receives the view type, not a position, and is not used.
     */
    public FriendViewHolder createFriendHolder(ViewGroup parent, int position) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_friend, parent, false);
        FriendViewHolder friendViewHolder = new FriendViewHolder(view);
        return friendViewHolder;
    }

    public void bindFriend(final FriendViewHolder holder, int position) {
        final RoomUser user = roomUsers.get(position);
        // Idx 0 is the system entry. It gets a fixed name and icon, and its head image and level
        // are not set here.
        if (user.getIdx() == 0) {
            holder.nameText.setText(context.getString(R.string.system_cat));
            holder.sexIcon.setImageResource(R.drawable.girl);
            holder.messageText.setText(user.getRecentContent());
            holder.timeText.setText(DateUtils.formatRelativeTime(context, user.getChatTime().getTime()));
            holder.badgeView.setBadgeCount(user.getUnreadCount());
        } else {
            holder.headImage.setImageURI(Uri.parse(user.getPhoto()));
            holder.nameText.setText(user.getNickname());
            holder.sexIcon.setImageResource(user.getSex() == 1 ? R.drawable.boy : R.drawable.girl);
            holder.levelView.setLevel(user.getLevel(), user.getGrandLevel());
            holder.messageText.setText(user.getRecentContent());
            holder.timeText.setText(DateUtils.formatRelativeTime(context, user.getChatTime().getTime()));
            holder.badgeView.setBadgeCount(user.getUnreadCount());
        }
        // The listener is checked at bind time, so a listener set later only applies to rows bound
        // after that.
        if (listener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onFriendClick(holder.itemView, user);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return roomUsers == null ? 0 : roomUsers.size();
    }
}
