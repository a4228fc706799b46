/*
 * Plays a room's live video stream and manages the loading overlay and the background picture
 * around it. onCreate reads the anchor and an optional user to play from the arguments, and
 * registers a broadcast receiver that pauses or resumes the player. onViewCreated binds the
 * players, loads the anchor's picture, and starts either that user's stream or the anchor's
 * stream. playUser switches streams later, and showLoading, hideLoading and showPlaceholder toggle
 * the overlay. A player callback with code 4 hides the overlay.
 */
package com.zalveren.miaolive.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zalveren.miaolive.model.Follow;
import com.zalveren.miaolive.model.Room;
import com.zalveren.miaolive.model.RoomUser;
import com.zalveren.miaolive.player.media.OpenGLLivePlayerView;
import com.zalveren.miaolive.util.StringUtils;
import com.zalveren.miaolivezhibo.R;

public class VideoFragment extends Fragment implements OpenGLLivePlayerView.OnOpenGLPlayerListener {

    private Follow anchor;
    private String flvUrl = "";
    private RoomUser playAnchor = null;
    private OpenGLLivePlayerView player;
    private OpenGLLivePlayerView publicPlayer;
    private View rootView = null;

    /**
     * Handles broadcasts of the phone action: type 1 pauses playback and type 2 resumes it. A
     * missing type keeps -1 and is ignored, as is any broadcast after the player is released.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int playFrom = -1;
            playFrom = intent.getIntExtra("type", playFrom);
            if (player == null) return;
            switch (playFrom) {
                case 1:
                    player.pause();
                    break;
                case 2:
                    player.resume();
                    break;
                default:
                    break;

            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // The anchor argument must be supplied, because onViewCreated and playUser use it
            // without a null check.
            anchor = (Follow) bundle.get("anchor");
            playAnchor = (RoomUser) bundle.get("play_anchor");
        }
        if (anchor != null) {
            flvUrl = anchor.getFlv();
        }
        // The receiver is registered on the activity here and unregistered in onDestroy, so an
        // activity must be attached at both points.
        registerReceiver2();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_video_play, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        //Set player view
        player = (OpenGLLivePlayerView) view.findViewById(R.id.sv_video);
        player.setOnOpenGLPlayerListener(this);

        publicPlayer = (OpenGLLivePlayerView) view.findViewById(R.id.sv_public_video);
        // playAnchor takes priority over the anchor's own stream and is cleared after use. If the
        // view is recreated, the stream comes from flvUrl, which playUser has already updated.
        loadBgImage(anchor.getBigPic());
        if (playAnchor != null) {
            playUser(playAnchor);
            playAnchor = null;
        } else if (!TextUtils.isEmpty(flvUrl)) {
            // Otherwise the stream the room was opened with plays.
            player.play(flvUrl);
        }
    }

    private void registerReceiver2() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.zalveren.miaolive.phone");
        getActivity().registerReceiver(receiver, intentFilter);
    }

    private void unregisterReceiver2() {
        getActivity().unregisterReceiver(receiver);
    }

    /**
     * Close audio
     */
    public void muteAudio() {
        player.closeAudio();
    }

    /**
     * open audio
     */
    public void unmuteAudio() {
        player.openAudio();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver2();
    }

    /**
     * Shows the picture behind the loading overlay and starts the waiting animation. The animation
     * and loading text start even when uri is empty. It calls getView, so it works only once the
     * fragment's view exists.
     */
    private void loadBgImage(String uri) {
        if (!TextUtils.isEmpty(uri)) {
            SimpleDraweeView bgImage = (SimpleDraweeView) getView().findViewById(R.id.sd_bgView);
            // For URLs from one fixed image host that end in _250.png, the last 8 characters are
            // replaced with _640.png; for example, a_250.png becomes a_640.png.
            if (uri.startsWith("http://liveimg.9158.com/")
                    && uri.endsWith("_250.png")) {
                uri = uri.substring(0, uri.length() - 8) + "_640.png";
            }
            bgImage.setImageURI(uri);
        }
        if (rootView != null) {
            ((AnimationDrawable) ((ImageView) rootView.findViewById(R.id.iv_waiting)).getDrawable()).start();
            ((TextView) rootView.findViewById(R.id.tv_loading)).setText(R.string.loading);
        }
    }

    public void stopPlayback() {
        // Clearing flvUrl means a recreated view will not restart the old stream, because
        // TextUtils.isEmpty treats null as empty.
        flvUrl = null;
        player.stop(true);
    }

    public void releasePlayer() {
        // Nulling the field turns the null checks in playUser, showLoading, hideLoading,
        // showPlaceholder and the receiver into no-ops.
        if (player != null) {
            player.destroy();
            player = null;
        }
    }

    public void playUser(RoomUser user) {
        if (rootView != null) {
            if (player != null) {
                // The anchor's picture is replaced so that a later showPlaceholder shows this
                // user's photo.
                anchor.setBigPic(user.getPhoto());
                ((RelativeLayout) rootView.findViewById(R.id.rl_loading)).setVisibility(View.VISIBLE);
                loadBgImage(user.getPhoto());
                // The user's live URL goes through StringUtils.convertRtmpUrl and is kept in
                // flvUrl before playing.
                flvUrl = StringUtils.convertRtmpUrl(user.getLiveFlv());
                player.setVisibility(View.VISIBLE);
                player.play(flvUrl);
            }
        }
    }

    public void setRoom(Room room) {
    }

    public void showLoading(String loadingString) {
        if (rootView == null || player == null) return;
        player.setVisibility(View.GONE);
        ((RelativeLayout) rootView.findViewById(R.id.rl_loading)).setVisibility(View.VISIBLE);
        ImageView imageView = (ImageView) rootView.findViewById(R.id.iv_waiting);
        imageView.setVisibility(View.VISIBLE);
        ((AnimationDrawable) imageView.getDrawable()).start();
        TextView tvLoading = ((TextView) rootView.findViewById(R.id.tv_loading));
        tvLoading.setVisibility(View.VISIBLE);
        tvLoading.setText(loadingString);
    }

    public void hideLoading() {
        if (rootView == null || player == null) return;
        player.setVisibility(View.VISIBLE);
        ((RelativeLayout) rootView.findViewById(R.id.rl_loading)).setVisibility(View.GONE);
        ImageView imageView = (ImageView) rootView.findViewById(R.id.iv_waiting);
        AnimationDrawable anim = (AnimationDrawable) imageView.getDrawable();
        // Only the animation stops; the waiting image keeps its visibility, and showLoading makes
        // it visible again.
        anim.stop();
    }

    /**
     * 显示占位
     */
    public void showPlaceholder() {
        // Unlike showLoading, this hides the player and shows a still picture without the spinner
        // or the loading text.
        if (rootView == null || player == null) return;
        player.setVisibility(View.GONE);
        ((RelativeLayout) rootView.findViewById(R.id.rl_loading)).setVisibility(View.VISIBLE);
        String bigPic = anchor.getBigPic();
        SimpleDraweeView bgImage = (SimpleDraweeView) getView().findViewById(R.id.sd_bgView);
        if (!TextUtils.isEmpty(bigPic)) {
            if (bigPic.startsWith("http://liveimg.9158.com/")
                    && bigPic.endsWith("_250.png")) {
                bigPic = bigPic.substring(0, bigPic.length() - 8) + "_640.png";
            }
            bgImage.setImageURI(bigPic);
        } else {
            Uri uri = Uri.parse("res://" + getContext().getPackageName() + "/2130838060");
            bgImage.setImageURI(uri);
        }
        ((ImageView) rootView.findViewById(R.id.iv_waiting)).setVisibility(View.GONE);
        ((TextView) rootView.findViewById(R.id.tv_loading)).setVisibility(View.GONE);
    }

    @Override
    public void handleLivePlayerMessage(final int err) {
        // The work is posted to the UI thread because it changes views. Only code 4 hides the
        // overlay; other codes are ignored.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (err == 4) {
                    hideLoading();
                }
            }
        });
    }
}
