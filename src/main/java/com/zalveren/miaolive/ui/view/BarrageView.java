/*
 * Renders one live-room chat barrage as a horizontal strip whose look depends on the barrage type.
 * bindBarrage stores the barrage and shows one of four sibling sections from view_barrage, hiding
 * the others: award (types 2 and 4), upgrade pill (type 6 at grand levels 100, 110 and so on),
 * transfer (type 3), or the head, name and content row. getContentWidth reads the stored barrage
 * and the text views that binding filled, so it must run after bindBarrage; it returns the pixel
 * width the strip needs. Taps on the head, award and transfer areas go to the BarrageListener
 * given to setClickListener.
 */
package com.zalveren.miaolive.ui.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.analytics.core.EventTracker;
import com.facebook.drawee.view.SimpleDraweeView;
import com.zalveren.miaolive.AppHolder;
import com.zalveren.miaolive.manager.UserManager;
import com.zalveren.miaolive.model.Barrage;
import com.zalveren.miaolive.util.DisplayUtils;
import com.zalveren.miaolivezhibo.R;

public class BarrageView extends LinearLayout {
    private View rootView;
    private TextView contentText;
    private TextView awardText;
    private TextView upGradeText;
    private TextView nicknameText;
    private RelativeLayout transferLayout;
    private RelativeLayout normalLayout;
    private LinearLayout awardLayout;
    private LinearLayout upGradeLayout;
    private View spaceView;
    private ImageView rotateImage;
    private GradeLevelView transferGradeView;
    /**
     * Text actually shown; bindBarrage may rewrite it into HTML (type 6), a localised upgrade line
     * (type 5) or a version with the user's mention replaced.
     */
    private String content;
    /**
     * The currently bound barrage; click listeners read this field at click time, so a rebound
     * view reports its newest barrage.
     */
    private Barrage barrage;
    private BarrageListener clickListener;
    private Context context;

    public BarrageView(Context context) {
        this(context, null);
    }

    public BarrageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    private void initViews() {
        // With this view passed as root, the layout's children are attached to this LinearLayout,
        // and rootView is this view itself.
        rootView = LayoutInflater.from(context).inflate(R.layout.view_barrage, this);
        normalLayout = (RelativeLayout) rootView.findViewById(R.id.rl_normal_barrage);
        awardLayout = (LinearLayout) rootView.findViewById(R.id.rl_award);
        upGradeLayout = (LinearLayout) rootView.findViewById(R.id.rl_up_grade);
        // Set once here, but the handler acts only for type 4; taps on a type 2 award do nothing.
        awardLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (barrage.getType() == 4) {
                    EventTracker.onEvent(context, "room_getPrizeInGameDanmaku_click");
                    // While an ad is showing, a toast replaces the listener call.
                    if (AppHolder.getInstance().isAdShown()) {
                        Toast.makeText(context, R.string.live_no_skip_game, Toast.LENGTH_SHORT).show();
                    } else {
                        if (clickListener != null) {
                            clickListener.onAwardClick(barrage);
                        }
                    }
                }
            }
        });
        spaceView = awardLayout.findViewById(R.id.view_space);
        transferLayout = (RelativeLayout) rootView.findViewById(R.id.transfer_view);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width is forced to exactly 3000 px whatever the parent offers, so children are measured
        // against 3000 px rather than the parent's width.
        super.onMeasure(MeasureSpec.makeMeasureSpec(3000, MeasureSpec.EXACTLY), heightMeasureSpec);
    }

    /**
     * Each call resets the visibility of all four sections, so a reused view can be rebound to a
     * barrage of a different type.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void bindBarrage(final Barrage barrage) {
        this.barrage = barrage;
        content = barrage.getContent();

        int type = barrage.getType();

        // The award branch returns early; awardText is looked up only here, which getContentWidth
        // relies on for types 2 and 4.
        if (type == 2 || type == 4) {
            if (type == 2) {
                awardLayout.setBackground(getResources().getDrawable(R.drawable.award_barrage));
                // The spacer is shown only for the game award (type 4).
                spaceView.setVisibility(GONE);
            } else {
                awardLayout.setBackground(getResources().getDrawable(R.drawable.game_award_barrage));
                spaceView.setVisibility(VISIBLE);
            }
            awardLayout.setVisibility(VISIBLE);
            upGradeLayout.setVisibility(GONE);
            normalLayout.setVisibility(GONE);
            transferLayout.setVisibility(GONE);
            awardText = (TextView) rootView.findViewById(R.id.tv_award);
            awardText.setText(content);
            return;
        } else if (type == 5 || type == 6) {
            normalLayout.setVisibility(GONE);
        } else {
            normalLayout.setVisibility(VISIBLE);
        }
        transferLayout.setVisibility(GONE);
        spaceView.setVisibility(GONE);
        awardLayout.setVisibility(GONE);
        upGradeLayout.setVisibility(GONE);
        // Example: grand level 120 passes both tests and shows the pill; 125 or 90 fall through to
        // the content path with the normal row still hidden.
        if (type == 6 && barrage.getFromGrandLevel() % 10 == 0 && barrage.getFromGrandLevel() > 99) {
            upGradeLayout.setVisibility(VISIBLE);
            upGradeText = (TextView) findViewById(R.id.tv_up_grade);
            // Overwrites content with HTML in which the name and level are wrapped in red font
            // tags, the level also in big, separated by non-breaking spaces; Html.fromHtml renders
            // it.
            content = context.getString(R.string.barrage_up_content) + "&nbsp;&nbsp;<font color = '#d21010'>"
                    + barrage.getFromName() + "</font>&nbsp;&nbsp;" + context.getString(R.string.barrage_up_content2)
                    + "&nbsp;&nbsp;<font color = '#d21010'><big>" + barrage.getFromGrandLevel() + "</big></font>&nbsp;&nbsp;" + context.getString(R.string.barrage_up_content3);
            upGradeText.setText(Html.fromHtml(content));
            return;
        }
        // These look-ups repeat on every bind; both the transfer path and the normal path need
        // them.
        TextView contentTv = (TextView) rootView.findViewById(R.id.tv_content);
        ImageView handImage = (ImageView) rootView.findViewById(R.id.iv_hand);
        ImageView earImage = (ImageView) rootView.findViewById(R.id.iv_ear);
        LinearLayout contentLayout = (LinearLayout) rootView.findViewById(R.id.ll_content);
        ImageView bodyImage = (ImageView) rootView.findViewById(R.id.iv_body);
        GradeLevelView gradeLevelView = (GradeLevelView) rootView.findViewById(R.id.user_grade_level);
        TextView nameText = (TextView) rootView.findViewById(R.id.tv_name);
        SimpleDraweeView headImage = (SimpleDraweeView) rootView.findViewById(R.id.iv_head);
        transferGradeView = (GradeLevelView) rootView.findViewById(R.id.transfer_grade_level);
        nicknameText = (TextView) rootView.findViewById(R.id.csNickname);
        contentText = (TextView) rootView.findViewById(R.id.cs_contant);
        rotateImage = (ImageView) rootView.findViewById(R.id.cs_rotate);

        if (type == 3) {
            showTransferBarrage();
            return;
        } else {
            // Overrides the GONE set above, so for non-transfer barrages the transfer section
            // keeps its layout space while not being drawn.
            transferLayout.setVisibility(View.INVISIBLE);
        }


        // A null or empty head URL falls back to a resource URI built from this app's package
        // name.
        if (this.barrage.getFromHead() == null || this.barrage.getFromHead().length() <= 0) {
            headImage.setImageURI(Uri.parse("res://" + getContext().getPackageName() + "/2130837738"));
        } else {
            headImage.setImageURI(Uri.parse(this.barrage.getFromHead()));
        }

        headImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onHeadClick(BarrageView.this.barrage);
                }
            }
        });

        gradeLevelView.setLevel(this.barrage.getFromLevel(), this.barrage.getFromGrandLevel());
        nameText.setText(this.barrage.getFromName());
        // A type 5 barrage whose grand level is a multiple of 10 below 100 (0, 10, ... 90) shows
        // the upgrade pill and returns. Any other type 5 goes on with the normal layout still
        // hidden, as upgrade tips carry no chat content.
        if (type == 5) {
            //升级信息
            if (barrage.getFromGrandLevel() % 10 == 0 && barrage.getFromGrandLevel() < 100) {
                normalLayout.setVisibility(VISIBLE);
                LinearLayout.LayoutParams layParams = (LinearLayout.LayoutParams) contentLayout.getLayoutParams();
                layParams.height = LayoutParams.WRAP_CONTENT;
                layParams.gravity = Gravity.CENTER_VERTICAL;
                contentLayout.setLayoutParams(layParams);
                contentLayout.setBackgroundResource(R.drawable.bg_up_grade);
                // The level is passed as a string into barrage_up_grade, e.g. grand level 30
                // becomes "30".
                content = context.getString(R.string.barrage_up_grade, barrage.getFromGrandLevel() + "");
                contentTv.setTextColor(getResources().getColor(R.color.white));
                awardLayout.setVisibility(GONE);
                awardLayout.setVisibility(GONE);
                earImage.setVisibility(VISIBLE);
                earImage.setImageResource(R.drawable.barrage_user_ear);
                contentTv.setText(content);
                return;
            }
        }
        // Needs UserManager to hold a logged-in user. This check comes first, so a message
        // addressed to the current user gets the purple style even if it is also full-server.
        if (this.barrage.getToIdx() == UserManager.getInstance().getUser().getIdx()) {
            LinearLayout.LayoutParams layParams = (LinearLayout.LayoutParams) contentLayout.getLayoutParams();
            layParams.height = LayoutParams.WRAP_CONTENT;
            layParams.gravity = Gravity.CENTER_VERTICAL;
            contentLayout.setLayoutParams(layParams);
            // Only the exact substring "@" plus the user's nickname is replaced: nickname "Lee"
            // turns "@Lee hi" into "@你 hi".
            content = content.replace("@" + UserManager.getInstance().getUser().getNickname(), "@你");
            contentLayout.setBackgroundResource(R.drawable.bg_purple);
            contentTv.setTextColor(getResources().getColor(R.color.barrage_text_myself));
            earImage.setVisibility(VISIBLE);
            earImage.setImageResource(R.drawable.barrage_me_ear);
        } else if (this.barrage.isFullServer()) {
            LinearLayout.LayoutParams layParams = (LinearLayout.LayoutParams) contentLayout.getLayoutParams();
            layParams.height = LayoutParams.WRAP_CONTENT;
            contentLayout.setLayoutParams(layParams);
            contentLayout.setBackgroundResource(R.drawable.bg_all_barrage);
            bodyImage.setVisibility(VISIBLE);
            bodyImage.setImageResource(R.drawable.barrage_body);
            handImage.setVisibility(VISIBLE);
            handImage.setImageResource(R.drawable.hand);
            contentTv.setTextColor(getResources().getColor(R.color.white));
            earImage.setImageResource(R.drawable.barrage_user_ear);
        } else {
            // Plain messages: the body image is removed from layout, while the hand image stays
            // INVISIBLE and keeps its space.
            bodyImage.setVisibility(GONE);
            handImage.setVisibility(INVISIBLE);
            earImage.setVisibility(VISIBLE);
            contentLayout.setBackgroundResource(R.drawable.bg_translucent);
            contentTv.setTextColor(getResources().getColor(R.color.white));
            earImage.setImageResource(R.drawable.barrage_user_ear);
        }
        contentTv.setText(content);
    }


    /**
     * Relies on contentText, transferGradeView, nicknameText and rotateImage having been looked up
     * in bindBarrage just before this call.
     */
    private void showTransferBarrage() {
        normalLayout.setVisibility(GONE);
        awardLayout.setVisibility(GONE);
        upGradeLayout.setVisibility(GONE);
        transferLayout.setVisibility(View.VISIBLE);

        contentText.setText(content);
        transferGradeView.setLevel(barrage.getFromLevel(), barrage.getFromGrandLevel());
        nicknameText.setText(barrage.getFromName());
        transferLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                EventTracker.onEvent(context, "room_transportDanmaku_click");
                if (clickListener != null) {
                    clickListener.onTransferClick(barrage);
                }
            }
        });
        // Rotating from 0 to 3600 degrees about the image's centre over 20000 ms gives ten full
        // turns, one every 2 s; no repeat count is set.
        RotateAnimation rotateAnimation = new RotateAnimation(0, 3600, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(20000);
        rotateImage.startAnimation(rotateAnimation);
    }

    /**
     * Estimates the strip's width in pixels from text bounds measured with each view's own paint,
     * plus fixed padding that differs by type.
     */
    public int getContentWidth() {


        // Every branch adds this 55 dp base.
        int width = DisplayUtils.dip2px(getContext(), 55f);

        int type = barrage.getType();

        if (type == 3) {
            Rect rect = new Rect();
            contentText.getPaint().getTextBounds(contentText.getText().toString(), 0, contentText.getText().toString().length(), rect);
            int conWidth = rect.width() + DisplayUtils.dip2px(getContext(), 21);
            // The 261 is added as raw pixels, not dp. Example: if dip2px gives 110 for 55 dp and
            // 42 for 21 dp, a 300 px wide text yields 110 + 300 + 42 + 261 = 713.
            return width + conWidth + 261;
        } else if (type == 2 || type == 4) {
            Rect rect = new Rect();
            Paint paint = awardText.getPaint();
            String text = awardText.getText().toString();
            paint.getTextBounds(text, 0, text.length(), rect);
            int conWidth = rect.width() + width + DisplayUtils.dip2px(getContext(), 45);
            if (type == 2) {
                // Acts as a lower bound: a shorter type 2 width is raised to 344 dp, and a longer
                // one is returned as computed.
                final int maxWidth = DisplayUtils.dip2px(getContext(), 344);
                if (conWidth < maxWidth) {
                    return maxWidth;
                }
                return conWidth;
            } else {
                // Type 4 adds 85 dp more than type 2, then is raised to at least 358 dp.
                conWidth += DisplayUtils.dip2px(getContext(), 85);
                final int maxWidth = DisplayUtils.dip2px(getContext(), 358);
                if (conWidth < maxWidth) {
                    return maxWidth;
                }
                return conWidth;
            }
        } else if (type == 6 && upGradeLayout.getVisibility() == VISIBLE) {
            Rect rect = new Rect();
            upGradeText.getPaint().getTextBounds(upGradeText.getText().toString(), 0, upGradeText.getText().toString().length(), rect);
            int conWidth = rect.width() + DisplayUtils.dip2px(getContext(), 21);

            return width + conWidth + 261;
        } else {


            TextView nameText = (TextView) rootView.findViewById(R.id.tv_name);
            Rect rect = new Rect();
            nameText.getPaint().getTextBounds(nameText.getText().toString(), 0, nameText.getText().toString().length(), rect);
            int nickWidth = rect.width();

            TextView contentTv = (TextView) rootView.findViewById(R.id.tv_content);
            // The same rect is reused; getTextBounds overwrites it with the content's bounds.
            contentTv.getPaint().getTextBounds(contentTv.getText().toString(), 0, contentTv.getText().toString().length(), rect);
            int conWidth = rect.width() + DisplayUtils.dip2px(getContext(), 21);

            // Result is the base plus the wider of the nickname and the content plus 21 dp.
            if (nickWidth > conWidth) {
                width += nickWidth;
            } else {
                width += conWidth;
            }

            return width;
        }
    }

    public void setClickListener(BarrageListener listener) {
        this.clickListener = listener;
    }

    public int getBarrageType() {
        // Returns 0 when nothing has been bound yet.
        return (barrage == null) ? 0 : barrage.getType();
    }

    public boolean isCurrentBarrage(Barrage barrage) {
        // Compares by identity, so a distinct but equal Barrage object gives false.
        return this.barrage == barrage;
    }


    public interface BarrageListener {
        void onHeadClick(Barrage barrage);

        void onTransferClick(Barrage barrage);

        void onAwardClick(Barrage barrage);
    }
}
