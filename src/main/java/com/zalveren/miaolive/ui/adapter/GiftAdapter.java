/*
 * Shows one page of gifts from a shared full list in a RecyclerView, with at most 8 gifts per
 * page. Each adapter instance is fixed to its page number at construction, and it turns positions
 * into full-list indices by adding page times 8. Binding sets either a coin-priced label or a name
 * label, loads the icon with animation autoplay, and forwards item taps to the gift listener. A
 * gift marked for auto-selection is clicked once on bind and then unmarked.
 */
package com.zalveren.miaolive.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.zalveren.miaolive.model.Gift;
import com.zalveren.miaolive.util.DisplayUtils;
import com.zalveren.miaolivezhibo.R;

import java.util.List;

public class GiftAdapter extends RecyclerView.Adapter<GiftAdapter.GiftViewHolder> {

    private Context context;
    private LayoutInflater inflater;
    private List<Gift> gifts = null;
    private int page;
    private int count;
    private OnGiftClickListener listener;

    public GiftAdapter(Context c, List<Gift> mList, int page) {
        this.gifts = mList;
        this.page = page;
        // The size is read once here, so gifts added to the list later do not change this page's
        // count.
        count = mList.size();
        context = c;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public GiftViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new GiftViewHolder(inflater.inflate(R.layout.item_gift, parent,
                false));
    }

    @Override
    public void onBindViewHolder(final GiftViewHolder holder, final int position) {
        // getItemId maps the page position to the full-list index; for example, page 2 and
        // position 3 give index 19.
        Gift gift = gifts.get((int) getItemId(position));
        Drawable drawable = context.getResources().getDrawable(R.drawable.coin);
        drawable.setBounds(0, 0, DisplayUtils.dpToPx(context, 14.0F), DisplayUtils.dpToPx(context, 14.0F));
        // Gift type 5 shows its name with no coin icon, and every other type shows its price after
        // the 14 dp coin icon.
        if (gift.getGiftType() == 5) {
            holder.priceText.setCompoundDrawables(null, null, null, null);
            holder.priceText.setText(gift.getName());
        } else {
            holder.priceText.setCompoundDrawables(drawable, null, null, null);
            holder.priceText.setText(String.valueOf(gift.getPrice()));
        }


        AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                .setAutoPlayAnimations(true)
                .setUri(Uri.parse(gift.getHotIcon()))
                .build();
        holder.iconView.setController(controller);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The listener gets the position within this page, not the full-list index.
                    listener.onGiftClick(v, position);
                }
            }
        });
        //设置预选礼物
        if (gift.isAutoSelect()) {
            // performClick runs the listener set just above, and then the flag is cleared so later
            // rebinds of this gift do not select it again.
            holder.itemView.performClick();
            gift.setAutoSelect(false);
        }

    }

    @Override
    public long getItemId(int position) {
        return page * 8 + position;
    }

    @Override
    public int getItemCount() {
        // Returns 8 for a full page and the remainder otherwise: with 20 gifts, pages 0 and 1 hold
        // 8 each and page 2 holds 20 - 16 = 4.
        return (count - page * 8 >= 8) ? 8 : count - page * 8;
    }

    class GiftViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView iconView;
        TextView priceText;

        GiftViewHolder(View view) {
            super(view);
            iconView = (SimpleDraweeView) view.findViewById(R.id.grid_item_img);
            priceText = (TextView) view.findViewById(R.id.grid_item_price);
        }
    }

    public interface OnGiftClickListener {
        void onGiftClick(View item, int position);
    }

    public void setOnGiftClickListener(OnGiftClickListener l) {
        listener = l;
    }


}
