/*
 * Collects a name, a phone number and a region for manual identity checks, then starts
 * IDCardAuthActivity with them as the "name", "phone" and "country" extras. One onClick handles
 * the form's submit button and the region row, as well as the buttons of the region bottom sheet
 * that showCountryDialog builds. The region label is what gets sent, so it holds whatever text the
 * layout or the last button choice put there.
 */
package com.zalveren.miaolive.ui.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalveren.miaolive.third.permission.PermissionHelper;
import com.zalveren.miaolive.ui.activity.IDCardAuthActivity;
import com.zalveren.miaolivezhibo.R;

import java.util.List;

public class ManMadeAuthFragment extends Fragment implements View.OnClickListener,
        PermissionHelper.PermissionCallback {

    private Button cancelButton;
    private Button overseasButton;
    private Button mainlandButton;
    /**
     * Holds the sheet from the latest showCountryDialog call; each tap on the region row makes a
     * new one.
     */
    private Dialog countryDialog;
    private Button submitButton;
    private RelativeLayout countryRow;
    private EditText nameInput;
    private EditText phoneInput;
    private String name;
    private String phone;
    private TextView countryText;
    private Button thirdCountryButton;
    private Button fourthCountryButton;
    private Button fifthCountryButton;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_man_made_auth, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        countryText = (TextView) view.findViewById(R.id.tv_country);
        countryRow = (RelativeLayout) view.findViewById(R.id.rl_country);

        nameInput = (EditText) view.findViewById(R.id.tv_name);
        phoneInput = (EditText) view.findViewById(R.id.tv_phone);

        submitButton = (Button) view.findViewById(R.id.submit);
        submitButton.setOnClickListener(this);
        countryRow.setOnClickListener(this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> grantedPermissions) {

    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> deniedPermissions) {

    }

    /**
     * Form views and sheet buttons all send their clicks here, sorted by view id.
     */
    @Override
    public void onClick(View v) {
        Intent intent;
        Bundle bundle;
        switch (v.getId()) {

            case R.id.rl_country:
                showCountryDialog();
                break;
            case R.id.btn_id1:
                // Picking a region only updates the label. The sheet stays open until it is
                // cancelled or the user taps outside it.
                countryText.setText("海外");
                break;
            case R.id.btn_id2:
                countryText.setText("大陸");
                break;
            case R.id.cancel:
                // Only the most recently built sheet can be cancelled, and nothing happens if the
                // sheet was never opened.
                if (countryDialog != null) {
                    countryDialog.cancel();
                }
                break;
            case R.id.submit:
                name = nameInput.getText().toString();
                // Name is checked before phone. An empty field shows a toast and returns before
                // anything later is read or started.
                if (TextUtils.isEmpty(name)) {
                    Toast.makeText(getActivity(), "請輸入姓名", Toast.LENGTH_SHORT).show();
                    return;
                }
                phone = phoneInput.getText().toString();
                if (TextUtils.isEmpty(phone)) {
                    Toast.makeText(getActivity(), "請輸入手機號", Toast.LENGTH_SHORT).show();
                    return;
                }
                intent = new Intent(getActivity(), IDCardAuthActivity.class);
                bundle = new Bundle();
                bundle.putString("name", name);
                bundle.putString("phone", phone);
                // If no region was picked, the label's text from the layout is sent.
                bundle.putString("country", countryText.getText().toString());
                intent.putExtras(bundle);
                startActivity(intent);
                break;
        }
    }

    private Dialog showCountryDialog() {
        countryDialog = new Dialog(getActivity(), R.style.MMTheme_DataSheet);
        LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout layout = (LinearLayout) layoutInflater.inflate(R.layout.dialog_choice_country, null);
        // Sets the inflated sheet's minimum width to a fixed 10000 px.
        layout.setMinimumWidth(10000);
        cancelButton = (Button) layout.findViewById(R.id.cancel);
        overseasButton = (Button) layout.findViewById(R.id.btn_id1);
        mainlandButton = (Button) layout.findViewById(R.id.btn_id2);
        thirdCountryButton = (Button) layout.findViewById(R.id.btn_id3);
        fourthCountryButton = (Button) layout.findViewById(R.id.btn_id4);
        fifthCountryButton = (Button) layout.findViewById(R.id.btn_id5);
        // The sheet's layout has five choice buttons; three are hidden, leaving two region
        // choices.
        thirdCountryButton.setVisibility(View.GONE);
        fourthCountryButton.setVisibility(View.GONE);
        fifthCountryButton.setVisibility(View.GONE);

        overseasButton.setText("海外");
        mainlandButton.setText("大陸");

        // Each sheet button routes back to onClick, which tells them apart by their ids.
        cancelButton.setOnClickListener(this);
        overseasButton.setOnClickListener(this);
        mainlandButton.setOnClickListener(this);
        Window window = countryDialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.x = 0;
        lp.y = -1000;
        // Gravity BOTTOM anchors the sheet to the bottom edge, and onWindowAttributesChanged
        // applies these attributes to the window.
        lp.gravity = Gravity.BOTTOM;
        countryDialog.onWindowAttributesChanged(lp);
        countryDialog.setCanceledOnTouchOutside(true);
        countryDialog.setContentView(layout);
        // The dialog is shown as soon as it is built; the caller in onClick ignores the returned
        // reference.
        countryDialog.show();
        return countryDialog;
    }

}
