/*
 * Shows rows of suggested anchors, each with a head image, a name, a head count and a toggle mark,
 * and lets the user check or uncheck each one. onBindViewHolder fills a GuideViewHolder from the
 * GuideAnchor at that position. It also attaches a click handler that flips the anchor's selected
 * flag in the list, updates the mark at once and reports the new state to the
 * OnItemCheckedListener if one is set. Because the selected state lives in the GuideAnchor
 * objects, it is restored whenever a row is bound again.
 */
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
import com.zalveren.miaolive.listener.OnItemCheckedListener;
import com.zalveren.miaolive.model.GuideAnchor;
import com.zalveren.miaolivezhibo.R;

import java.util.List;

public class GuideAdapter extends RecyclerView.Adapter {

    /**
     * The list is kept as given, and selection changes are written into its elements.
     */
    private List<GuideAnchor> guides;
    private Context context;
    /**
     * Optional; when it is null, taps still change the model but nobody is told.
     */
    private OnItemCheckedListener selectListener;


    public GuideAdapter(List<GuideAnchor> guides, Context context) {
        this.guides = guides;
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_hot_guide, parent, false);
        return new GuideViewHolder(view);
    }


    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        GuideAnchor guide = guides.get(position);
        String photo = guide.getPhoto();
        if (!"".equals(photo) && photo != null) {
            ((GuideViewHolder) holder).head.setImageURI(Uri.parse(photo));
        } else {
            ((GuideViewHolder) holder).head.setImageURI(
                    Uri.parse("res://" + context.getPackageName() + "/2130837738"));
        }
        // The head count and person icon are shown only when the total exceeds 100. At 100 or below,
        // the count is cleared and the icon hidden.
        if (guide.getAllNum() > 100) {
            ((GuideViewHolder) holder).num.setText(context.getString(R.string.room_people, guide.getAllNum()));
            ((GuideViewHolder) holder).personImg.setVisibility(View.VISIBLE);
        } else {
            ((GuideViewHolder) holder).num.setText("");
            ((GuideViewHolder) holder).personImg.setVisibility(View.GONE);
        }
        ((GuideViewHolder) holder).name.setText(guide.getNickName());
        ((GuideViewHolder) holder).selected.setImageResource(
                guide.isSelected() ? R.drawable.icon_sel : R.drawable.icon_no_sel);

        ((GuideViewHolder) holder).itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click reads the anchor from the list again at the bound position, flips its
                // flag and sets the matching icon directly. It does not notify the adapter, so
                // only this row is redrawn.
                if (guides.get(position).isSelected()) {
                    ((GuideViewHolder) holder).selected.setImageResource(R.drawable.icon_no_sel);
                    guides.get(position).setSelected(false);
                } else {
                    ((GuideViewHolder) holder).selected.setImageResource(R.drawable.icon_sel);
                    guides.get(position).setSelected(true);
                }
                // The listener gets the position and the state after the flip; for example,
                // tapping an unchecked anchor reports the position with true.
                if (selectListener != null) {
                    selectListener.onItemChecked(position, guides.get(position).isSelected());
                }
            }

        });
    }

    @Override
    public int getItemCount() {
        // The list is used as given, so a null list from the constructor makes this throw.
        return guides.size();
    }

    /**
     * May be set or replaced at any time, because each click reads the current value.
     */
    public void setSelectListener(OnItemCheckedListener selectListener) {
        this.selectListener = selectListener;
    }

    public static class GuideViewHolder extends RecyclerView.ViewHolder {

        TextView num;
        TextView name;
        ImageView selected;
        ImageView personImg;
        SimpleDraweeView head;

        /**
         * Views are looked up once here and reused on every bind of this holder.
         */
        public GuideViewHolder(View itemView) {
            super(itemView);
            head = (SimpleDraweeView) itemView.findViewById(R.id.icon_guide_head);
            num = (TextView) itemView.findViewById(R.id.icon_guide_num);
            name = (TextView) itemView.findViewById(R.id.icon_guide_name);
            selected = (ImageView) itemView.findViewById(R.id.icon_guide_selected);
            personImg = (ImageView) itemView.findViewById(R.id.icon_person_img);
        }
    }
}
