/*
 * Lists red-packet ranking entries in a BaseAdapter, numbering rows from 1 and highlighting the
 * first three with a background image and distinct colours for rank and name. Each row shows the
 * entry's photo or a bundled fallback, a selected nickname and a cash line styled by
 * StringUtils.setTwoColorText. Rows are reused through a RankViewHolder kept in the view tag and
 * built once per inflated view.
 */
package com.zalveren.miaolive.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zalveren.miaolive.model.RedPacketRank;
import com.zalveren.miaolive.util.StringUtils;
import com.zalveren.miaolivezhibo.R;

import java.util.List;

public class RedPacketRankAdapter extends BaseAdapter {

    private Context context;

    private List<RedPacketRank> ranks;

    public RedPacketRankAdapter(Context context, List<RedPacketRank> ranks) {
        this.context = context;
        this.ranks = ranks;
    }

    @Override
    public int getCount() {
        return ranks.size();
    }

    @Override
    public Object getItem(int i) {
        return ranks.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        RankViewHolder viewHolder;
        // Only tagged views are reused; an untagged convert view is replaced by a fresh inflate.
        if (view == null || view.getTag() == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_red_packet_rank, null);
            viewHolder = createHolder(view);
            view.setTag(viewHolder);
        } else {
            viewHolder = (RankViewHolder) view.getTag();
        }
        // The rank number comes from the row position, not from the entry, so position 0 shows
        // "1"; the list must already be in rank order.
        viewHolder.rankNum.setText(String.valueOf(i + 1));
        // Both branches set the background visibility and both text colours, so a recycled row
        // from the top three loses its highlight when reused lower down.
        if (i < 3) {
            viewHolder.rankBg.setVisibility(View.VISIBLE);
            viewHolder.rankNum.setTextColor(context.getResources().getColor(R.color.packet_word));
            viewHolder.userName.setTextColor(context.getResources().getColor(R.color.vip_name));
        } else {
            viewHolder.rankBg.setVisibility(View.GONE);
            viewHolder.rankNum.setTextColor(Color.WHITE);
            viewHolder.userName.setTextColor(Color.WHITE);
        }

        String smallPic = ranks.get(i).getPhoto();
        if (smallPic == null || "".equals(smallPic)) {
            viewHolder.userHead.setImageURI(Uri.parse("res://" + context.getPackageName() + "/2130837738"));
        } else {
            viewHolder.userHead.setImageURI(Uri.parse(smallPic));
        }
        viewHolder.userName.setText(ranks.get(i).getNickname());
        // A TextView must be selected for a marquee ellipsize to scroll, so the name can scroll if
        // the layout asks for a marquee.
        viewHolder.userName.setSelected(true);
        String text = context.getString(R.string.coin_num, ranks.get(i).getCash());
        // The cash text splits two characters before its end, passing 16 white and 12 vip_name_60
        // to setTwoColorText.
        StringUtils.setTwoColorText(viewHolder.cashNum, text, text.length() - 2, 16, Color.WHITE, 12, context.getResources().getColor(R.color.vip_name_60));
        return view;
    }

    private RankViewHolder createHolder(View convertView) {
        RankViewHolder holder = new RankViewHolder();
        holder.rankBg = (ImageView) convertView.findViewById(R.id.bg_rank);
        holder.rankNum = (TextView) convertView.findViewById(R.id.rank_num);
        holder.userHead = (SimpleDraweeView) convertView.findViewById(R.id.user_head);
        holder.userName = (TextView) convertView.findViewById(R.id.user_name);
        holder.cashNum = (TextView) convertView.findViewById(R.id.cash_num);
        return holder;
    }

    static class RankViewHolder {
        private ImageView rankBg;

        private TextView rankNum;

        private SimpleDraweeView userHead;

        private TextView userName;

        private TextView cashNum;
    }
}
