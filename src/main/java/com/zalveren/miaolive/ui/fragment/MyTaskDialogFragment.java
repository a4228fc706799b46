/*
 * Shows a task detail dialog whose action button reflects the task's state and lets the user claim
 * the task's reward. onCreate reads the title, content, reward text, state and task id from the
 * arguments and subscribes to EventBus. onCreateDialog builds the view and calls refreshState to
 * style the button. Tapping the button in state 1 sends a claim request through BaseSocket; a
 * later Reward event plays an open-box and floating-coin animation and moves the state to 2. The
 * showing flag tracks visibility from showDialog to onDismiss, and the EventBus subscription lasts
 * until onDestroy.
 */
package com.zalveren.miaolive.ui.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalveren.miaolive.model.mytask.Reward;
import com.zalveren.miaolive.net.BaseSocket;
import com.zalveren.miaolive.util.DisplayUtils;
import com.zalveren.miaolive.util.StringUtils2;
import com.zalveren.miaolivezhibo.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * description：可领取任务dialog
 */
public class MyTaskDialogFragment extends DialogFragment {


    /**
     * These fields are copied from the arguments in onCreate. refreshState handles state values 0,
     * 1 and 2; any other value matches none of its branches and leaves the button as laid out.
     */
    private String title;
    private String content;
    private String reward;
    private int state;
    private int taskId;

    private TextView tvTitle;
    private TextView tvContent;
    private TextView tvReward;
    private TextView tvState;
    private TextView tvCoinTip;
    private ImageView ivIcon;
    private ImageView ivOpenBox;

    private View contentView;

    private boolean showing;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        // The arguments bundle is read without a null check, so it must be set before the dialog
        // is created. Absent keys give null strings and 0, so a missing state shows the
        // in-progress look.
        Bundle bundle = getArguments();
        title = bundle.getString("title");
        content = bundle.getString("content");
        reward = bundle.getString("reward");
        state = bundle.getInt("state");
        taskId = bundle.getInt("taskId");

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        contentView = LayoutInflater.from(getActivity()).inflate(R.layout.my_task_detail_layout, null);
        tvTitle = (TextView) contentView.findViewById(R.id.tv_title);
        tvContent = (TextView) contentView.findViewById(R.id.tv_content);
        tvReward = (TextView) contentView.findViewById(R.id.tv_reward);
        tvState = (TextView) contentView.findViewById(R.id.tv_state);
        tvCoinTip = (TextView) contentView.findViewById(R.id.tv_coin_tip);
        ivIcon = (ImageView) contentView.findViewById(R.id.iv_icon);
        ivOpenBox = (ImageView) contentView.findViewById(R.id.iv_open_box);
        ImageView ivClose = (ImageView) contentView.findViewById(R.id.iv_close);

        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        tvTitle.setText(StringUtils2.toDisplayText(title));
        tvContent.setText(StringUtils2.toDisplayText(content));
        //设置任务奖励
        Spanned stringSpan = Html.fromHtml("任務獎勵:&nbsp;&nbsp;&nbsp;&nbsp;<font color = \"#f14e94\">" + reward + "</font>");
        tvReward.setText(stringSpan);

        // This call must come after the views above are bound, because it writes to tvState and
        // ivIcon.
        refreshState();

        Dialog dialog = new Dialog(getActivity(), R.style.TaskDialogStyle);
        dialog.setContentView(contentView);
        // The width is fixed at 250dp converted to pixels, and the height follows the content.
        dialog.getWindow().setLayout(DisplayUtils.dp2px(getActivity(), 250.0F), ViewGroup.LayoutParams.WRAP_CONTENT);
        return dialog;
    }

    /**
     * MAIN delivery puts this on the UI thread, so views can be changed directly. It relies on the
     * views bound in onCreateDialog.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Reward reward) {
        ivOpenBox.setVisibility(View.VISIBLE);
        // The layout must give ivOpenBox an AnimationDrawable, or this cast fails.
        final AnimationDrawable anim = (AnimationDrawable) ivOpenBox.getDrawable();
        anim.start();

        tvCoinTip.setVisibility(View.VISIBLE);
        tvCoinTip.setText(getResources().getString(R.string.add_coin_tip, reward.getCoin()));
        // Timeline: the tip waits 500ms, rises 50dp over 1000ms, then the fade waits another 500ms
        // and runs for 500ms. The coin tip is gone about 2500ms after the event.
        ObjectAnimator animator = ObjectAnimator.ofFloat(tvCoinTip, "translationY", 0, -DisplayUtils.dp2px(getActivity(), 50.0F)).setDuration(1000);
        animator.setStartDelay(500);
        ObjectAnimator alpha = ObjectAnimator.ofFloat(tvCoinTip, "alpha", 1, 0).setDuration(500);
        alpha.setStartDelay(500);
        AnimatorSet set = new AnimatorSet();
        set.play(animator).before(alpha);
        set.start();
        // When the sequence ends, the box icon switches to the opened image, and the coin tip and
        // the frame animation are removed.
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                ivIcon.setImageResource(R.drawable.task_living_popup_image_openbox);
                tvCoinTip.setVisibility(View.GONE);

                if (anim.isRunning()) {
                    anim.stop();
                }
                ivOpenBox.setVisibility(View.GONE);

            }
        });


        // The state changes at once, not after the animation, so the button is disabled and shows
        // the received look while the coin still floats.
        state = 2;
        refreshState();


    }

    /**
     * Restyles tvState for the current state. State 0 is a disabled in-progress label, state 1 an
     * enabled claim button with a hand icon, and state 2 a disabled received label with the open
     * box. Only state 1 installs the click listener, and setEnabled(false) in the other states
     * keeps a listener from firing.
     */
    private void refreshState() {

        if (state == 0) {
            tvState.setText(R.string.going);
            tvState.setEnabled(false);
            tvState.setTextColor(getResources().getColor(R.color.color_primary));
            tvState.setBackgroundColor(Color.TRANSPARENT);
        } else if (state == 1) {
            tvState.setText(R.string.get_reward);
            tvState.setEnabled(true);
            Drawable drawable = getResources().getDrawable(R.drawable.task_living_popup_image_cathand);
            tvState.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            tvState.setTextColor(getResources().getColor(R.color.white_90));
            tvState.setBackgroundResource(R.drawable.bg_rad_corners);
            tvState.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This only sends the request; the result comes back later as a Reward event
                    // handled in onEvent.
                    BaseSocket.getInstance().getTaskWard(taskId);
                }
            });
        } else if (state == 2) {
            tvState.setText(R.string.already_get);
            tvState.setEnabled(false);
            Drawable drawable = getResources().getDrawable(R.drawable.task_living_popup_label_received);
            tvState.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            tvState.setTextColor(getResources().getColor(R.color.color_primary_60));
            tvState.setBackgroundColor(Color.TRANSPARENT);
            ivIcon.setImageResource(R.drawable.task_living_popup_image_openbox);
        }
    }

    public void showDialog(FragmentActivity activity){
        // The dialog is shown with an empty tag on the activity's framework fragment manager,
        // because this class extends android.app.DialogFragment.
        show(activity.getFragmentManager(),"");
        showing = true;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        showing = false;
        super.onDismiss(dialog);
    }

    public boolean isShowing() {
        return showing;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

}
