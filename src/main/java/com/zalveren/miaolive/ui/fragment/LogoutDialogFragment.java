/*
 * A logout confirmation dialog. Its positive button works only when a user is logged in: it posts
 * EventDestroyActivity, deletes that user's stored login, clears the recent-users list and calls
 * LoginManager2.logout(true). The negative button just closes the dialog.
 */
package com.zalveren.miaolive.ui.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.zalveren.miaolive.database.LocalDataStore;
import com.zalveren.miaolive.manager.LoginManager2;
import com.zalveren.miaolive.manager.UserManager;
import com.zalveren.miaolive.model.User;
import com.zalveren.miaolive.model.event.EventDestroyActivity;
import com.zalveren.miaolivezhibo.R;

import org.greenrobot.eventbus.EventBus;

public class LogoutDialogFragment extends DialogFragment{

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog logoutDialog = new AlertDialog.Builder(getActivity()).setMessage(R.string.logout_tip).setPositiveButton(R.string.user_out, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // If the fragment is detached or no user is logged in, the dialog closes without
                // doing anything.
                if (getActivity() != null) {
                    User user = UserManager.getInstance().getUser();
                    if (user != null) {
                        EventBus.getDefault().post(new EventDestroyActivity());
                        LocalDataStore.getInstance(getActivity()).deleteLogin(user.getIdx());
                        LocalDataStore.getInstance(getActivity()).setRecentUsers(null);
                        LoginManager2.getInstance(getActivity()).logout(true);
                    }

                }
            }
        }).setNegativeButton(R.string.logout_cancel, null).setCancelable(false).create();
        // Together with setCancelable(false), this blocks both back presses and outside taps, so
        // only the two buttons close the dialog.
        logoutDialog.setCanceledOnTouchOutside(false);
        return logoutDialog;
    }

}
