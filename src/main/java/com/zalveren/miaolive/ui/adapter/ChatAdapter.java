/*
 * Renders a chat conversation as list rows and picks one of three layouts for each message from
 * its sender and recipient ids. A message whose from and to ids are both 0 becomes a notice whose
 * tail is a colored link. Tapping that link fills and shows the reminder text, then notifies the
 * private-chat listener. A message from the user held by UserManager shows on the self side with
 * the self avatar, and any other message shows on the other side. Avatar taps reach this adapter's
 * own onClick, which reads the row position stored on the avatar and reports that message's sender
 * id to the head-click listener.
 */
package com.zalveren.miaolive.ui.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zalveren.miaolive.manager.UserManager;
import com.zalveren.miaolive.model.Chat;
import com.zalveren.miaolivezhibo.R;

import java.util.List;

/**
 * Serves as the click listener for both avatar views of every row, so one onClick handles every
 * row.
 */
public class ChatAdapter extends BaseAdapter implements View.OnClickListener {

    private Context context;
    private LayoutInflater inflater;
    /**
     * Held by reference, so changes to the list appear after the owner calls notifyDataSetChanged.
     */
    private List<Chat> chats;
    private OnChatHeadClickListener headClickListener;
    private OnPrivateChatClickListener privateChatListener;

    public interface OnChatHeadClickListener {
        /**
         * Receives the sender id of the message whose avatar was tapped, not the list position.
         */
        void onHeadClick(int userIdx);
    }

    public interface OnPrivateChatClickListener {
        /**
         * Fired after the notice link has filled and shown the reminder text.
         */
        void onPrivateChatClick();
    }

    public ChatAdapter(Context c, List<Chat> chatList) {
        inflater = LayoutInflater.from(c);
        chats = chatList;
        this.context = c;
    }

    @Override
    public int getCount() {
        return chats.size();
    }

    @Override
    public Object getItem(int position) {
        return chats.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        Chat chat = (Chat) getItem(position);
        ChatViewHolder holder;
        // A new row is inflated only when no recycled view is offered, and the holder is stored as
        // the view's tag so later binds reuse its view lookups.
        if (view == null) {
            view = inflater.inflate(R.layout.item_list_chat, null);
            holder = new ChatViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ChatViewHolder) view.getTag();
            holder.remindText.setTag(chat);
        }

        // Both ids being 0 marks a notice rather than a message between users, and this check runs
        // first, so such an entry never reaches the sender comparison below.
        if (chats.get(position).getFromUserIdx() == 0 && chats.get(position).getToUserIdx() == 0) {
            holder.noSendText.setVisibility(View.VISIBLE);
            holder.otherHeadView.setVisibility(View.GONE);
            holder.selfHeadView.setVisibility(View.GONE);
            holder.heText.setVisibility(View.GONE);
            holder.meText.setVisibility(View.GONE);
            // The span's click handler runs later, so it captures this final copy of the holder.
            final ChatViewHolder viewHolder = holder;
            SpannableString spanString = new SpannableString(
                    chats.get(position).getContent() + "\n"
                            + context.getString(R.string.private_chat0));
            // On tap, builds a four-line text from string resources, puts it in the reminder view,
            // shows that view, and only then calls the private-chat listener if one is set.
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    viewHolder.remindText.setVisibility(View.VISIBLE);
                    SpannableString spanString = new SpannableString(
                            context.getString(R.string.private_chat1) + "\n"
                                    + context.getString(R.string.private_chat2) + "\n"
                                    + context.getString(R.string.private_chat3) + "\n"
                                    + context.getString(R.string.private_chat4));
                    viewHolder.remindText.setText(spanString);
                    if (privateChatListener != null) {
                        privateChatListener.onPrivateChatClick();
                    }
                }

                // Overriding without calling the superclass only sets the link color, so the
                // default underline is not drawn.
                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setColor(context.getResources().getColor(R.color.err_private));
                }
            };
            // The clickable range runs from character offset 17 to the end of the combined
            // content-plus-notice text, so that text must be at least 17 characters long for
            // setSpan to accept it.
            spanString.setSpan(clickableSpan, 17, spanString.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.noSendText.setText(spanString);
            // LinkMovementMethod is what routes taps to the span; without it the link text would
            // not react.
            holder.noSendText.setMovementMethod(LinkMovementMethod.getInstance());
        } else if (chats.get(position).getFromUserIdx() == UserManager.getInstance().getUser()
                .getIdx()) {
            // Every view of the other layouts is hidden here, so a recycled row from another case
            // shows only the self avatar and text.
            holder.remindText.setVisibility(View.GONE);
            holder.noSendText.setVisibility(View.GONE);
            holder.otherHeadView.setVisibility(View.GONE);
            holder.selfHeadView.setVisibility(View.VISIBLE);
            holder.heText.setVisibility(View.GONE);
            holder.meText.setVisibility(View.VISIBLE);
            holder.meText.setText(chats.get(position).getContent());
            if (chats.get(position).getFromHead() != null) {
                holder.selfHeadView
                        .setImageURI(Uri.parse(chats.get(position).getFromHead()));
            }
        } else {
            holder.remindText.setVisibility(View.GONE);
            holder.noSendText.setVisibility(View.GONE);
            holder.otherHeadView.setVisibility(View.VISIBLE);
            holder.selfHeadView.setVisibility(View.GONE);
            holder.meText.setVisibility(View.GONE);
            holder.heText.setVisibility(View.VISIBLE);
            holder.heText.setText(chats.get(position).getContent());
            // The other-side avatar is loaded only when a head URL is present and the sender id is
            // nonzero.
            if (chats.get(position).getFromHead() != null
                    && chats.get(position).getFromUserIdx() != 0) {
                holder.otherHeadView
                        .setImageURI(Uri.parse(chats.get(position).getFromHead()));
            }
        }
        // Listeners and position tags are set on every bind, after the branch, so a recycled
        // avatar reports the position it now shows.
        holder.otherHeadView.setOnClickListener(this);
        holder.selfHeadView.setOnClickListener(this);
        holder.otherHeadView.setTag(position);
        holder.selfHeadView.setTag(position);
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_otherHead:
            case R.id.iv_selfHead:
                // The tag holds the boxed position set in getView.
                int position = (int) v.getTag();
                if (headClickListener != null) {
                    headClickListener.onHeadClick(chats.get(position).getFromUserIdx());
                }
                break;
        }
    }

    /**
     * Caches the six child views of one row so each bind skips findViewById.
     */
    private class ChatViewHolder {
        private TextView meText, heText, noSendText, remindText;
        private SimpleDraweeView otherHeadView, selfHeadView;

        public ChatViewHolder(View view) {
            meText = (TextView) view.findViewById(R.id.tv_chatMe);
            heText = (TextView) view.findViewById(R.id.tv_chatHe);
            noSendText = (TextView) view.findViewById(R.id.tv_noSend);
            remindText = (TextView) view.findViewById(R.id.tv_remind);
            otherHeadView = (SimpleDraweeView) view.findViewById(R.id.iv_otherHead);
            selfHeadView = (SimpleDraweeView) view.findViewById(R.id.iv_selfHead);
        }
    }

    public void setOnHeadClickListener(OnChatHeadClickListener listener) {
        this.headClickListener = listener;
    }

    public void setOnPrivateChatClickListener(OnPrivateChatClickListener listener) {
        this.privateChatListener = listener;
    }

}
