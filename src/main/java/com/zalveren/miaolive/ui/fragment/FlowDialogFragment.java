/*
 * Shows a blocking yes/no dialog with the flow_tips message and reports the answer to an
 * OnToggleListener: the negative button sends false and the positive button sends true.
 */
package com.zalveren.miaolive.ui.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.zalveren.miaolive.listener.OnToggleListener;
import com.zalveren.miaolivezhibo.R;

public class FlowDialogFragment extends DialogFragment {

    private OnToggleListener choiceListener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The fragment, the builder and outside touches are all set non-cancelable, so neither
        // back presses nor taps outside close the dialog and only the two buttons do.
        setCancelable(false);
        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setMessage(getString(R.string.flow_tips))

                .setNegativeButton(R.string.flow_no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        choiceListener.onToggle(false);
                    }
                })
                .setPositiveButton(R.string.flow_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        choiceListener.onToggle(true);
                    }
                })
                .setCancelable(false)
                .create();
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /**
     * Needs to be called before either button is tapped, and again after recreation, since the
     * listener is not saved with the fragment.
     */
    public void setChoiceListener(OnToggleListener choiceListener) {
        this.choiceListener = choiceListener;
    }

}
