/*
 * Bottom-anchored, full-width dialog that shows a subset of five guide images from `view_guide`,
 * chosen by the "dialog_type" argument. `onCreateDialog` builds and sizes the window, then calls
 * `showGuideByType`. That method sets each image's visibility and gives every image a listener
 * that dismisses the dialog.
 */
package com.zalveren.miaolive.ui.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.zalveren.miaolivezhibo.R;

public class GuideDialogFragment extends DialogFragment {

    /**
     * Set from the arguments in `onCreateDialog` before `showGuideByType` reads it.
     */
    private int dialogType;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Inflated with no parent because `onCreateDialog` has no container to attach to.
        View v = getActivity().getLayoutInflater().inflate(R.layout.view_guide, null);

        Dialog dialog = new Dialog(getActivity(), R.style.GuideDialog);
        dialog.setContentView(v);
        dialog.show();
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        View decorView = window.getDecorView();
        // Clears the decor view's padding so the `MATCH_PARENT` width set below reaches the screen
        // edges.
        decorView.setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
        // An absent key gives 0, which falls to the default case and leaves every image as the
        // layout inflates it.
        dialogType = getArguments().getInt("dialog_type");
        showGuideByType(v);
        return dialog;
    }

    private void showGuideByType(View v) {
        ImageView mCoverView = v.findViewById(R.id.iv_cover);
        ImageView mGiftView = v.findViewById(R.id.iv_giftGuide);
        ImageView mSendView = v.findViewById(R.id.iv_sendGuide);
        ImageView mPrivateView = v.findViewById(R.id.iv_privateGuide);
        ImageView mRechargeView = v.findViewById(R.id.iv_rechargeGuide);
        // Type 1 shows the send guide, 2 the cover and private guides together, 3 the gift guide,
        // and 4 the recharge guide.
        switch (dialogType) {
            case 1:
                mSendView.setVisibility(View.VISIBLE);
                mGiftView.setVisibility(View.GONE);
                mCoverView.setVisibility(View.GONE);
                mPrivateView.setVisibility(View.GONE);
                mRechargeView.setVisibility(View.GONE);
                break;
            case 2:
                mSendView.setVisibility(View.GONE);
                mGiftView.setVisibility(View.GONE);
                mRechargeView.setVisibility(View.GONE);
                mCoverView.setVisibility(View.VISIBLE);
                mPrivateView.setVisibility(View.VISIBLE);
                break;
            case 3:
                mSendView.setVisibility(View.GONE);
                mGiftView.setVisibility(View.VISIBLE);
                mCoverView.setVisibility(View.GONE);
                mRechargeView.setVisibility(View.GONE);
                mPrivateView.setVisibility(View.GONE);
                break;
            case 4:
                mSendView.setVisibility(View.GONE);
                mGiftView.setVisibility(View.GONE);
                mCoverView.setVisibility(View.GONE);
                mRechargeView.setVisibility(View.VISIBLE);
                mPrivateView.setVisibility(View.GONE);
                break;
            default:
                break;
        }
        // Every image gets a listener, visible or not; only visible ones can receive taps.
        mCoverView.setOnClickListener(new DismissClickListener());
        mGiftView.setOnClickListener(new DismissClickListener());
        mSendView.setOnClickListener(new DismissClickListener());
        mPrivateView.setOnClickListener(new DismissClickListener());
        mRechargeView.setOnClickListener(new DismissClickListener());
    }

    /**
     * An inner (non-static) class, so it can call the enclosing fragment's `dismiss`.
     */
    class DismissClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_cover:
                case R.id.iv_sendGuide:
                case R.id.iv_rechargeGuide:
                case R.id.iv_giftGuide:
                case R.id.iv_privateGuide:
                    GuideDialogFragment.this.dismiss();
                    break;
            }
        }
    }
}
