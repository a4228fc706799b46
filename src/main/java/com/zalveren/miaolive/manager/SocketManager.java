package com.zalveren.miaolive.manager;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;

import com.zalveren.miaolive.net.BaseSocket;
import com.zalveren.miaolive.ui.fragment.UpdateTipDialogFragment;
import com.zalveren.miaolive.util.AppUtils;

/**
 * Leaves the room socket session when the app must stop, e.g. for an update.
 */
public class SocketManager {

    private static SocketManager instance;

    private SocketManager() {
    }

    public static SocketManager getInstance() {
        if (instance == null) {
            synchronized (SocketManager.class) {
                if (instance == null) {
                    instance = new SocketManager();
                }
            }
        }
        return instance;
    }

    /**
     * Hands the new package to the system download manager, which keeps downloading after the app
     * exits and shows a notification to install it from.
     */
    public void downloadApk(Context context, String url) {
        Uri uri = Uri.parse(url);
        String fileName = uri.getLastPathSegment() != null ? uri.getLastPathSegment() : "update.apk";
        DownloadManager.Request request = new DownloadManager.Request(uri)
                .setMimeType("application/vnd.android.package-archive")
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                .setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, fileName);
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        manager.enqueue(request);
    }

    /**
     * Leaves the socket session, finishes the activity and ends the process.
     */
    public void exitApp(Activity activity) {
        BaseSocket.getInstance().exitLogin();
        activity.finish();
        AppUtils.killProcess();
    }

    /**
     * A forced update: the old version may not be used any more, so the socket session ends and
     * the downloading notice, which cannot be closed, covers the app while the download goes on.
     */
    public void onForceUpdate(FragmentActivity activity) {
        BaseSocket.getInstance().exitLogin();
        new UpdateTipDialogFragment().show(activity.getSupportFragmentManager(), "update_tip");
    }
}
