/*
 * A dialog where the user types a red-packet amount in coins and sends it through BaseSocket. The
 * minimum amount is the RED_PACKET_PRICE switch value from AppConfigManager; it is shown in the
 * tip text and checked again when the launch button is pressed. A text watcher keeps the input
 * from starting with zero.
 */
package com.zalveren.miaolive.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalveren.miaolive.manager.AppConfigManager;
import com.zalveren.miaolive.model.SwitchId;
import com.zalveren.miaolive.net.BaseSocket;
import com.zalveren.miaolivezhibo.R;

/**
 * 发红包
 */

public class LaunchPacketDialogFragment extends DialogFragment implements View.OnClickListener {
    private EditText packetInput;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Window setup happens before the view is returned, because requestWindowFeature must run
        // before the dialog's content is set.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.shape_win_gift));
        // Makes the soft keyboard appear as soon as the dialog shows.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        return inflater.inflate(R.layout.view_red_packet, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ImageView close = (ImageView) view.findViewById(R.id.iv_close);
        TextView tip = (TextView) view.findViewById(R.id.red_packet_tip);
        packetInput = (EditText) view.findViewById(R.id.packet);
        packetInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any text starting with "0" is wiped. For example, typing "0" or "05" leaves the
                // field empty, so the amount can never be zero or have a leading zero.
                if (s.toString().startsWith("0")) {
                    packetInput.setText("");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        ImageView launch = (ImageView) view.findViewById(R.id.launch_packet);
        tip.setText(getString(R.string.packet_least_coin, AppConfigManager.getInstance().getSwitchValue(SwitchId.RED_PACKET_PRICE)));
        close.setOnClickListener(this);
        launch.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                dismiss();
                break;
            case R.id.launch_packet:
                // The switch value is read and parsed to an int on every click, so it must be a
                // numeric string.
                int packetLeastPrice = Integer.valueOf(AppConfigManager.getInstance().getSwitchValue(SwitchId.RED_PACKET_PRICE));
                if (getActivity() != null) {
                    // The check is strictly less-than. With a minimum of 100, "50" shows the toast
                    // and "100" is sent.
                    if (TextUtils.isEmpty(packetInput.getText()) || Integer.valueOf(packetInput.getText().toString()) < packetLeastPrice) {
                        Toast.makeText(getActivity(), getString(R.string.packet_not_enough_tip, packetLeastPrice), Toast.LENGTH_SHORT).show();
                    } else {
                        // The dialog is dismissed before sending, but the amount is still read
                        // from the retained packetInput reference.
                        dismiss();
                        BaseSocket.getInstance().sendRedPackage(
                                Integer.valueOf(packetInput.getText().toString())
                        );
                    }
                }
                break;
        }
    }
}
