/*
 * Runs the streamer's camera preview and RTMP push for a live room inside a fragment.
 * onViewCreated builds a LivePusher on the frame container, starts the preview and registers a
 * connectivity receiver. startPlaying then pushes to a URL kept in RTMPDeliver.pushUrl and sets
 * playing. pauseStream and resumeStream use that flag to stop and restart the push on onStop, on
 * onResume and on network changes. release sets suspended, which turns off those automatic
 * restarts, and a denied permission clears ready, after which startPlaying refuses to start.
 */
package com.zalveren.miaolive.live;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.example.deliver.RTMPDeliver;
import com.example.pusher.LivePusher;
import com.zalveren.miaolive.net.BaseSocket;
import com.zalveren.miaolive.ui.activity.RoomActivity;
import com.zalveren.miaolivezhibo.R;

public class LiveFragment extends Fragment{

    /**
     * Static, so it is shared by every instance of this fragment: set after registering the
     * receiver and cleared when onDestroy unregisters it.
     */
    private static boolean receiverRegistered;
    private FrameLayout frameContainer = null;
    private LivePusher player = null;
    /**
     * Best frame rate seen by checkFrameRate; it starts at 0 and is not reset between sampling
     * rounds.
     */
    private int maxFps;
    /**
     * Set by startPlaying; pauseStream and resumeStream act only while it is true, and pauseStream
     * leaves it set so a later resume can restart the push.
     */
    private boolean playing = false;
    private boolean suspended = false;
    /**
     * Starts true; the permission-denied callback clears it, after which startPlaying returns
     * false without pushing.
     */
    private boolean ready = true;
    private ConnectivityReceiver connectivityReceiver;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_live, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        frameContainer = (FrameLayout) view.findViewById(R.id.frameContainer);
        player = new LivePusher(getActivity(),frameContainer,360,640,600);
        player.setListener(new LivePusher.Listener() {
            @Override
            public void onStateChanged(int state) {

            }

            @Override
            public void onPermissionDenied(final int type) {
                // ready is cleared before the dialog is posted, so startPlaying is refused even if
                // the dialog never shows because the fragment has no activity.
                ready = false;
                final FragmentActivity activity = getActivity();
                if (activity != null) {
                    // The callback may arrive off the UI thread, so the dialog is built on the UI
                    // thread.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showPermissionDialog(type);
                        }
                    });
                }
            }
        });

        player.setFrameRate(20);
        player.startPreview();

        connectivityReceiver = new ConnectivityReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Registered on the activity, so onDestroy must unregister it through the same activity.
        getActivity().registerReceiver(connectivityReceiver, filter);
        receiverRegistered = true;
    }

    public void showPermissionDialog(int type){
        // The audio permission type gets the recording message and any other type gets the camera
        // message; the dialog cannot be dismissed by back or outside touch, and OK casts the host
        // to RoomActivity and leaves the room.
        AlertDialog permissionDialog = new AlertDialog.Builder(getActivity())
                .setCancelable(false)
                .setMessage(type == LivePusher.PERMISSION_AUDIO ? "没有录音权限,请修改系统设置" : "没有摄像头权限,请修改系统设置")
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((RoomActivity)getActivity()).exitRoom();
                    }
                })
                .create();
        permissionDialog.setCanceledOnTouchOutside(false);
        permissionDialog.show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Skipped once release has run; otherwise the push restarts only if it was playing, and
        // the socket is told the live session resumed.
        if (!suspended) {
            resumeStream();
            BaseSocket.getInstance().resumeLive();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Mirrors onResume: stops the push only if playing and tells the socket the live session
        // paused, unless released.
        if (!suspended) {
            pauseStream();
            BaseSocket.getInstance().pauseLive();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The receiver is unregistered only when the static flag still says it is registered.
        player.destroy();
        if (connectivityReceiver != null && receiverRegistered) {
            getActivity().unregisterReceiver(connectivityReceiver);
            receiverRegistered = false;
        }
    }

    public void pausePlayback() {
        if (player != null) {
            player.pause();
        }
    }

    public void resumePlayback() {
        if (player != null) {
            player.resume();
        }
    }

    public void onVisible() {

    }

    // Samples the frame rate a few times and warns when the best value stays low
    public void checkFrameRate(final int frameRate) {
        // frameRate counts samples rather than frames per second: calls 0 to 4 each read the
        // pusher's fps into maxFps and schedule the next call 100 ms later, and call 5 ends the
        // round. For example, samples 8, 12, 14, 11 and 13 leave maxFps at 14, which is below 15,
        // so the low-fps dialog is shown.
        if (frameRate >= 5) {
            if (maxFps < 15 && getActivity() != null) {
                new AlertDialog.Builder(getActivity()).setMessage(R.string.fps_low)
                        .setPositiveButton(android.R.string.ok, null).show();
            }
        } else if (player != null) {
            int fps = player.getFps();
            if (fps > maxFps) {
                maxFps = fps;
            }
            // Posting on the container keeps each sample on the UI thread; if player is null the
            // chain stops without a dialog.
            frameContainer.postDelayed(new Runnable() {
                @Override
                public void run() {
                    checkFrameRate(frameRate + 1);
                }
            }, 100);
        }
    }

    public void release() {
        // Set before releasing the pusher, so later lifecycle callbacks and network changes do not
        // restart or pause the push.
        suspended = true;
        if (player != null) {
            player.release();
        }
    }

    public void stopPlayback() {
        if (player != null) {
            player.stop();
        }
    }

    public boolean startPlaying(String videoPath) {
        if (ready) {
            // The URL is stored statically so resumeStream can restart the same push after a
            // pause.
            RTMPDeliver.pushUrl = videoPath;
            player.startPush(videoPath);
            // Each successful start, including every restart by resumeStream, begins a new
            // five-sample frame-rate check.
            checkFrameRate(0);
            playing = true;
            return true;
        } else {
            return false;
        }
    }

    private void pauseStream() {
        if (playing && player != null) {
            player.stopPush();
        }
    }

    private void resumeStream() {
        if (playing) {
            // Restarts through startPlaying with the saved URL, so a cleared ready flag blocks the
            // restart.
            startPlaying(RTMPDeliver.pushUrl);
        }
    }

    private class ConnectivityReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                ConnectivityManager manager = (ConnectivityManager) context
                        .getApplicationContext().getSystemService(
                                Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = manager.getActiveNetworkInfo();
                // A connected network restarts the push while the screen is in front. Anything
                // else, including no active network, pauses it. Both do nothing unless playing,
                // and nothing once released.
                if (suspended) {
                    return;
                }
                if (networkInfo != null && networkInfo.isConnected()) {
                    // While the fragment is not resumed, a returning network does not restart the
                    // push; onResume restarts it later.
                    if (isResumed()) {
                        resumeStream();
                    }
                } else {
                    pauseStream();
                }
            }
        }
    }

}
