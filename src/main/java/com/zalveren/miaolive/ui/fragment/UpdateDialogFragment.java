/*
 * Builds a non-cancelable update prompt from arguments holding a force flag, message text and
 * download URL. The download button always starts the download through SocketManager. When
 * force_update is 1 there is no "next time" button and SocketManager's force-update handling
 * follows; otherwise a tip is toasted and the app exits. Choosing "next time" also exits the app.
 */
package com.zalveren.miaolive.ui.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import com.zalveren.miaolive.manager.SocketManager;
import com.zalveren.miaolivezhibo.R;

public class UpdateDialogFragment extends DialogFragment {

    private int forceUpdate;
    private String updateInfo;
    private String updateUrl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Without arguments the fields stay 0 and null, which the dialog treats as an optional
        // update.
        if (bundle != null) {
            forceUpdate = bundle.getInt("force_update");
            updateInfo = bundle.getString("update_info");
            updateUrl = bundle.getString("update_url");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Made non-cancelable on the fragment, the builder and outside touches, so only the
        // buttons close it.
        setCancelable(false);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.have_update)
                .setMessage(updateInfo)
                .setPositiveButton(R.string.download_update, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SocketManager.getInstance().downloadApk(getActivity(), updateUrl);
                        // Any value other than 1, including the default 0, takes the
                        // optional-update path.
                        if (forceUpdate != 1) {
                            Toast.makeText(getActivity(), R.string.download_tip, Toast.LENGTH_SHORT).show();
                            SocketManager.getInstance().exitApp((Activity) getActivity());
                        } else {
                            SocketManager.getInstance().onForceUpdate(getActivity());
                        }
                    }
                })
                .setCancelable(false);
        if (forceUpdate != 1) {
            builder.setNegativeButton(R.string.next_time, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    SocketManager.getInstance().exitApp((Activity) getActivity());
                }
            });
        }
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
}
