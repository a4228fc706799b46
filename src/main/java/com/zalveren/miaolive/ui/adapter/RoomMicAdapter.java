/*
 * Shows the users on a room's mic order as avatar rows with a name, an online or audio status icon
 * and a coloured avatar border, and passes taps on online users to an OnMicClickListener.
 * selectedIdx holds the user index currently selected. bindItem and the click handler compare each
 * user's idx with it, and selectIdx and setSelectedIdx change it and can redraw. Taps are logged
 * to EventTracker as onMic or offMic, and offline users get a centred toast instead of a callback.
 * The no-argument constructor sets none of the fields that binding uses.
 */
package com.zalveren.miaolive.ui.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.analytics.core.EventTracker;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.zalveren.miaolive.model.RoomUser;
import com.zalveren.miaolive.util.DisplayUtils;
import com.zalveren.miaolive.util.ImageLoader;
import com.zalveren.miaolivezhibo.R;

import java.util.HashMap;
import java.util.List;

public class RoomMicAdapter extends RecyclerView.Adapter {

    private LayoutInflater inflater;

    private Context context;

    /**
     * 70dp converted to pixels once, then passed to ImageLoader as both width and height.
     */
    private int avatarSize;

    /**
     * A user idx compared with RoomUser.getIdx in bindItem and in the click handler.
     */
    private int selectedIdx;

    private List<RoomUser> users;

    /**
     * One map is reused for every click event; its single key is overwritten with onMic or offMic
     * before each report.
     */
    private HashMap<String, String> eventParams = new HashMap<>();

    private OnMicClickListener listener = null;

    public RoomMicAdapter() {

    }

    public RoomMicAdapter(Context context, List<RoomUser> users, int selectedIdx) {
        this.inflater = LayoutInflater.from(context);
        this.users = users;
        this.context = context;
        this.selectedIdx = selectedIdx;
        avatarSize = DisplayUtils.dpToPx(context, 70.0F);
    }

    public void setOnMicClickListener(OnMicClickListener listener) {
        this.listener = listener;
    }


    public void selectIdx(int selectedIdx) {
        setSelectedIdx(selectedIdx, true);
    }

    /**
     * With update false only the field changes, and rows keep their old highlight until their next
     * bind.
     */
    public void setSelectedIdx(int selectedIdx, boolean update) {
        this.selectedIdx = selectedIdx;
        if (update) {
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        // Both branches give users.size().
        return users.size() == 0 ? 0 : users.size();
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((MicViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }


    /**
     * Looks up the child views once per inflated row and marks the name selected here rather than
     * on each bind.
     */
    public MicViewHolder createItemHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.item_drawer, parent, false);
        MicViewHolder holder = new MicViewHolder(itemView);
        holder.avatar = (SimpleDraweeView) itemView.findViewById(R.id.iv_player_head);
        holder.nameText = (TextView) itemView.findViewById(R.id.tv_mic_name);
        holder.nameText.setSelected(true);
        holder.statusIcon = (ImageView) itemView.findViewById(R.id.iv_audio_status);
        return holder;
    }


    public void bindItem(final MicViewHolder holder, int position) {
        // avatar & player name
        final RoomUser user = users.get(position);
        ImageLoader.loadImage(user.getPhoto(), holder.avatar, avatarSize, avatarSize);
        holder.nameText.setText(user.getNickname());
        // The border and name colour are first reset to white, so a recycled row does not keep the
        // previous user's highlight; later branches may override both.
        GenericDraweeHierarchy hierarchy = ((GenericDraweeHierarchy) holder.avatar.getHierarchy());


        RoundingParams roundingParams = hierarchy.getRoundingParams();
        roundingParams.setBorder(context.getResources().getColor(R.color.white), roundingParams.getBorderWidth());
        holder.nameText.setTextColor(context.getResources().getColor(R.color.white));

        // status icon
        if (user.getOnline() != 0) {
            // Only online users show a status icon. It is the animated drawable while audio is on,
            // started right after it is set because an AnimationDrawable does not run by itself,
            // and otherwise a static green icon.
            holder.statusIcon.setVisibility(View.VISIBLE);

            if (user.isAudioOn()) {
                holder.statusIcon.setImageResource(R.drawable.live_anim);
                ((AnimationDrawable) holder.statusIcon.getDrawable()).start();
            } else {
                holder.statusIcon.setImageResource(R.drawable.live_green);
            }
            // Selection wins over public mic: the selected user gets drawer_second on both border
            // and name, and a public-mic user gets only a color_primary border. Offline users keep
            // the white border even when selected.
            if (user.getIdx() == selectedIdx) {
                roundingParams.setBorder(context.getResources().getColor(R.color.drawer_second), roundingParams.getBorderWidth());
                holder.nameText.setTextColor(context.getResources().getColor(R.color.drawer_second));
            } else if (user.isPublicMic()) {
                roundingParams.setBorder(context.getResources().getColor(R.color.color_primary), roundingParams.getBorderWidth());
            }

        } else {
            holder.statusIcon.setVisibility(View.GONE);
        }

        // Writing the params back applies the border changes made above.
        hierarchy.setRoundingParams(roundingParams);

        // Each bind sets a new listener that holds this row's user. Tapping an online user who is
        // not selected logs onMic and calls the listener. Tapping the selected online user does
        // nothing. Tapping an offline user logs offMic and shows the anchor_offline toast centred.
        holder.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("TAG", "11-->");
                if (user.getOnline() != 0 && user.getIdx() != selectedIdx) {
                    eventParams.put("room_micOrder_click", "onMic");
                    EventTracker.onEvent(context, "room_micOrder_click", eventParams);
                    listener.onMicClick(user);
                } else if (user.getOnline() == 0) {
                    Log.e("TAG", "22-->");
                    eventParams.put("room_micOrder_click", "offMic");
                    EventTracker.onEvent(context, "room_micOrder_click", eventParams);
                    Toast toast = Toast.makeText(context, context.getResources().getString(R.string.anchor_offline), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            }
        });

    }


    /**
     * Fields are filled by createItemHolder, not by this constructor.
     */
    static class MicViewHolder extends RecyclerView.ViewHolder {

        private SimpleDraweeView avatar;

        private TextView nameText;

        private ImageView statusIcon;

        public MicViewHolder(View itemView) {
            super(itemView);

        }

    }

    /**
     * Called with the tapped online user who is not the current selection.
     */
    public interface OnMicClickListener {

        void onMicClick(RoomUser user);
    }

}
