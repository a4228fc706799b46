/*
 * Shows a full-screen splash of ads taken from its arguments, with a five-second countdown ring
 * and a skip control. When the countdown ends or skip is tapped, the dialog closes and an
 * EventFlow event is posted on the default EventBus. If the banner reports an indicator change,
 * the ad at that index is handed to AppHolder and the dialog closes without posting that event.
 * The back key does nothing while it shows.
 */
package com.zalveren.miaolive.ui.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zalveren.miaolive.AppHolder;
import com.zalveren.miaolive.model.SplashAd;
import com.zalveren.miaolive.model.event.EventFlow;
import com.zalveren.miaolive.third.widget.AdViewFactory;
import com.zalveren.miaolive.third.widget.OnIndicatorChangeListener;
import com.zalveren.miaolive.third.widget.ViewHolderCreator;
import com.zalveren.miaolive.ui.view.ConvenientBanner;
import com.zalveren.miaolive.ui.view.RoundProgressBar;
import com.zalveren.miaolivezhibo.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class SplashDialogFragment extends DialogFragment implements OnIndicatorChangeListener {
    private CountDownTimer countDownTimer;
    /**
     * Replaced by the ads from the arguments when arguments are given.
     */
    private List<SplashAd> ads = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_splash, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        ConvenientBanner banner = (ConvenientBanner) view.findViewById(R.id.splash_ad);
        Bundle bundle = getArguments();
        if (bundle != null) {
            ArrayList bannerAds = bundle.getParcelableArrayList("splash_ad_list");
            // The first element of the splash_ad_list parcelable list is taken as the whole list
            // of ads.
            ads = (List<SplashAd>) bannerAds.get(0);

            banner.setPages(new ViewHolderCreator() {
                @Override
                public AdViewFactory createHolder() {
                    return new AdViewFactory();
                }
            }, ads).setCanLoop(false);
            banner.setOnIndicatorChangeListener(this);
        }

        final TextView skip = (TextView) view.findViewById(R.id.skip);
        int time = 5;
        final RoundProgressBar timerTick = (RoundProgressBar) view.findViewById(R.id.timerTick);
        // The ring starts full at 5 and loses one each tick, and onFinish sets it to 0.
        timerTick.setMax(time);
        timerTick.setProgress(time);
        // Five seconds in all, with a tick every second.
        countDownTimer = new CountDownTimer(time * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                timerTick.setProgress(timerTick.getProgress() - 1);
            }

            @Override
            public void onFinish() {
                timerTick.setProgress(0);
                skip.setVisibility(View.GONE);
                dismissWithEvent();
            }
        }.start();

        FrameLayout skipLayout = (FrameLayout) view.findViewById(R.id.skip_layout);
        skipLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling first keeps onFinish from also closing the dialog and posting a
                // second event.
                countDownTimer.cancel();
                skip.setVisibility(View.GONE);
                dismissWithEvent();
            }
        });
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.ActivityDialog_SplashDialog) {
            // An empty back handler keeps the back key from closing the splash.
            @Override
            public void onBackPressed() {

            }
        };
        return dialog;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the timer so it cannot close the dialog or post after the view is gone.
        countDownTimer.cancel();
    }

    private void dismissWithEvent() {
        // The countdown goes on while the app is in the background, after its state is saved.
        dismissAllowingStateLoss();
        // Posted after dismissing, so subscribers hear of it only once the splash has closed.
        EventBus.getDefault().post(new EventFlow());
    }

    @Override
    public void onIndicatorChanged(int index) {
        // Skipped when detached, since AppHolder is reached through the activity.
        if (getActivity() != null) {
            AppHolder appHolder = (AppHolder) getActivity().getApplication();
            appHolder.setVisible(true);
            // index must be a valid position in ads; the chosen ad is stored with visible set to
            // true before the dialog closes.
            appHolder.setSplashAd(ads.get(index));
            dismiss();
        }
    }
}
