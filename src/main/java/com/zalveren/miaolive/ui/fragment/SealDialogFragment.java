/*
 * Builds a confirmation dialog whose message and positive button text are picked from string
 * resources by the "seal_is_seal" argument. The positive button calls the listener given to
 * setListener. The negative button only closes the dialog.
 */
package com.zalveren.miaolive.ui.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.zalveren.miaolive.listener.OnDismissListener;
import com.zalveren.miaolivezhibo.R;

public class SealDialogFragment extends DialogFragment {

    private int sealIdx;
    private boolean isSeal;
    private OnDismissListener listener;
    private String tipsText;
    private String buttonText;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // The arguments must be set before the dialog is created. A missing "seal_is_seal" reads
        // as false, which selects the seal texts.
        Bundle bundle = getArguments();
        sealIdx = bundle.getInt("seal_idx");
        isSeal = bundle.getBoolean("seal_is_seal");
        if (!isSeal) {
            tipsText = getString(R.string.seal_tips);
            buttonText = getString(R.string.seal);
        } else {
            tipsText = getString(R.string.dispelling_tips);
            buttonText = getString(R.string.dispelling);
        }

        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setMessage(tipsText)
                .setPositiveButton(buttonText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (isSeal) {
                        }
                        // setListener has to be called before the user can press this button,
                        // since the call goes straight to the field.
                        listener.onDismiss();
                    }
                })
                .setNegativeButton(R.string.logout_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setCancelable(false)
                .create();
        // Touches outside the dialog do not close it, so the user has to choose one of the two
        // buttons.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    public void setListener(OnDismissListener listener) {
        this.listener = listener;
    }
}
