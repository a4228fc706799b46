/*
 * Lists the gift count choices as images, one row for each drawable resource id in the given list,
 * and reuses row views through a holder kept in the tag.
 */
package com.zalveren.miaolive.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.zalveren.miaolivezhibo.R;

import java.util.List;

/**
 * 礼物数量选择适配器
 *
 */
public class GiftCountAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<Integer> icons;

    public GiftCountAdapter(Context c, List<Integer> uris) {
        this.icons = uris;
        inflater = LayoutInflater.from(c);
    }

    @Override
    public int getCount() {
        // A null list is treated as empty, so no rows are shown.
        if (icons == null) {
            return 0;
        }
        return icons.size();
    }

    @Override
    public Object getItem(int position) {
        return icons.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View cView, ViewGroup parent) {
        CountViewHolder holder;
        // Inflates the row and looks up the image only for new rows; recycled rows reuse the
        // holder from their tag.
        if (cView == null) {
            holder = new CountViewHolder();
            cView = inflater.inflate(R.layout.item_gift_count, null);
            holder.iconView = (ImageView) cView.findViewById(R.id.image);
            cView.setTag(holder);
        } else {
            holder = (CountViewHolder) cView.getTag();
        }

        // Each list element is used directly as a drawable resource id.
        holder.iconView.setImageResource(icons.get(position));


        return cView;
    }

    static class CountViewHolder {
        ImageView iconView;
    }

}
