/*
 * Lists anchors found by search as RecyclerView rows showing avatar, audience count and either a
 * place name or a distance. When row 0 is bound and that anchor has a distance, the whole backing
 * list is sorted in place by ascending distance before row 0 is read, which reorders the caller's
 * list. Tapping a row copies the anchor's fields into a Follow and starts RoomActivity with it
 * under the "enter_room" extra, unless ClickThrottle.isFastClick() returns true.
 */
package com.zalveren.miaolive.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.zalveren.miaolive.model.CityAnchor;
import com.zalveren.miaolive.model.Follow;
import com.zalveren.miaolive.ui.activity.RoomActivity;
import com.zalveren.miaolive.util.ClickThrottle;
import com.zalveren.miaolive.util.StringUtils;
import com.zalveren.miaolivezhibo.R;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SearchAnchorAdapter extends RecyclerView.Adapter{
    private List<CityAnchor> anchors;
    private Context context;

    public SearchAnchorAdapter(List<CityAnchor> anchors, Context context) {
        this.anchors = anchors;
        this.context = context;

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_anchor,parent,false);
        return new SearchAnchorViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Sorting runs only while binding position 0 and depends on that anchor alone. The
        // comparator compares distances directly, so it needs every anchor to have a non-null
        // distance whenever the first one does.
        if (position == 0 && anchors.get(position).getDistance() != null) {
            Collections.sort(anchors, new Comparator<CityAnchor>() {
                @Override
                public int compare(CityAnchor lhs, CityAnchor rhs) {
                    return compareByDistance(lhs, rhs);
                }

                public int compareByDistance(CityAnchor lhs, CityAnchor rhs) {
                    return lhs.getDistance().compareTo(rhs.getDistance());
                }
            });
        }
        final CityAnchor anchor= anchors.get(position);
        String photo=anchor.getPhoto();
        // Non-empty photos load through a controller with auto-play, so animated images play. Null
        // or empty photos use the bundled resource image.
        if (!"".equals(photo) && photo!=null) {
            AbstractDraweeController controller= Fresco.newDraweeControllerBuilder()
                    .setUri(photo)
                    .setAutoPlayAnimations(true)
                    .build();
            ((SearchAnchorViewHolder)holder).head.setController(controller);
        }else{
            ((SearchAnchorViewHolder)holder).head.setImageURI(Uri.parse("res://" + context.getPackageName() + "/2130837738"));
        }
        ((SearchAnchorViewHolder)holder).userCountText.setText(String.valueOf(anchor.getAllnum()));
        String position1=anchor.getPosition();
        // Position text needs a non-empty position. With a null distance the place name is shown,
        // and with a distance present a formatted distance replaces it.
        if (position1 != null && !"".equals(position1)){
            if(anchor.getDistance()==null){
                ((SearchAnchorViewHolder)holder).locationText.setText(position1);
            }else{
                // Above 1 the distance is shown in kilometres rounded to one decimal: 2.346 gives
                // round(23.46)=23, then 2.3. At 1 or less it is shown in metres, truncated: 0.4567
                // gives 456.
                if(anchor.getDistance()>1){
                    ((SearchAnchorViewHolder) holder).locationText.
                            setText(context.getString(R.string.distance_km, String.valueOf((Math.round(anchor.getDistance() * 10)) / 10.0)));
                }else{
                    int distance=(int) (anchor.getDistance()*1000);
                    ((SearchAnchorViewHolder) holder).locationText.
                            setText(context.getString(R.string.distance_m,distance));
                }

            }
        }else{
            ((SearchAnchorViewHolder)holder).locationText.setText(R.string.default_location);
        }
        ((SearchAnchorViewHolder) holder).itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When isFastClick() returns true the tap does nothing, so rapid repeated taps
                // don't start RoomActivity again.
                if(!ClickThrottle.isFastClick()){
                    Follow follow = new Follow();
                    follow.setRoomId(anchor.getRoomid());
                    follow.setUserIdx(anchor.getUseridx());
                    follow.setServerId(anchor.getServerid());
                    follow.setAnchorName(anchor.getNickname());
                    follow.setGender(anchor.getSex());
                    // The same photo URL fills both the big and the small picture fields of the
                    // Follow.
                    follow.setBigPic(anchor.getPhoto());
                    follow.setSmallPic(anchor.getPhoto());
                    follow.setFlv(StringUtils.convertRtmpUrl(anchor.getFlv()));
                    follow.setGps(anchor.getPosition());
                    follow.setStarLevel(anchor.getStarlevel());
                    Intent intent = new Intent(context, RoomActivity.class);
                    intent.putExtra("enter_room", follow);
                    context.startActivity(intent);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return anchors.size();
    }

    /**
     * userCountText shows getAllnum() and locationText shows either the position or the distance,
     * whatever their view ids suggest.
     */
    public static class SearchAnchorViewHolder extends RecyclerView.ViewHolder{
        SimpleDraweeView head;
        TextView userCountText;
        TextView locationText;


        public SearchAnchorViewHolder(View itemView) {
            super(itemView);
            head=(SimpleDraweeView)itemView.findViewById(R.id.icon_search_user_head);
            userCountText=(TextView) itemView.findViewById(R.id.icon_search_local_text);
            locationText=(TextView) itemView.findViewById(R.id.search_local_text);
        }
    }
}
