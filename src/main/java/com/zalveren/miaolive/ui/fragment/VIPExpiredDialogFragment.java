/*
 * Shows a VIP expiry reminder that cannot be cancelled, with a picture, headline and details that
 * depend on the days left. onCreateView removes the title and background and inflates the layout.
 * onViewCreated reads vip_day and vip_level from the arguments and picks one of three looks, using
 * formatDayLeft for the day count and showVipFlag for the level line. The close button only
 * dismisses, while the renew button opens WebActivity and then dismisses.
 */
package com.zalveren.miaolive.ui.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalveren.miaolive.ui.activity.WebActivity;
import com.zalveren.miaolive.ui.view.ImageTextButton;
import com.zalveren.miaolive.util.LevelIconUtils;
import com.zalveren.miaolivezhibo.R;

public class VIPExpiredDialogFragment extends DialogFragment implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Back presses and outside taps do not dismiss the dialog; only the two buttons handled in
        // onClick do.
        setCancelable(false);
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        return inflater.inflate(R.layout.view_vip_expired, container);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ImageView imgVipExpired = (ImageView) view.findViewById(R.id.vip_expired_img);
        ImageView imgClose = (ImageView) view.findViewById(R.id.vip_expired_close);
        ImageTextButton btnRenew = (ImageTextButton) view.findViewById(R.id.renew);

        TextView tvCountDownTip = (TextView) view.findViewById(R.id.vip_expired_tip);
        TextView tvDayLeft = (TextView) view.findViewById(R.id.vip_day_left);
        TextView tvFlag = (TextView) view.findViewById(R.id.vip_flag);


        imgClose.setOnClickListener(this);
        btnRenew.setOnClickListener(this);

        // Nothing is filled in while no activity is attached. When one is attached, the arguments
        // bundle must be present, because it is read without a check.
        if (getActivity() != null) {
            Bundle bundle = getArguments();
            int dayLeft = bundle.getInt("vip_day");
            int vipLevel = bundle.getInt("vip_level");

            // More than 3 days uses the seven-day look, 1 to 3 days the three-day look, and 0 or
            // less the expired look. For example, vip_day 5 lands here, 2 in the next branch and 0
            // in the last.
            if (dayLeft > 3) {
                imgVipExpired.setImageResource(R.drawable.vip_expired_date7);
                tvCountDownTip.setText(R.string.vip_day7);
                tvDayLeft.setVisibility(View.VISIBLE);
                tvDayLeft.setText(formatDayLeft(getString(R.string.vip_day_left, dayLeft)));
                showVipFlag(tvFlag, vipLevel);
            } else if (dayLeft > 0) {
                imgVipExpired.setImageResource(R.drawable.vip_expired_date3);
                tvCountDownTip.setText(R.string.vip_day3);
                tvDayLeft.setVisibility(View.VISIBLE);
                tvDayLeft.setText(formatDayLeft(getString(R.string.vip_day_left, dayLeft)));
                showVipFlag(tvFlag, vipLevel);
            } else {
                imgVipExpired.setImageResource(R.drawable.vip_expired_date0);
                tvCountDownTip.setText(R.string.vip_day0);
                tvDayLeft.setVisibility(View.GONE);
                // The expired branch shows only a fixed flag text, with no level icon or level
                // colour.
                tvFlag.setText(R.string.vip_flag_day_out);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id; any other id is ignored.
        switch (v.getId()) {
            //关闭
            case R.id.vip_expired_close:
                dismiss();
                break;
            //续费
            case R.id.renew:
                Intent intent = new Intent(getActivity(), WebActivity.class);
                intent.putExtra("web_type", "web_level");
                startActivity(intent);
                dismiss();
                break;
        }
    }


    /**
     * Styles by fixed positions: characters 0 and 1 at 16sp black, the single character at index 2
     * at 24sp in the primary colour, and the rest at 16sp black. The string from vip_day_left must
     * be at least 3 characters long, or setSpan throws.
     */
    private Spannable formatDayLeft(String s) {
        Spannable spannable = new SpannableString(s);

        //设置前两个字符的样式， 16sp  black
        spannable.setSpan(new AbsoluteSizeSpan(16, true), 0, 2,
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        spannable.setSpan(new ForegroundColorSpan(Color.BLACK), 0, 2,
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        //设置数字样式   24sp  PrimaryColor
        spannable.setSpan(new AbsoluteSizeSpan(24, true), 2, 3,
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        int colorPrimary = getResources().getColor(R.color.color_primary);
        spannable.setSpan(new ForegroundColorSpan(colorPrimary), 2, 3,
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        //设置其余文字样式  16sp  black
        spannable.setSpan(new AbsoluteSizeSpan(16, true), 3, s.length(),
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        spannable.setSpan(new ForegroundColorSpan(Color.BLACK), 3, s.length(),
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        return spannable;
    }

    /**
     * Vip标识
     *
     * @param textView 显示标识的TextView
     * @param vipLv    VIP等级
     */
    private void showVipFlag(TextView textView, int vipLv) {
        String originalText = getString(R.string.vip_flag);
        String vipText = "";
        int vipTextColor = Color.BLACK;
        // Only levels 30, 31, 32, 34, 35 and 39 have a name and colour. Any other level leaves
        // vipText empty, so only the label and the icon show.
        if (vipLv == 30) {
            vipText = getString(R.string.vip_flag_blue);
            vipTextColor = Color.parseColor("#09b3e3");
        } else if (vipLv == 31) {
            vipText = getString(R.string.vip_flag_pink);
            vipTextColor = Color.parseColor("#f33981");
        } else if (vipLv == 32) {
            vipText = getString(R.string.vip_flag_super);
            vipTextColor = Color.parseColor("#ffb946");
        } else if (vipLv == 34) {
            vipText = getString(R.string.vip_flag_diamond);
            vipTextColor = Color.parseColor("#d9402e");
        } else if (vipLv == 35) {
            vipText = getString(R.string.vip_flag_king);
            vipTextColor = Color.parseColor("#ffae21");
        } else if (vipLv == 39) {
            vipText = getString(R.string.vip_flag_supremacy);
            vipTextColor = Color.parseColor("#d21015");
        }

        textView.append(buildStyledText(originalText, 16, Color.BLACK));

        // The ImageSpan covers index 1, so the @ is drawn as the level icon with a space on each
        // side.
        SpannableStringBuilder builder = new SpannableStringBuilder(" @ ");
        ImageSpan img = new ImageSpan(getActivity(), LevelIconUtils.getUserLevelIcon(vipLv));
        builder.setSpan(img, 1, 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        textView.append(builder);
        textView.append(buildStyledText(vipText, 16, vipTextColor));
    }

    /**
     * Applies one size and one colour over the whole string. An empty string gets zero-length
     * spans and adds nothing.
     */
    private Spanned buildStyledText(String texts, int sizeInSp, int color) {
        Spannable sp = new SpannableString(texts);
        sp.setSpan(new AbsoluteSizeSpan(sizeInSp, true), 0, texts.length(),
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        sp.setSpan(new ForegroundColorSpan(color), 0, texts.length(),
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        return sp;
    }
}
