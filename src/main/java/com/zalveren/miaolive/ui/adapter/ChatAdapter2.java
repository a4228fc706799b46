/*
 * Renders live-room chat entries in a ListView, turning each Chat into styled text for one
 * TextView, with a grade-level view beside it for most types. Type 274 is built directly as a
 * SpannableString. Every other type is assembled as an HTML string of font and img tags and parsed
 * once by Html.fromHtml, whose img sources pass through imageGetter to become drawables.
 * buildFontTag, buildImageTag and the gift branch all reuse one StringBuilder field, so each
 * result is copied out as a String before the next call clears it.
 */
package com.zalveren.miaolive.ui.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalveren.miaolive.AppHolder;
import com.zalveren.miaolive.manager.GiftConfigManager;
import com.zalveren.miaolive.manager.UserManager;
import com.zalveren.miaolive.model.Chat;
import com.zalveren.miaolive.model.Gift;
import com.zalveren.miaolive.model.User;
import com.zalveren.miaolive.ui.view.GradeLevelView;
import com.zalveren.miaolive.util.DisplayUtils;
import com.zalveren.miaolivezhibo.R;

import java.util.List;
import java.util.Random;

public class ChatAdapter2 extends BaseAdapter {
    private LayoutInflater inflater = null;
    private List<Chat> chats;
    private Context context;
    /**
     * Text size in pixels applied to the message TextView; 0, the default, leaves the layout's own
     * size untouched.
     */
    private float textSize;

    private GiftConfigManager giftManager;

    /**
     * Read once in the constructor from AppHolder. It picks the ordinary message color (#ffae00
     * when true, white when false), whether type 275 shows a colon, and which wording type 276
     * uses.
     */
    private boolean highlightText;
    /**
     * Scratch buffer shared by the tag helpers and the gift branch of getView; each user clears it
     * first, so its contents last only until the next call.
     */
    private StringBuilder messageBuilder = new StringBuilder();

    /**
     * Resolves each img src produced by buildImageTag. A source containing a dot is loaded as a
     * file path and drawn 20 dp square; a numeric source is either the fixed 272 placeholder or a
     * resource id drawn at 60% of its intrinsic size.
     */
    private Html.ImageGetter imageGetter = new Html.ImageGetter() {

        public Drawable getDrawable(String source) {
            Drawable drawable;
            if (TextUtils.isEmpty(source)) {
                return null;
            } else if (source.contains(".")) {
                drawable = Drawable.createFromPath(source);
                if (drawable == null) {
                    return null;
                } else {
                    int width = DisplayUtils.dpToPx(context, 20);
                    drawable.setBounds(0, 0, width, width);
                }
            } else {
                drawable = null;
                // Sources without a dot go straight to parseInt; buildImageTag given an int id
                // always produces such a digit string.
                int sourceId = Integer.parseInt(source);

                switch (sourceId) {
                    case 272:
                        // 透明占位，用于给等级标识留出位置
                        drawable = new ColorDrawable(Color.TRANSPARENT);
                        // The placeholder is 42 x 15 dp, so at density 2 it takes 84 x 30 px of
                        // empty space.
                        drawable.setBounds(0, 0, DisplayUtils.dpToPx(context, 42), DisplayUtils.dpToPx(context, 15));
                        break;
                    default:
                        // Id 0 is what getIdentifier returns for an unknown drawable name, as in
                        // the heart lookup in getView, and it yields no drawable.
                        if (sourceId != 0) {
                            try {
                                drawable = context.getResources().getDrawable(sourceId);
                                if (drawable != null) {
                                    // Example: a 50 x 33 px resource is drawn at 30 x 19 px,
                                    // because 33 * 0.6 = 19.8 and the int cast truncates.
                                    drawable.setBounds(0, 0, (int) (drawable.getIntrinsicWidth() * 0.6), (int) (drawable.getIntrinsicHeight() * 0.6));
                                } else {
                                    return null;
                                }
                            } catch (OutOfMemoryError e) {
                                // After an OutOfMemoryError the drawable is still null, so
                                // getDrawable returns null for that image and rendering goes on.
                                System.gc();
                            }
                        }
                        break;
                }
            }
            return drawable;
        }
    };

    /**
     * Keeps the caller's list reference rather than a copy, so getCount and getView always read
     * the caller's current contents.
     */
    public ChatAdapter2(Context context, List<Chat> chats) {
        super();
        inflater = LayoutInflater.from(context);
        this.chats = chats;
        this.context = context;
        giftManager = GiftConfigManager.getInstance(context);
        highlightText = AppHolder.getInstance().isAdShown();
    }

    public int getCount() {
        // A null list counts as empty and yields 0 rows.
        return chats != null && chats.size() != 0 ? chats.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return chats.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id follows the row slot, not the Chat.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ChatViewHolder viewHolder;
        // A row is inflated only when no recycled view is offered; the holder lives in the view's
        // tag for reuse.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_recycle_message, null);
            viewHolder = new ChatViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ChatViewHolder) convertView.getTag();
        }
        if (textSize != 0) {
            viewHolder.userName.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }
        Chat userChat = chats.get(position);
        String content = userChat.getContent();
        int chatType = userChat.getType();
        // Type 274 hides the level view and is styled with spans and no HTML; all other types take
        // the HTML path in the else branch.
        if (chatType == 274) {
            viewHolder.gradeLevelView.setVisibility(View.GONE);
            Spanned ss = null;
            content = context.getString(R.string.system_message) + content;
            String linkHint = userChat.getLinkHint();
            if (!TextUtils.isEmpty(linkHint)) {
                // Example: if linkHint is "rules", the text before "rules" gets #ed3080, "rules"
                // itself gets #09b6f5 with an underline, and any text after it has no span and
                // keeps the TextView's own color.
                int index = content.indexOf(linkHint);
                SpannableString spannable = new SpannableString(content);
                ss = spannable;
                spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#ed3080")),
                        0, index, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

                // A ForegroundColorSpan subclass that also turns on underlining so the hint looks
                // like a link; no click handling is attached.
                spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#09b6f5")) {
                            @Override
                            public void updateDrawState(TextPaint ds) {
                                super.updateDrawState(ds);
                                ds.setUnderlineText(true);
                            }
                        },
                        index, index + linkHint.length(),
                        Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            } else {
                // Without a hint, the whole line, system prefix included, is wrapped in one
                // #ed3080 font tag and parsed without an image getter.
                ss = Html.fromHtml(wrapWithColor(content, "#ed3080"));
            }
            if (ss != null) {
                viewHolder.userName.setText(ss);
            }
        } else {
            // Set visible again because a recycled row may come from a type 274 or 281 row that
            // hid it.
            viewHolder.gradeLevelView.setVisibility(View.VISIBLE);
            viewHolder.gradeLevelView.setLevel(userChat.getFromLevel(), userChat.getFromGrandLevel());
            String whisper;

            // Names are HTML-encoded before going inside font tags, so a nickname containing < or
            // & shows as text instead of being parsed as markup.
            String fromUserName = escapeHtml(userChat.getFromUserName());
            String toUserName = escapeHtml(userChat.getToUserName());
            Spanned result;

            StringBuilder spanBuilder = new StringBuilder();
            // Every type except 281 starts with the 272 image, which imageGetter turns into the
            // transparent placeholder.
            if (chatType != 281) {
                spanBuilder.append(buildImageTag(272));
            }
            switch (chatType) {
                case 272:
                    spanBuilder.append(buildFontTag(fromUserName, "#ffda77", true, true));
                    // For a message starting with "@" aimed at the current user, that user's
                    // "@nickname" becomes "@你" and the text is #ffae00; any other "@" message is
                    // white whatever highlightText says.
                    if ("@".equals(content.subSequence(0, 1))) {
                        boolean isPrivate = false;
                        User user = UserManager.getInstance().getUser();
                        if (user.getIdx() == userChat.getToUserIdx()) {
                            isPrivate = true;
                            content = content.replace("@" + user.getNickname(), "@你");
                        }
                        whisper = wrapWithColor(escapeHtml(content), isPrivate);
                        spanBuilder.append(whisper);
                    } else {
                        whisper = wrapWithColor(escapeHtml(content), highlightText);
                        spanBuilder.append(whisper);
                    }
                    break;
                case 275:
                    spanBuilder.append(buildFontTag(fromUserName, "#ffda77", !highlightText, true))
                            .append(wrapWithColor(escapeHtml(content), highlightText));
                    break;
                case 276:
                    // nextInt(5) + 1 ranges over 1 to 5, giving heart1 to heart5; a missing
                    // drawable gives id 0, which imageGetter turns into no image.
                    String pressImageName = "heart" + (new Random().nextInt(5) + 1);
                    int id = context.getResources().getIdentifier(pressImageName, "drawable", context.getPackageName());
                    String messagePress = highlightText ? context.getString(R.string.love_press_for_you) : context.getString(R.string.love_press);

                    spanBuilder.append(buildFontTag(fromUserName, "#ffda77", true, true))
                            .append(wrapWithColor(messagePress, highlightText))
                            .append("&nbsp;&nbsp;").append(buildImageTag(id));

                    break;
                case 277:
                case 279:
                    int giftCount = userChat.getGiftCount();
                    int giftId = userChat.getGiftId();

                    String giftPath = null;
                    String unit = null;
                    String giftName = null;
                    List<Gift> gifts = giftManager.getGifts();

                    // Gift 107 gets its own prefix and fixed wording; every other gift names the
                    // receiver after the prefix.
                    String sendInitialString = context.getString(giftId == 107 ? R.string.in : R.string.toUser);
                    // Linear search of the configured gifts. The first matching id supplies icon
                    // path, unit and name; an unknown id leaves all three null.
                    for (Gift gift : gifts) {
                        if (giftId == gift.getGiftId()) {
                            giftPath = giftManager.getGiftIconPath(giftId);
                            unit = gift.getUnit();
                            giftName = gift.getName();
                            break;
                        }
                    }
                    // The fallback source has no dot, so imageGetter takes its resource-id branch
                    // for it.
                    if (giftPath == null) {
                        giftPath = "2130837737";
                    }
                    messageBuilder.delete(0, messageBuilder.length());
                    messageBuilder.append(sendInitialString);
                    if (giftId == 107) {
                        int roomId = userChat.getRoomId();
                        giftCount = 1;
                        unit = "束";
                        giftName = "烟花";
                        if (roomId == AppHolder.getInstance().getFollow().getRoomId()) {
                            messageBuilder.append("本直播间燃放了");
                        } else {
                            messageBuilder.append("&nbsp;&nbsp;@").append(toUserName).append("&nbsp;&nbsp;").append("的直播间燃放了");
                        }

                    } else {
                        messageBuilder.append("&nbsp;&nbsp;@").append(toUserName).append("&nbsp;&nbsp;");
                    }
                    // Null unit or name append nothing. Example: count 3, unit "个", name "X",
                    // receiver Bob gives the toUser string, two spaces, "@Bob", two spaces, then
                    // "3个X".
                    messageBuilder.append(giftCount).append(unit == null ? "" : unit).append(giftName == null ? "" : giftName);
                    // The gift line is #ffae00 when the current user is the receiver and #0ddaff
                    // otherwise.
                    boolean isPrivateGift = (userChat.getToUserIdx() == UserManager.getInstance().getUser().getIdx());
                    // Copied out here, before buildFontTag and wrapWithColor clear messageBuilder
                    // to build their own output.
                    whisper = messageBuilder.toString();
                    spanBuilder.append(buildFontTag(fromUserName, "#ffda77", true, true))
                            .append(wrapWithColor(whisper, isPrivateGift ? "#ffae00" : "#0ddaff"))
                            .append(buildImageTag(giftPath));
                    break;
                case 278:
                    // Type 278 adds nothing after the placeholder, so its text is just the
                    // transparent gap.
                    break;
                case 280:
                    // No colon after the name, and the content is always #ffae00, whatever
                    // highlightText says.
                    spanBuilder.append(buildFontTag(fromUserName, "#ffda77", false, true))
                            .append(wrapWithColor(escapeHtml(content), true));
                    break;
                case 281:
                    viewHolder.gradeLevelView.setVisibility(View.GONE);
                    // The last four characters are split off and shown in #ff82b8 after the pink
                    // main text, followed by the icon_bomb image; e.g. "Team wins ABCD" splits
                    // into "Team wins " and "ABCD".
                    String gourop = content.substring(content.length() - 4);
                    content = content.substring(0, content.length() - 4);

                    String door = context.getString(R.string.system_message);
                    spanBuilder.append(wrapWithColor(door + content, "#ed3080"))
                            .append(wrapWithColor(gourop, "#ff82b8"))
                            .append(buildImageTag(R.drawable.icon_bomb));
                    break;
                default:
                    spanBuilder.append(buildFontTag(fromUserName, "#ffda77", true, true))
                            .append(wrapWithColor(escapeHtml(content), highlightText));

                    break;
            }

            // The assembled HTML is parsed once here, with imageGetter resolving every img tag.
            result = Html.fromHtml(spanBuilder.toString(), imageGetter, null);
            if (result != null) {
                viewHolder.userName.setText(result);
            }

        }
        return convertView;
    }


    private static String escapeHtml(String text) {
        // TextUtils.htmlEncode escapes <, >, &, ' and "; null passes through unchanged.
        return text == null ? null : TextUtils.htmlEncode(text);
    }

    private String wrapWithColor(String origin, boolean isPrivateGift) {
        // true maps to #ffae00 and false to white.
        return wrapWithColor(origin, isPrivateGift ? "#ffae00" : "#ffffff");
    }

    private String wrapWithColor(String origin, String color) {
        // Colored text with no colon and no trailing spaces.
        return buildFontTag(origin, color, false, false);
    }

    /**
     * Example: ("Tom", "#ffda77", true, true) gives <font color
     * ="#ffda77">Tom:&nbsp;&nbsp;</font>.
     */
    private String buildFontTag(String nickName, String color, boolean isColon, boolean isNeedTab) {
        // Clears the shared builder first and returns a new String, so the returned text survives
        // the next helper call reusing the builder.
        messageBuilder.delete(0, messageBuilder.length());
        messageBuilder.append("<font color =\"")
                .append(color).append("\">")
                .append(nickName);
        if (isColon) {
            messageBuilder.append(":");
        }
        if (isNeedTab) {
            messageBuilder.append("&nbsp;&nbsp;");
        }
        messageBuilder.append("</font>");
        return messageBuilder.toString();

    }

    /**
     * o is appended in its string form: an int id becomes digits that imageGetter parses, and a
     * file path keeps the dot that sends it down the file branch.
     */
    private String buildImageTag(Object o) {
        messageBuilder.delete(0, messageBuilder.length());
        messageBuilder.append("<img src = '").append(o).append("'/>");
        return messageBuilder.toString();
    }

    /**
     * Pixels; applied to each row as getView binds it.
     */
    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    static class ChatViewHolder {

        private TextView userName;

        private GradeLevelView gradeLevelView;

        public ChatViewHolder(View container) {
            Resources resources = container.getResources();
            DisplayMetrics dm = resources.getDisplayMetrics();
            float density = dm.density;
            userName = (TextView) container.findViewById(R.id.tv_userName);
            // Shadow radius is one density unit and the offset a third of it; at density 3 that is
            // a 3 px radius shifted 1 px right and down.
            userName.setShadowLayer(density, density / 3, density / 3, resources.getColor(R.color.black));
            gradeLevelView = (GradeLevelView) container.findViewById(R.id.user_grade_level);
        }
    }

}
