/*
 * Lists user search results, each row showing an avatar, nickname, gender icon, grade level and
 * signature. Tapping a row opens a UserDialogFragment for that user through the given
 * FragmentManager. One layout and one holder type serve every row. The context is taken from the
 * parent in onCreateViewHolder and is used while binding for strings and density, so a holder must
 * be created before any bind.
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
import com.zalveren.miaolive.model.Search;
import com.zalveren.miaolive.ui.fragment.UserDialogFragment;
import com.zalveren.miaolive.ui.view.GradeLevelView;
import com.zalveren.miaolive.util.ClickThrottle;
import com.zalveren.miaolive.util.DisplayUtils;
import com.zalveren.miaolivezhibo.R;

import java.util.List;

public class SearchAdapter extends RecyclerView.Adapter {

    /**
     * Set in onCreateViewHolder; bindings read it for strings, density and the package name.
     */
    private Context context;

    private List<Search> results;

    private FragmentManager fragmentManager;

    public SearchAdapter(FragmentManager fragmentManager, List<Search> results) {
        this.results = results;
        this.fragmentManager = fragmentManager;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.item_search, parent, false);
        return new SearchViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        SearchViewHolder viewHolder = (SearchViewHolder) holder;
        String smallPic = results.get(position).getSmallPic();
        Uri uri = Uri.parse(smallPic);
        if (!"".equals(smallPic) && uri != null) {
            viewHolder.avatar.setImageURI(uri);
        } else {
            viewHolder.avatar.setImageURI(Uri.parse("res://" + context.getPackageName() + "/2130837738"));
        }
        // Nickname width grows with density: 1.5 gives 10 ems, 2.0 gives 11, 3.0 gives 12, 4.0
        // gives 13 and any other value gives 14. These are exact float checks, so a density such
        // as 2.75 gets 14.
        float densityDpi = DisplayUtils.getDensity(context);
        int maxLength;
        if (densityDpi == 1.5) {
            maxLength = 10;
        } else if (densityDpi == 2.0) {
            maxLength = 11;
        } else if (densityDpi == 3.0) {
            maxLength = 12;
        } else if (densityDpi == 4.0) {
            maxLength = 13;
        } else {
            maxLength = 14;
        }
        viewHolder.nickText.setMaxEms(maxLength);
        viewHolder.nickText.setText(results.get(position).getNickname());

        // Gender 1 shows the boy icon; any other value shows the girl icon.
        if (results.get(position).getGender() == 1) {
            viewHolder.sexIcon.setImageResource(R.drawable.boy);
        } else {
            viewHolder.sexIcon.setImageResource(R.drawable.girl);
        }
        // The result's level and grade level drive the grade view.
        viewHolder.gradeView.setLevel(results.get(position).getLevel(), results.get(position).getGradeLevel());

        // The signature is trimmed, so one of only spaces, such as "   ", becomes the default_sign
        // string.
        String sign = results.get(position).getSign().trim();
        if ("".equals(sign)) {
            sign = context.getString(R.string.default_sign);
        }
        viewHolder.signText.setText(sign);
        // The same dialog launch as in the room rank list, but with dialog_is_room false. The user
        // index comes from the result at the bound position, and fast repeat taps are ignored.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ClickThrottle.isFastClick()) {
                    UserDialogFragment userDialog = new UserDialogFragment();
                    Bundle data = new Bundle();
                    data.putSerializable("dialog_user", null);
                    data.putInt("dialog_idx", results.get(position).getUserIdx());
                    data.putBoolean("dialog_is_room", false);
                    userDialog.setArguments(data);
                    userDialog.show(fragmentManager, "dialog_user_fragment");
                }

            }
        });
    }

    @Override
    public int getItemCount() {
        return results.size();
    }

    /**
     * Looks up all five child views once per inflated row.
     */
    private class SearchViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView avatar;

        TextView nickText;

        ImageView sexIcon;

        GradeLevelView gradeView;

        TextView signText;

        public SearchViewHolder(View itemView) {
            super(itemView);
            avatar = (SimpleDraweeView) itemView.findViewById(R.id.user_head);
            nickText = (TextView) itemView.findViewById(R.id.user_nick);
            sexIcon = (ImageView) itemView.findViewById(R.id.user_sex);
            gradeView = (GradeLevelView) itemView.findViewById(R.id.user_grade_level);
            signText = (TextView) itemView.findViewById(R.id.user_sign);
        }
    }
}
