/*
 * A preview dialog shown before going live. It lets the user pick one share target (1 WeChat
 * friend, 2 Moments, 3 Facebook, 0 none), toggle a "local" flag with a hint that hides after three
 * seconds, and, for rooms with voice enabled, toggle a voice checkbox written back into the room's
 * follow data. Beauty, exit and start clicks go to the OnSelectionListener given to
 * setLiveListener, which must be set before those clicks; start passes shareType and localEnabled.
 * The light button posts an EventLive on EventBus. Pressing back finishes the host activity.
 */
package com.zalveren.miaolive.ui.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.common.design.CheckBox;
import com.zalveren.miaolive.listener.OnSelectionListener;
import com.zalveren.miaolive.model.Room;
import com.zalveren.miaolive.model.event.EventLive;
import com.zalveren.miaolivezhibo.R;

import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

public class LiveDialogFragment extends DialogFragment implements View.OnClickListener {

    private ImageView wechatButton, momentsButton, facebookButton, localButton;
    private Button localTextView, meiyanButton, startButton;
    private ImageView exitButton, lightButton;
    private Timer timer;
    /**
     * Starts false; the toggleLocal call in onViewCreated flips it to true, so local is on by
     * default.
     */
    private boolean localEnabled;
    /**
     * 0 means no share target. onViewCreated's toggleShare(2) makes Moments the default.
     */
    private int shareType;
    private OnSelectionListener liveListener;
    private View rootView;
    private Room room;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // room stays null when no arguments were given; initViews then hides the voice
            // checkbox.
            room = (Room) bundle.getSerializable("room");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_live_preview, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
        toggleShare(2);
        toggleLocal();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new Dialog(getActivity(), R.style.ActivityDialog_MainDialog) {
            @Override
            public void onBackPressed() {
                // Finishes the whole host activity, not just this dialog.
                getActivity().finish();
                super.onBackPressed();
            }
        };
    }

    private void initViews() {
        meiyanButton = (Button) rootView.findViewById(R.id.meiyan);
        meiyanButton.setOnClickListener(this);
        lightButton = (ImageView) rootView.findViewById(R.id.light);
        lightButton.setOnClickListener(this);
        exitButton = (ImageView) rootView.findViewById(R.id.exit);
        exitButton.setOnClickListener(this);
        localTextView = (Button) rootView.findViewById(R.id.local_text);
        localButton = (ImageView) rootView.findViewById(R.id.local);
        localButton.setOnClickListener(this);
        wechatButton = (ImageView) rootView.findViewById(R.id.wechat);
        wechatButton.setOnClickListener(this);
        momentsButton = (ImageView) rootView.findViewById(R.id.moments);
        momentsButton.setOnClickListener(this);
        facebookButton = (ImageView) rootView.findViewById(R.id.facebook);
        facebookButton.setOnClickListener(this);
        startButton = (Button) rootView.findViewById(R.id.start);
        startButton.setOnClickListener(this);

        com.common.design.CheckBox checkBox = (com.common.design.CheckBox) rootView.findViewById(R.id.checkBox);
        // The checkbox is shown only when the room's follow has theVoice 1. It starts checked, and
        // each change stores 1 or 0 back into that follow object and swaps the label.
        if (room != null && room.getFollow().getTheVoice() == 1) {
            checkBox.setChecked(true, false);
            checkBox.setOnCheckedChangeListener(new com.common.design.CheckBox.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(com.common.design.CheckBox checkBox, boolean isChecked) {
                    room.getFollow().setTheVoice(isChecked ? 1 : 0);
                    checkBox.setText(getActivity().getString(isChecked ? R.string.enter_voice_tab : R.string.no_enter_voice_tab));
                }
            });
        } else {
            checkBox.setVisibility(View.GONE);
        }

    }

    @Override
    public void onClick(View v) {
        if (v == meiyanButton) {
            notifyBeauty();
        } else if (v == lightButton) {
            postLiveEvent(new EventLive(274));
        } else if (v == exitButton) {
            notifyExit();
        } else if (v == localButton) {
            toggleLocal();
        } else if (v == wechatButton) {
            toggleShare(1);
        } else if (v == momentsButton) {
            toggleShare(2);
        } else if (v == facebookButton) {
            toggleShare(3);
        } else if (v == startButton) {
            notifyStart();
        }
    }

    // selecting the current share type again clears it
    private void toggleShare(int type) {
        // The first switch greys out the current selection and the second lights the new one.
        // Example: from 2, toggleShare(2) greys Moments and leaves 0, while toggleShare(1) greys
        // Moments and lights WeChat.
        switch (shareType) {
            case 1://分享到微信好友
                wechatButton.setImageResource(R.drawable.start_share_weixin_disable);
                break;
            case 2://分享到微信朋友圈
                momentsButton.setImageResource(R.drawable.start_share_friend_disable);
                break;
            case 3:
                facebookButton.setImageResource(R.drawable.start_share_facebook_disable);
                break;
            default:
                break;
        }

        if (type == shareType) {
            shareType = 0;
        } else {
            shareType = type;
            switch (shareType) {
                case 1:
                    wechatButton.setImageResource(R.drawable.start_share_weixin);
                    break;
                case 2:
                    momentsButton.setImageResource(R.drawable.start_share_friend);
                    break;
                case 3:
                    facebookButton.setImageResource(R.drawable.start_share_facebook);
                    break;
                default:
                    break;
            }
        }
    }

    private void toggleLocal() {
        localEnabled = !localEnabled;
        localTextView.setVisibility(View.VISIBLE);
        // Cancelling the old timer restarts the three-second window on each toggle, so an earlier
        // timer cannot hide the new hint early.
        if (null != timer) {
            timer.cancel();
        }
        timer = new Timer();
        HideTextTask task = new HideTextTask();
        timer.schedule(task, 3000);

        if (localEnabled) {
            localButton.setImageResource(R.drawable.start_share_local_click);
            localTextView.setText(R.string.live_local_ok);
        } else {
            localButton.setImageResource(R.drawable.start_share_local_click_disable);
            localTextView.setText(R.string.live_local_no);
        }
    }

    public void setLiveListener(OnSelectionListener listener) {
        liveListener = listener;
    }

    /**
     * Runs on the Timer's background thread, so it hands the hide step to hideHandler instead of
     * touching the view.
     */
    private class HideTextTask extends TimerTask {

        @Override
        public void run() {
            hideHandler.sendEmptyMessage(0);
        }
    }

    /**
     * The no-argument Handler binds to the looper of the thread that builds the fragment, and that
     * must be the UI thread for the visibility change in handleMessage.
     */
    private Handler hideHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            localTextView.setVisibility(View.INVISIBLE);
            super.handleMessage(msg);
        }
    };

    @Override
    public void onDestroyView() {
        // The hint timer would otherwise fire after the dialog is gone.
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroyView();
    }

    private void notifyExit() {
        // Throws if setLiveListener was not called first; the same holds for notifyStart and
        // notifyBeauty.
        liveListener.onEnd();
    }

    private void notifyStart() {
        liveListener.onItemChecked(shareType, localEnabled);
    }

    public void postLiveEvent(EventLive eventLive) {
        EventBus.getDefault().post(eventLive);
    }

    /**
     * The beauty button reports through the listener's onBegin.
     */
    private void notifyBeauty() {
        liveListener.onBegin();
    }

}
