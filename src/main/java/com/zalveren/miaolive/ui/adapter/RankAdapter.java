/*
 * Displays a ranked list of Rank entries in a RecyclerView, giving positions 0, 1 and 2 their own
 * layouts and every later position a shared layout that also shows a rank number. getItemViewType
 * maps a position to a view type, and onCreateViewHolder inflates the layout for that type.
 * onBindViewHolder sends both holder kinds through bindRankItem, which fills the avatar, nickname,
 * contribution, gender icon and grade. Tapping a row opens a UserDialogFragment for that entry's
 * user through the supplied FragmentManager. The context is captured from the parent in
 * onCreateViewHolder, so binding depends on a holder having been created first.
 */
package com.zalveren.miaolive.ui.adapter;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zalveren.miaolive.model.Rank;
import com.zalveren.miaolive.ui.fragment.UserDialogFragment;
import com.zalveren.miaolive.ui.view.GradeLevelView;
import com.zalveren.miaolive.util.ClickThrottle;
import com.zalveren.miaolive.util.DisplayUtils;
import com.zalveren.miaolivezhibo.R;

import java.util.List;

public class RankAdapter extends RecyclerView.Adapter {

    /**
     * Taken from the parent ViewGroup on each onCreateViewHolder call; bindRankItem reads it for
     * strings, density and the package name, and it is null before the first holder is created.
     */
    private Context context;

    /**
     * Held by reference, and getItemCount and every bind read it directly.
     */
    private List<Rank> ranks;

    private FragmentManager fragmentManager;

    public RankAdapter(FragmentManager fragmentManager, List<Rank> ranks) {
        this.ranks = ranks;
        this.fragmentManager = fragmentManager;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        TopRankViewHolder viewHolder;
        // Types 0 to 2 each get their own top-three layout but share TopRankViewHolder. Type 3 and
        // any other value get the normal layout with NormalRankViewHolder, whose extra field holds
        // the rank number.
        switch (viewType) {
            case 0:
                View itemFirst = LayoutInflater.from(context).inflate(R.layout.item_room_rank_first, parent, false);
                viewHolder = new TopRankViewHolder(itemFirst);
                break;

            case 1:
                View itemSecond = LayoutInflater.from(context).inflate(R.layout.item_room_rank_second, parent, false);
                viewHolder = new TopRankViewHolder(itemSecond);
                break;
            case 2:
                View itemThird = LayoutInflater.from(context).inflate(R.layout.item_room_rank_third, parent, false);
                viewHolder = new TopRankViewHolder(itemThird);
                break;
            default:
                View itemNormal = LayoutInflater.from(context).inflate(R.layout.item_room_rank_normal, parent, false);
                viewHolder = new NormalRankViewHolder(itemNormal);
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Each cast matches the holder that onCreateViewHolder built for the same type. Both
        // branches reach one bindRankItem, because NormalRankViewHolder is a subclass and the
        // method checks instanceof itself.
        switch (getItemViewType(position)) {
            case 0:
            case 1:
            case 2:
                bindRankItem((TopRankViewHolder) holder, position);
                break;

            case 3:
                bindRankItem((NormalRankViewHolder) holder, position);
                break;
        }

        // A new listener is set on each bind, replacing the one left from the holder's previous
        // position. A tap is ignored when ClickThrottle reports a fast click.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ClickThrottle.isFastClick()) {
                    UserDialogFragment userDialog = new UserDialogFragment();
                    Bundle data = new Bundle();
                    // The dialog gets no user object, only the user index, and dialog_is_room is
                    // true here where SearchAdapter passes false.
                    data.putSerializable("dialog_user", null);
                    data.putInt("dialog_idx", ranks.get(position).getUserIdx());
                    data.putBoolean("dialog_is_room", true);
                    userDialog.setArguments(data);
                    userDialog.show(fragmentManager, "dialog_user_fragment");
                }

            }
        });
    }

    @Override
    public int getItemCount() {
        return ranks.size();
    }

    @Override
    public int getItemViewType(int position) {
        int type;
        // Example: position 0 gives type 0, position 2 gives 2, position 7 gives 3; the first
        // three types double as the top-three slot.
        switch (position) {
            case 0:
                type = 0;
                break;
            case 1:
                type = 1;
                break;
            case 2:
                type = 2;
                break;
            default:
                type = 3;
                break;
        }
        return type;
    }


    /**
     * Fills one row. For a NormalRankViewHolder it also writes the entry's order as the rank text,
     * so getOrder() 4 shows "4".
     */
    private void bindRankItem(TopRankViewHolder holder, int position) {
        if (holder instanceof NormalRankViewHolder) {
            NormalRankViewHolder viewHolder = (NormalRankViewHolder) holder;
            viewHolder.rankText.setText(String.valueOf(ranks.get(position).getOrder()));
        }
        String smallPic = ranks.get(position).getSmallPic();
        if (!"".equals(smallPic) && smallPic != null) {
            holder.avatar.setImageURI(Uri.parse(smallPic));
        } else {
            holder.avatar.setImageURI(Uri.parse("res://" + context.getPackageName() + "/2130837738"));
        }


        // Only rows after the top three cap the nickname width, and the cap depends on density:
        // 1.5 gives 6 ems, 2.0 gives 7, 3.0 or 4.0 give 8, and any other value such as 2.625 gives
        // 9. The checks are exact float matches.
        if (position > 2) {
            float densityDpi = DisplayUtils.getDensity(context);
            int maxLength;
            if (densityDpi == 1.5) {
                maxLength = 6;
            } else if (densityDpi == 2.0) {
                maxLength = 7;
            } else if (densityDpi == 3.0) {
                maxLength = 8;
            } else if (densityDpi == 4.0) {
                maxLength = 8;
            } else {
                maxLength = 9;
            }
            holder.nickText.setMaxEms(maxLength);
        }
        holder.nickText.setText(ranks.get(position).getAnchorName());
        // The contribution is put into the contribution_value format string.
        holder.contributionText.setText(context.getString(R.string.contribution_value, ranks.get(position).getContribution()));

        // Gender 1 shows the boy icon; any other value, 0 included, shows the girl icon.
        if (ranks.get(position).getGender() == 1) {
            holder.sexIcon.setImageResource(R.drawable.boy);
        } else {
            holder.sexIcon.setImageResource(R.drawable.girl);
        }
        holder.gradeView.setLevel(ranks.get(position).getLevel(), ranks.get(position).getGrade());
    }

    /**
     * Holds the views shared by every layout; the lookups run once per inflated row, not per bind.
     */
    private class TopRankViewHolder extends RecyclerView.ViewHolder {

        SimpleDraweeView avatar;

        TextView nickText;

        ImageView sexIcon;

        GradeLevelView gradeView;

        TextView contributionText;

        public TopRankViewHolder(View itemView) {
            super(itemView);
            avatar = (SimpleDraweeView) itemView.findViewById(R.id.user_head);
            nickText = (TextView) itemView.findViewById(R.id.user_nick);
            sexIcon = (ImageView) itemView.findViewById(R.id.user_sex);
            gradeView = (GradeLevelView) itemView.findViewById(R.id.user_grade_level);

            contributionText = (TextView) itemView.findViewById(R.id.tv_contribution);
        }
    }

    /**
     * Used for positions 3 and later; adds the user_rank view that only the normal layout is read
     * for.
     */
    private class NormalRankViewHolder extends TopRankViewHolder {

        TextView rankText;

        public NormalRankViewHolder(View itemView) {
            super(itemView);
            rankText = (TextView) itemView.findViewById(R.id.user_rank);
        }
    }
}
