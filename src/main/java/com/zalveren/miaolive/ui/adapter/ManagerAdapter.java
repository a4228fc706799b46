/*
 * Shows a list of LiveRoom entries as manager rows in a RecyclerView, each with avatar, nickname,
 * gender icon and grade level. The adapter keeps the caller's list and reads it on every bind, so
 * edits to that list appear once the caller notifies the adapter. Long-pressing a row reports its
 * position, user index and room id to the listener set through setListener.
 */
package com.zalveren.miaolive.ui.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zalveren.miaolive.model.LiveRoom;
import com.zalveren.miaolive.ui.view.GradeLevelView;
import com.zalveren.miaolive.util.DisplayUtils;
import com.zalveren.miaolivezhibo.R;

import java.util.List;

public class ManagerAdapter extends RecyclerView.Adapter{

    private List<LiveRoom> rooms;
    private Context context;

    public ManagerAdapter(List<LiveRoom> rooms, Context context) {
        this.rooms = rooms;
        this.context = context;
    }
    private OnRoomLongClickListener listener;

    public interface OnRoomLongClickListener{
        /**
         * Receives the bound position together with the row's user index and room id, so the
         * handler can act on the room without looking it up again.
         */
        void onRoomLongClick(int position, int userIdx, int roomId);
    }

    public void setListener(OnRoomLongClickListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(context).inflate(R.layout.item_setting_manager,parent,false);
        return new ManagerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindRoom((ManagerViewHolder)holder,position);
    }

    @Override
    public int getItemCount() {
        return rooms.size();
    }

    private void bindRoom(ManagerViewHolder holder,final int position) {
        String photo=rooms.get(position).getPhoto();
        // Only a null or empty photo string uses the bundled image.
        if(photo==null||"".equals(photo)){
            holder.head.setImageURI(Uri.parse("res://" + context.getPackageName() + "/2130837738"));
        }else{
            holder.head.setImageURI(Uri.parse(photo));
        }
        // The nickname's max width in ems comes from exact screen density matches: 1.5 gives 10,
        // 2.0 gives 11, 3.0 gives 12 and 4.0 gives 13. Any other value, such as 1.0 or 2.625,
        // falls through to 14.
        float d= DisplayUtils.getDensity(context);
        int number=0;
        if(d==1.5f){
            number=10;
        }else if(d==2.0f){
            number=11;
        }else if(d==3.0f){
            number=12;
        }else if(d==4.0f){
            number=13;
        }else {
            number=14;
        }
        holder.nickText.setMaxEms(number);
        holder.nickText.setText(rooms.get(position).getNickname());
        // Gender 1 shows the boy icon, and every other value, including unknown ones, shows the
        // girl icon.
        if(rooms.get(position).getGender()==1){
            holder.sexIcon.setImageResource(R.drawable.boy);
        }else{
            holder.sexIcon.setImageResource(R.drawable.girl);
        }
        holder.gradeLevelView.setLevel(rooms.get(position).getLevel(),0);
        // A new listener is attached on every bind. The position captured at bind time is the one
        // used for the list lookup when the press later happens.
        holder.layout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if(listener!=null){
                    listener.onRoomLongClick(position,rooms.get(position).getUserIdx(),rooms.get(position).getRoomId());
                }
                // Returning true consumes the long press even when no listener is set, so no
                // ordinary click follows it.
                return true;
            }
        });
    }
    /**
     * Finds the row's views once per inflated layout, so later binds on a recycled view only set
     * values.
     */
    private class ManagerViewHolder extends RecyclerView.ViewHolder{
        LinearLayout layout;
        SimpleDraweeView head;
        TextView nickText;
        ImageView sexIcon;
        GradeLevelView gradeLevelView;
        public ManagerViewHolder(View itemView) {
            super(itemView);
            this.layout=(LinearLayout)itemView.findViewById(R.id.manager_layout);
            this.head=(SimpleDraweeView)itemView.findViewById(R.id.user_head);
            this.nickText=(TextView) itemView.findViewById(R.id.user_nick);
            this.sexIcon=(ImageView)itemView.findViewById(R.id.user_sex);
            this.gradeLevelView=(GradeLevelView) itemView.findViewById(R.id.user_grade_level);
        }
    }
}
