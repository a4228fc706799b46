/*
 * Shows recharge packages as rows with a price label and a coin label, and reports taps to one
 * OnRechargeClickListener. onBindViewHolder prefers the item's own display strings. It formats the
 * numbers itself only when those strings are missing: the price becomes a currency sign plus the
 * cash amount, and the coins go through setCoinText, which styles the coin figure and any contents
 * text with spans. setItems swaps the backing list and redraws every row.
 */
package com.zalveren.miaolive.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalveren.miaolive.model.Recharge;
import com.zalveren.miaolive.util.StringUtils;
import com.zalveren.miaolivezhibo.R;

import java.util.List;

/**
 * Recharge Adapter
 */
public class RechargeAdapter extends RecyclerView.Adapter {

    private Context context;

    private List<Recharge> items;

    private OnRechargeClickListener listener;

    public RechargeAdapter(Context context, List<Recharge> items) {
        this.items = items;
        this.context = context;
    }

    /**
     * Replaces the list reference and rebinds every row.
     */
    public void setItems(List<Recharge> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_recharge, parent, false);
        return new RechargeViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        RechargeViewHolder viewHolder = (RechargeViewHolder) holder;
        final Recharge recharge = items.get(position);
        int coin = items.get(position).getVirtualCash();
        int cash = items.get(position).getCash();
        // A null or empty cash view string falls back to the ￥ sign, a space and the integer cash,
        // so cash 6 shows "￥ 6".
        if (recharge.getCashView() != null && recharge.getCashView().length() > 0) {
            viewHolder.rechargeText.setText(recharge.getCashView());
        } else {
            viewHolder.rechargeText.setText("￥" + " " + cash);
        }
        if (recharge.getVirtualCashView() != null && recharge.getVirtualCashView().length() > 0) {
            // When the virtual cash text contains one particular character, that character is
            // replaced by another before display; otherwise the text is shown as given.
            if (recharge.getVirtualCashView().contains("喵")) {
                viewHolder.coinText.setText(recharge.getVirtualCashView().replace("喵", "猫"));
            } else
                viewHolder.coinText.setText(recharge.getVirtualCashView());
        } else {
            setCoinText(viewHolder.coinText, coin, recharge.getContents());
        }
        // The click reports the package's channel string and cash amount; when no listener is set,
        // taps do nothing.
        viewHolder.moneyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onRechargeClick(recharge.getChannelStr(), recharge.getCash());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    public static class RechargeViewHolder extends RecyclerView.ViewHolder {

        LinearLayout moneyLayout;

        TextView coinText;

        TextView rechargeText;

        public RechargeViewHolder(View itemView) {
            super(itemView);
            moneyLayout = ((LinearLayout) itemView.findViewById(R.id.money_layout));
            coinText = ((TextView) itemView.findViewById(R.id.coin_money));
            rechargeText = ((TextView) itemView.findViewById(R.id.recharge));
        }
    }

    /**
     * Builds the coin label. With empty contents, the formatted coin_money string goes to
     * StringUtils.setTwoColorText with split index length − 1, sizes 16 and 14, and colours black
     * and black_60.
     */
    private void setCoinText(TextView coinText, int coin, String str) {
        if ("".equals(str)) {
            String text = context.getString(R.string.coin_money, coin);
            StringUtils.setTwoColorText(coinText, text, text.length() - 1, 16, Color.BLACK, 14, context.getResources().getColor(R.color.black_60));
        } else {
            // Contents not already in parentheses get " (" and ")" added, so "bonus" becomes "
            // (bonus)". Contents already in parentheses are appended with no leading space.
            if (!(str.startsWith("(") && str.endsWith(")"))) {
                str = " (" + str + ")";
            }
            String text = context.getString(R.string.coin_money, coin) + str;
            // The first space in the combined text marks the split. The text before it is 16
            // black, the space is 14 black_60, and the range from end + 2 onward is 14 gift_cash;
            // the true flag makes the sizes dip. Example: for "AB CD", end is 2, so "AB" is large
            // black, the space is small black_60, "C" at index 3 gets no span, and "D" is
            // gift_cash.
            int end = text.indexOf(" ");

            SpannableString styledText = new SpannableString(text);
            styledText.setSpan(new AbsoluteSizeSpan(14, true), end, end + 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            styledText.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.black_60)), end, end + 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            styledText.setSpan(new AbsoluteSizeSpan(16, true), 0, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            styledText.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.black)), 0, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            styledText.setSpan(new AbsoluteSizeSpan(14, true), end + 2, text.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            styledText.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.gift_cash)), end + 2, text.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

            coinText.setText(styledText);
        }
    }

    /**
     * Receives the channel string as type, plus the cash amount of the tapped package.
     */
    public interface OnRechargeClickListener {

        void onRechargeClick(String type, int cash);

    }

    public void setOnRechargeClickListener(OnRechargeClickListener listener) {
        this.listener = listener;
    }
}
