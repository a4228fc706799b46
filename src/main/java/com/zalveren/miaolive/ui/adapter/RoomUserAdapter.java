/*
 * Shows the users in a room as a RecyclerView of round avatars. Each avatar has a border colored
 * by the user's grand level and an optional level badge. Each bind records the user on its holder,
 * so a tap reports that row's user to the listener.
 */
package com.zalveren.miaolive.ui.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.zalveren.miaolive.model.RoomUser;
import com.zalveren.miaolive.util.AppUtils;
import com.zalveren.miaolive.util.LevelIconUtils;
import com.zalveren.miaolivezhibo.R;

import java.util.List;

public class RoomUserAdapter extends RecyclerView.Adapter<RoomUserAdapter.UserViewHolder> {

    private LayoutInflater inflater;
    private List<RoomUser> users;
    /**
     * Overwritten on every bind, so it only holds the most recently bound user; clicks read the
     * holder's user instead.
     */
    private RoomUser currentUser;
    private OnUserItemClickListener listener;
    private Context context;

    public RoomUserAdapter(Context c, List<RoomUser> users) {
        inflater = LayoutInflater.from(c);
        this.users = users;
        this.context = c;
    }

    public interface OnUserItemClickListener {
        void onItemClick2(View view, RoomUser user);
    }

    public void setOnItemClickListener(OnUserItemClickListener listener) {
        this.listener = listener;
    }

    public static class UserViewHolder extends RecyclerView.ViewHolder {
        private SimpleDraweeView headView;
        private ImageView levelView;
        private RoomUser user;

        public UserViewHolder(View itemView) {
            super(itemView);
        }
    }

    @Override
    public int getItemCount() {
        int itemCount = 0;
        // Both branches yield users.size(), so an empty list gives 0.
        if (users.size() == 0) {
            itemCount = 0;
        } else {
            itemCount = users.size();
        }
        return itemCount;
    }

    @Override
    public UserViewHolder onCreateViewHolder(ViewGroup parent, int position) {
        View view = inflater.inflate(R.layout.room_user_head, parent, false);
        UserViewHolder holder = new UserViewHolder(view);
        holder.headView = (SimpleDraweeView) view.findViewById(R.id.iv_user_head);
        holder.levelView = (ImageView) view.findViewById(R.id.iv_level);
        return holder;
    }

    @Override
    public void onBindViewHolder(final UserViewHolder holder, int position) {
        currentUser = users.get(position);
        holder.user = users.get(position);
        //等级边框色
        GenericDraweeHierarchy hierarchy = (GenericDraweeHierarchy) holder.headView.getHierarchy();
        RoundingParams roundingParams = hierarchy.getRoundingParams();
        roundingParams
                .setBorder(context.getResources().getColor(LevelIconUtils.getHeadColorGrade(currentUser.getGrandLevel())), roundingParams.getBorderWidth());
        // Setting the params back on the hierarchy is what applies the new border color.
        hierarchy.setRoundingParams(roundingParams);

        Uri photo = Uri.parse(currentUser.getPhoto());
        holder.headView.setImageURI(photo);
        int level = currentUser.getLevel();
        // The badge shows for level 11 and above, and also for level 9 on a debug channel; for
        // example, level 10 always hides it.
        if (level >= 11 || (AppUtils.isDebugChannel(context) && level == 9)) {
            holder.levelView.setVisibility(View.VISIBLE);
            holder.levelView.setImageResource(LevelIconUtils.getUserLevelIcon(level));
        } else {
            // INVISIBLE keeps the badge's space in the layout, unlike GONE, so the row layout does
            // not shift.
            holder.levelView.setVisibility(View.INVISIBLE);
        }

        // The handler is attached only if a listener exists at bind time, and it reports
        // holder.user, the row's own user.
        if (listener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick2(holder.itemView, holder.user);
                }
            });
        }
    }
}
