/*
 * Lists report reasons in a BaseAdapter, each row showing the reason text and a radio button. The
 * button is checked only on the row whose position equals the stored selection. Rows are recycled
 * through a ReasonViewHolder kept in the view tag, and setSelectedId changes which row is checked
 * the next time rows are drawn.
 */
package com.zalveren.miaolive.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zalveren.miaolivezhibo.R;

import java.util.List;

public class ReasonAdapter extends BaseAdapter {

    private List<String> reasons;

    /**
     * -1 means no row is selected, since positions start at 0. setSelectedId does not call
     * notifyDataSetChanged, so the change shows only when rows are redrawn.
     */
    private long selectedId = -1L;

    public ReasonAdapter(List<String> reasons) {
        this.reasons = reasons;
    }

    @Override
    public int getCount() {
        return reasons.size();
    }

    @Override
    public Object getItem(int i) {
        return reasons.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ReasonViewHolder viewHolder;
        // A convert view without a tag is replaced by a fresh inflate, so only views built here
        // are reused.
        if (view == null || view.getTag() == null) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_report_reason, null);
            viewHolder = createHolder(view);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ReasonViewHolder) view.getTag();
        }
        viewHolder.reasonText.setText(reasons.get(i));
        // Both branches set the checked state, so a recycled row does not stay checked from its
        // old position.
        if (selectedId == i) {
            viewHolder.selectButton.setChecked(true);
        } else {
            viewHolder.selectButton.setChecked(false);
        }
        return view;
    }

    private ReasonViewHolder createHolder(View convertView) {
        ReasonViewHolder holder = new ReasonViewHolder();

        holder.reasonText = (TextView) convertView.findViewById(R.id.reason);
        holder.selectButton = (RadioButton) convertView.findViewById(R.id.reason_select);
        return holder;
    }

    public void setSelectedId(long position) {
        selectedId = position;
    }

    static class ReasonViewHolder {
        private TextView reasonText;

        private RadioButton selectButton;
    }

}
