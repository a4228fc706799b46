/*
 * Shows a downloading notice that neither back nor an outside touch can close, so it stays until
 * dismissed from code.
 */
package com.zalveren.miaolive.ui.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.zalveren.miaolivezhibo.R;

public class UpdateTipDialogFragment extends DialogFragment{

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setCancelable(false);
        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.downloading)
                .setMessage(R.string.download_tip)
                .setCancelable(false).create();
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
}
