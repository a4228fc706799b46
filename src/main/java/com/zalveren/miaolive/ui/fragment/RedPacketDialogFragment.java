/*
 * Shows a red-packet rain in a dialog that the back key cannot close. The fragment stays
 * registered on the EventBus from onCreate to onDestroy and receives EventRedPacketCash events,
 * which make each non-zero amount float up and fade. From the arguments it shows the sender's name
 * and photo, stores idx and the packet index, and starts RedPacketRainView with itself as
 * listener. When the rain starts it asks BaseSocket to unpack the packet. When it stops, it ends
 * the unpack and reports idx and the packet index through packetListener.
 */
package com.zalveren.miaolive.ui.fragment;

import android.app.Dialog;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zalveren.miaolive.listener.OnSizeChangedListener;
import com.zalveren.miaolive.model.event.EventRedPacketCash;
import com.zalveren.miaolive.net.BaseSocket;
import com.zalveren.miaolive.ui.view.RedPacketRainView;
import com.zalveren.miaolivezhibo.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RedPacketDialogFragment extends DialogFragment implements RedPacketRainView.RedPacketListener {

    private int packetIndex;
    private int idx;
    private OnSizeChangedListener packetListener;
    private RedPacketRainView rainView;
    private TextView cashView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration happens here and is undone in onDestroy, so events can arrive across view
        // recreation but not after destruction.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_red_packet, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle bundle = getArguments();
        // With no arguments, nothing is bound. The rain does not start, cashView stays null and
        // the close icon gets no listener.
        if (bundle != null) {
            String name = bundle.getString("nickname");
            String photo = bundle.getString("photo");

            TextView userName = (TextView) view.findViewById(R.id.user_name);
            userName.setSelected(true);
            userName.setText(name);

            SimpleDraweeView userHead = (SimpleDraweeView) view.findViewById(R.id.user_head);
            // A null or empty photo falls back to a resource URI inside the app's own package. Any
            // other value is parsed as an image URI.
            if ("".equals(photo) || photo == null) {
                userHead.setImageURI(Uri.parse("res://" + getActivity().getPackageName() + "/2130837738"));
            } else {
                userHead.setImageURI(Uri.parse(photo));
            }

            // A missing key gives 0 for both idx and packetIndex.
            idx = bundle.getInt("idx");
            packetIndex = bundle.getInt("red_packet_index");

            cashView = (TextView) view.findViewById(R.id.cash);
            rainView = (RedPacketRainView) view.findViewById(R.id.red_packet_rain);
            rainView.setRedPacketListener(this);
            rainView.startRain();

            ImageView close = (ImageView) view.findViewById(R.id.close_packet);

            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The empty onBackPressed stops the back key from closing the dialog, so only the close
        // icon or dismiss calls can close it.
        return new Dialog(getActivity(), R.style.ActivityDialog_RedPacket) {
            @Override
            public void onBackPressed() {

            }
        };
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventRedPacketCash eventRedPacketCash) {
        if (getActivity() == null) {
            return;
        }
        int cash = eventRedPacketCash.getCash();
        // A zero amount shows nothing. For example, 5 shows "+5" in opaque yellow.
        if (cash != 0) {
            cashView.setTextColor(0xFFFFFF00);
            cashView.setText("+" + cash);

            AnimationSet animationSet = new AnimationSet(true);
            animationSet.setDuration(500);
            animationSet.setInterpolator(new LinearInterpolator());
            AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
            // The text starts 100 pixels below its current y offset and slides back while fading
            // out over 500 ms. For a view at y 40, it starts 140 pixels down.
            TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, cashView.getY() + 100, 0);
            animationSet.addAnimation(alphaAnimation);
            animationSet.addAnimation(translateAnimation);
            cashView.startAnimation(animationSet);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * The listener receives idx and the packet index once the rain stops.
     */
    public void setPacketListener(OnSizeChangedListener listener) {
        this.packetListener = listener;
    }

    //停止红包雨效果
    public void stopRain() {
        // Before the view exists there is no rain to stop. The listener is cleared first, so
        // callbacks from stopping the rain no longer reach this fragment.
        if (rainView != null) {
            rainView.setRedPacketListener(null);
            rainView.stopRain();
        }
    }

    @Override
    public void onPlayerStart() {
        BaseSocket.getInstance().unpackRedPackage(packetIndex, 0);
    }

    @Override
    public void onPlayerStop() {
        // The unpack is ended on the socket before the host is told the packet is done.
        BaseSocket.getInstance().endUnPackRedPackage(packetIndex);
        if (packetListener != null) {
            packetListener.onSizeChanged(idx, packetIndex);
        }
    }
}
