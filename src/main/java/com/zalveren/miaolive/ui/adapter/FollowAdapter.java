/*
 * Binds a list of Follow entries to a RecyclerView as live-room cards, in a large or small layout
 * chosen by bigStyle. createFollowViewHolder inflates the layout for the current flag, and
 * FollowViewHolder looks up the child views once. bindItem then fills those views from follows at
 * that index, hiding optional parts when the entry lacks them. Tapping the cover image opens
 * RoomActivity with the entry passed as the enter_room extra.
 */
package com.zalveren.miaolive.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.zalveren.miaolive.model.Follow;
import com.zalveren.miaolive.ui.activity.RoomActivity;
import com.zalveren.miaolive.util.ClickThrottle;
import com.zalveren.miaolive.util.DisplayUtils;
import com.zalveren.miaolive.util.LevelIconUtils;
import com.zalveren.miaolive.util.StringUtils;
import com.zalveren.miaolivezhibo.R;

import java.util.List;

public class FollowAdapter extends RecyclerView.Adapter {
    /**
     * Backing list, read on every bind and every click; the adapter keeps the caller's list
     * reference, so getItemCount reflects its size at call time.
     */
    private List<Follow> follows;
    /**
     * Picks the layout in createFollowViewHolder and which fields bindItem fills; starts as the
     * large style.
     */
    private boolean bigStyle = true;
    private Context context;

    public FollowAdapter(List<Follow> follows, Context context) {
        this.follows = follows;
        this.context = context;
    }

    /**
     * Only stores the flag and does not notify, so holders already inflated keep their old layout.
     */
    public void setBigStyle(boolean bigStyle) {
        this.bigStyle = bigStyle;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return createFollowViewHolder(parent, viewType);

    }
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        bindItem((FollowViewHolder) holder, position);

    }

    public FollowViewHolder createFollowViewHolder(ViewGroup parent, int viewType) {

        // viewType is ignored: the layout depends only on bigStyle.
        int layout = bigStyle ? R.layout.item_follow_hot : R.layout.item_follow_hot_small;
        View view = LayoutInflater.from(parent.getContext())
                .inflate(layout, parent, false);
        return new FollowViewHolder(view);
    }

    /**
     * Fills a holder from follows[index]; each optional view is set both visible and gone across
     * the branches because a recycled holder may still show another entry's state.
     */
    public void bindItem(FollowViewHolder holder, final int index) {

        // The head image is loaded only in the large style; an empty or null small picture falls
        // back to a bundled resource URI built from the package name.
        if (bigStyle) {
            String smallPic = follows.get(index).getSmallPic();
            if (TextUtils.isEmpty(smallPic)) {
                holder.head.setImageURI(Uri.parse("res://" + context.getPackageName() + "/2130837738"));
            } else {
                AbstractDraweeController controller = Fresco.newDraweeControllerBuilder().setUri(smallPic).setAutoPlayAnimations(true).build();
                holder.head.setController(controller);
            }
        }

        if (follows.get(index).getIsSign() == 0) {
            holder.sign.setVisibility(View.GONE);
        } else {
            holder.sign.setVisibility(View.VISIBLE);
        }

        String nationFlag = follows.get(index).getNationFlag();
        if (!"".equals(nationFlag) && nationFlag != null) {
            holder.nationFlag.setVisibility(View.VISIBLE);
            holder.nationFlag.setImageURI(Uri.parse(nationFlag));
        } else {
            holder.nationFlag.setVisibility(View.GONE);
        }

        String bigPic = follows.get(index).getBigPic();
        if (!"".equals(bigPic) && bigPic != null) {
            AbstractDraweeController controller = Fresco.newDraweeControllerBuilder().setUri(bigPic).setAutoPlayAnimations(true).build();
            holder.logo.setController(controller);
        } else {
            holder.logo.setImageURI(Uri.parse("res://" + context.getPackageName() + "/2130837740"));
        }

        // With a star icon shown, the name is capped at 7 ems on a 1.5 density screen and 9 ems
        // elsewhere.
        if (follows.get(index).getStarLevel() > 0){
            holder.starLevel.setVisibility(View.VISIBLE);
            holder.starLevel.setImageResource(LevelIconUtils.getStarLevelIcon(follows.get(index).getStarLevel()));
            int ems;
            if (DisplayUtils.getDensity(context)==1.5){
                ems = 7;
            }else {
                ems = 9;
            }
            holder.name.setMaxEms(ems);
        } else {
            holder.starLevel.setVisibility(View.GONE);
            // Without a star, small unsigned cards cap the name at 5 ems; otherwise
            // setMaxWidth(Integer.MAX_VALUE) replaces any ems cap left from an earlier bind,
            // leaving the name unbounded.
            if (!bigStyle && follows.get(index).getIsSign() == 0){
                holder.name.setMaxEms(5);
            } else {
                holder.name.setMaxWidth(Integer.MAX_VALUE);
            }
        }

        String family = follows.get(index).getFamilyName();
        if (family != null && !"".equals(family)) {
            holder.family.setVisibility(View.VISIBLE);
            holder.family.setText(family);
        } else {
            holder.family.setVisibility(View.GONE);
        }

        holder.name.setText(follows.get(index).getAnchorName());

        // The large card shows the raw viewer count, the gps text or default_location when it is
        // empty, and a short id only when userIdx is below 10000 (9999 shows, 10000 hides); the
        // small card shows the count through the room_people format.
        if (bigStyle) {
            holder.totalNum.setText(String.valueOf(follows.get(index).getTotalNum()));
            String gps = follows.get(index).getGps();
            if (gps != null && !"".equals(gps)) {
                holder.location.setText(gps);
            } else {
                holder.location.setText(R.string.default_location);
            }

            if (follows.get(index).getUserIdx() < 10000){
                holder.shortId.setVisibility(View.VISIBLE);
                holder.shortId.setText(context.getString(R.string.short_id, follows.get(index).getUserIdx()));
            }else {
                holder.shortId.setVisibility(View.GONE);
            }
        } else {
            holder.totalNum.setText(context.getString(R.string.room_people, follows.get(index).getTotalNum()));
        }

        // The listener captures index at bind time and reads the list again when clicked.
        holder.logo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap that ClickThrottle reports as fast is dropped.
                if (ClickThrottle.isFastClick()) {
                    return;
                }
                Follow follow = follows.get(index);
                // The converted stream URL is written back into the list element itself before
                // that element is sent as the enter_room extra.
                follow.setFlv(StringUtils.convertRtmpUrl(follow.getFlv()));
                Intent intent = new Intent(context, RoomActivity.class);
                intent.putExtra("enter_room", follow);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return follows.size();
    }

    /**
     * Looks up each child view once so bindItem does not search the item tree on every bind.
     */
    public static class FollowViewHolder extends RecyclerView.ViewHolder{
        SimpleDraweeView head;
        TextView name;
        TextView location;
        TextView shortId;
        TextView totalNum;
        SimpleDraweeView logo;
        ImageView starLevel;
        TextView family;
        ImageView sign;
        ImageView nationFlag;

        public FollowViewHolder(View itemView) {
            super(itemView);
            head = (SimpleDraweeView) itemView.findViewById(R.id.user_head);
            name = (TextView) itemView.findViewById(R.id.user_name);
            location = (TextView) itemView.findViewById(R.id.user_location);
            shortId = (TextView) itemView.findViewById(R.id.user_short);
            totalNum = (TextView) itemView.findViewById(R.id.total_num);
            logo = (SimpleDraweeView) itemView.findViewById(R.id.live_logo);
            starLevel = (ImageView) itemView.findViewById(R.id.user_star_level);
            family = (TextView) itemView.findViewById(R.id.family);
            sign = (ImageView) itemView.findViewById(R.id.user_sign);
            nationFlag = (ImageView) itemView.findViewById(R.id.nation_flag);
        }
    }
}
