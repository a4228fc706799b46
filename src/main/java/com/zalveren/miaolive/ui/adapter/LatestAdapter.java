/*
 * Binds each Latest record to a row with an avatar, name, location, a new badge and an optional
 * star-level icon. A tap on a row, unless ClickThrottle reports a fast repeat, copies the record's
 * fields into a Follow and opens RoomActivity with it under the enter_room extra. Avatars with a
 * URL go through a Fresco controller with animation autoplay. Rows with no photo show a local
 * drawable instead.
 */
package com.zalveren.miaolive.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.zalveren.miaolive.model.Follow;
import com.zalveren.miaolive.model.Latest;
import com.zalveren.miaolive.ui.activity.RoomActivity;
import com.zalveren.miaolive.util.ClickThrottle;
import com.zalveren.miaolive.util.LevelIconUtils;
import com.zalveren.miaolive.util.StringUtils;
import com.zalveren.miaolivezhibo.R;

import java.util.List;

public class LatestAdapter extends RecyclerView.Adapter {

    /**
     * Used as given; the adapter never changes it, and getItemCount reads its current size.
     */
    private List<Latest> latests;
    private Context context;



    public LatestAdapter(List<Latest> latests, Context context) {
        this.latests = latests;
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_latest, parent, false);
        return new LatestViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        String photo = latests.get(position).getPhoto();
        if (!"".equals(photo) && photo != null) {
            // A controller is built instead of calling setImageURI so that setAutoPlayAnimations
            // can start animated avatars as soon as they load.
            AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setUri(photo)
                    .setAutoPlayAnimations(true)
                    .build();
            ((LatestViewHolder) holder).head.setController(controller);
        } else {
            ((LatestViewHolder) holder).head.setImageURI(
                    Uri.parse("res://" + context.getPackageName() + "/2130837738"));
        }
        // Any newFlag other than 0 shows the badge.
        if (latests.get(position).getNewFlag() == 0) {
            ((LatestViewHolder) holder).newFlag.setVisibility(View.GONE);
        } else {
            ((LatestViewHolder) holder).newFlag.setVisibility(View.VISIBLE);
        }
        // When the star icon is shown the name is limited to 4 ems, otherwise to 6, leaving room
        // for the icon.
        if (latests.get(position).getStarLevel() > 0) {
            ((LatestViewHolder) holder).starLevel.setVisibility(View.VISIBLE);
            ((LatestViewHolder) holder).starLevel.setImageResource(
                    LevelIconUtils.getStarLevelIcon(latests.get(position).getStarLevel()));
            ((LatestViewHolder) holder).name.setMaxEms(4);
        } else {
            ((LatestViewHolder) holder).name.setMaxEms(6);
            ((LatestViewHolder) holder).starLevel.setVisibility(View.GONE);
        }
        ((LatestViewHolder) holder).name.setText(latests.get(position).getNickname());
        String location = latests.get(position).getPosition();
        // A null or empty position shows the default_location string.
        if (location != null && !"".equals(location)) {
            ((LatestViewHolder) holder).location.setText(location);
        } else {
            ((LatestViewHolder) holder).location.setText(R.string.default_location);
        }

        ((LatestViewHolder) holder).itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps that ClickThrottle.isFastClick flags as too fast are ignored, so a quick
                // double tap does not open the room twice.
                if (!ClickThrottle.isFastClick()) {
                    Latest latest = latests.get(position);
                    // The Follow is built only from this record. The photo fills both the big and
                    // the small picture, and the flv address passes through
                    // StringUtils.convertRtmpUrl first.
                    Follow follow = new Follow();
                    follow.setRoomId(latest.getRoomId());
                    follow.setUserIdx(latest.getUserIdx());
                    follow.setServerId(latest.getServerId());
                    follow.setAnchorName(latest.getNickname());
                    follow.setGender(latest.getSex());
                    follow.setBigPic(latest.getPhoto());
                    follow.setSmallPic(latest.getPhoto());
                    follow.setFlv(StringUtils.convertRtmpUrl(latest.getFlv()));
                    follow.setGps(latest.getPosition());
                    follow.setStarLevel(latest.getStarLevel());

                    Intent intent = new Intent(context, RoomActivity.class);
                    // putExtra only accepts this if Follow is Parcelable or Serializable, because
                    // those are the object overloads Intent offers.
                    intent.putExtra("enter_room", follow);
                    context.startActivity(intent);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return latests.size();
    }


    /**
     * View references are resolved once, when the holder is created.
     */
    public static class LatestViewHolder extends RecyclerView.ViewHolder {

        TextView name;
        TextView location;
        ImageView newFlag;
        SimpleDraweeView head;
        ImageView starLevel;

        public LatestViewHolder(View itemView) {
            super(itemView);
            head = (SimpleDraweeView) itemView.findViewById(R.id.user_head);
            name = (TextView) itemView.findViewById(R.id.user_name);
            location = (TextView) itemView.findViewById(R.id.user_location);
            newFlag = (ImageView) itemView.findViewById(R.id.new_flag);
            starLevel = (ImageView) itemView.findViewById(R.id.star_level);
        }
    }
}
