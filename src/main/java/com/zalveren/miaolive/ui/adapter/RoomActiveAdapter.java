/*
 * Shows room activity items as small web views in a RecyclerView, and each one renders the item's
 * HTML string over a transparent background. Items without a link are hidden. The rest get a fixed
 * 110 dp square when the list holds a single item, and otherwise are sized from the item's own x
 * and y values. Taps land on a separate click view and report that row's own info to the listener.
 */
package com.zalveren.miaolive.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zalveren.miaolive.model.RoomActiveInfo;
import com.zalveren.miaolive.util.DisplayUtils;
import com.zalveren.miaolivezhibo.R;

import java.util.List;

public class RoomActiveAdapter extends RecyclerView.Adapter<RoomActiveAdapter.ActiveViewHolder> {

    private Context context;
    private LayoutInflater inflater;
    private List<RoomActiveInfo> infos;
    /**
     * Overwritten on every bind, so it only holds the most recently bound item.
     */
    private RoomActiveInfo currentInfo;
    private OnActiveItemClickListener listener;

    public RoomActiveAdapter(Context c, List<RoomActiveInfo> infos) {
        inflater = LayoutInflater.from(c);
        this.infos = infos;
        this.context = c;
    }

    public interface OnActiveItemClickListener {
        void onItemClick3(View view, RoomActiveInfo info);
    }

    public void setOnItemClickListener(OnActiveItemClickListener listener) {
        this.listener = listener;
    }

    public static class ActiveViewHolder extends RecyclerView.ViewHolder {
        private WebView webView;
        private RelativeLayout container;
        /**
         * Per-row copy of the bound item, which the click handler uses so each tap reports its own
         * row.
         */
        private RoomActiveInfo info;
        private ImageView clickView;

        public ActiveViewHolder(View itemView) {
            super(itemView);
        }
    }

    @Override
    public int getItemCount() {
        int itemCount = 0;
        // Both branches yield infos.size(), so an empty list gives 0.
        if (infos.size() == 0) {
            itemCount = 0;
        } else {
            itemCount = infos.size();
        }
        return itemCount;
    }

    @Override
    public ActiveViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.web_activity, parent, false);
        ActiveViewHolder holder = new ActiveViewHolder(view);
        // Child views are looked up once per created holder and cached on it.
        holder.webView = (WebView) view.findViewById(R.id.wb_activity);
        holder.clickView = (ImageView) view.findViewById(R.id.web_view_click);
        holder.container = (RelativeLayout) view.findViewById(R.id.ry_web);
        return holder;
    }

    @Override
    public void onBindViewHolder(final ActiveViewHolder holder, int position) {
        currentInfo = infos.get(position);
        holder.info = infos.get(position);
        // With no link the row is hidden, its click handler is cleared and the bind stops here.
        if (currentInfo.getLink() == null || currentInfo.getLink().length() == 0) {
            holder.container.setVisibility(View.GONE);
            holder.webView.setVisibility(View.GONE);
            holder.clickView.setOnClickListener(null);
            return;
        }
        holder.container.setVisibility(View.VISIBLE);
        holder.webView.setVisibility(View.VISIBLE);

        // A lone item gets a fixed 110 by 110 dp box whatever its own x and y are.
        if (infos.size() == 1) {
            int dp = DisplayUtils.dpToPx(context, 110.0F);
            holder.container.getLayoutParams().height = dp;
            holder.webView.getLayoutParams().height = dp;

            int dpX = DisplayUtils.dpToPx(context, 110.0F);
            holder.container.getLayoutParams().width = dpX;
            holder.webView.getLayoutParams().width = dpX;
        } else {
            // The 10 is subtracted after the dpToPx conversion, so it is in the converted units,
            // not in dp.
            int dp = DisplayUtils.dpToPx(context, currentInfo.getY()) - 10;
            holder.container.getLayoutParams().height = dp;
            holder.webView.getLayoutParams().height = dp;

            int dpX = DisplayUtils.dpToPx(context, currentInfo.getX());
            holder.container.getLayoutParams().width = dpX;
            holder.webView.getLayoutParams().width = dpX;
        }
        holder.webView.getSettings().setDefaultTextEncodingName("UTF-8");
        // A background color of 0 is fully transparent, so the page draws over whatever lies
        // behind the web view.
        holder.webView.setBackgroundColor(0);
        // loadData renders the string from getSmallpic as HTML content rather than loading it as a
        // URL; the encoding set above matches the charset in the mime type.
        holder.webView.loadData(currentInfo.getSmallpic(), "text/html; charset=UTF-8", null);

        // The click handler is attached only if a listener is set at bind time, so rows bound
        // before setOnItemClickListener have none until they are bound again.
        if (listener != null) {
            holder.clickView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick3(holder.clickView, holder.info);
                }
            });
        }
    }
}
