/*
 * Shows two verification buttons and passes their clicks to a listener supplied by the host, which
 * tells them apart by view id.
 */
package com.zalveren.miaolive.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.zalveren.miaolivezhibo.R;

/**
 * 实名认证
 */
public class RealNameFragment extends Fragment implements View.OnClickListener {

    /**
     * Stays null until setClickListener is called. Clicks made before that are dropped.
     */
    private View.OnClickListener clickListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_real_name, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Button aleyButton = (Button) view.findViewById(R.id.a_ley_authentication);
        Button manMadeButton = (Button) view.findViewById(R.id.man_made_authentication);
        aleyButton.setOnClickListener(this);
        manMadeButton.setOnClickListener(this);
    }

    public void setClickListener(View.OnClickListener listener) {
        this.clickListener = listener;
    }

    @Override
    public void onClick(View v) {
        if (clickListener != null) {
            clickListener.onClick(v);
        }
    }
}
