/*
 * Shows a dialog that asks the user for real-name verification, in either a forced or an optional
 * mode. onCreate reads the force flag and remaining count from the current User. When verification
 * is forced and the count is zero or less, it also starts loading contact details from an
 * OfficialInfo request. The view then shows either the forced text with the customer-service
 * contact, or a remind-later button. Because the contact may arrive before or after the view
 * exists, both onViewCreated and the request callback set that text. Either button opens its
 * activity and then dismisses the dialog.
 */
package com.zalveren.miaolive.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.zalveren.miaolive.manager.UserManager;
import com.zalveren.miaolive.model.Custom;
import com.zalveren.miaolive.model.CustomContact;
import com.zalveren.miaolive.model.Response;
import com.zalveren.miaolive.model.User;
import com.zalveren.miaolive.net.ApiClient;
import com.zalveren.miaolive.net.JsonResponseParser;
import com.zalveren.miaolive.net.ParsedCallback;
import com.zalveren.miaolive.ui.activity.RealNameActivity;
import com.zalveren.miaolive.ui.activity.RoomActivity;
import com.zalveren.miaolive.util.GsonUtils;
import com.zalveren.miaolivezhibo.R;

import java.util.List;

public class RealNameDialogFragment extends DialogFragment implements View.OnClickListener {

    /**
     * Together with residueNum, this picks the mode. For example, force true with a count of 0 is
     * forced, while force true with a count of 2 is optional. With no user, both stay at false and
     * 0, so the dialog is optional.
     */
    private boolean authRequired;
    private int residueNum;
    private CustomContact customerContact;
    private TextView forceDescView;
    private TextView authDescView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        User user = UserManager.getInstance().getUser();
        if (user != null) {
            authRequired = user.isForce();
            residueNum = user.getResidueNum();
        }

        // The load starts in onCreate, before any view exists, so its callback must not assume
        // forceDescView is set.
        if (authRequired && residueNum <= 0) {
            loadCustomerContact();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The title feature is requested before the layout is inflated and returned. Window
        // features must be requested before content is added.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getDialog().getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(android.R.color.transparent);
            // The transparent background lets the layout's own shape show. The animation style is
            // set on the window attributes.
            window.getAttributes().windowAnimations = R.style.RealNameDialog;
        }
        return inflater.inflate(R.layout.dialog_real_name, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        view.findViewById(R.id.go_auth).setOnClickListener(this);
        View remindView = view.findViewById(R.id.btn_remind_me_later);
        forceDescView = (TextView) view.findViewById(R.id.tv_force_desc);
        authDescView = (TextView) view.findViewById(R.id.tv_auth_desc);

        if (authRequired && residueNum <= 0) { //强制认证 并且 剩余次数 <= 0
            authDescView.setText(R.string.real_name_desc);
            remindView.setVisibility(View.GONE);
            forceDescView.setVisibility(View.VISIBLE);

            // If the contact has not arrived yet, the text is left as it is for the request
            // callback to fill in.
            if (customerContact != null) {
                forceDescView.setText(getString(R.string.real_name_customer_service, customerContact.getWeiXin()));
            }

        } else {
            forceDescView.setVisibility(View.GONE);
            remindView.setVisibility(View.VISIBLE);
            remindView.setOnClickListener(this);
        }
    }


    private void loadCustomerContact() {
        ApiClient.getInstance().sendGetDefault("https://tw1.example", "/about/OfficialInfo",
                new ParsedCallback<Response>(new JsonResponseParser()) {
                    @Override
                    public void onSuccess(Response response) {
                        // Only the first contact whose id is 2 is kept. If none matches,
                        // customerContact stays null and the text is not changed.
                        if (response.getCode() == 100) {
                            Custom custom = GsonUtils.fromJson2(response.getData(), Custom.class);
                            List<CustomContact> contacts = custom.getContact();
                            if (contacts != null && contacts.size() > 0) {
                                for (CustomContact contact : contacts) {
                                    if (contact.getId() == 2) {
                                        customerContact = contact;
                                        break;
                                    }
                                }

                                // forceDescView is null until onViewCreated runs; in that case the
                                // text is set there instead. A dialog closed in the meantime is
                                // left alone.
                                if (forceDescView != null && customerContact != null && getActivity() != null) {
                                    forceDescView.setText(getString(R.string.real_name_customer_service, customerContact.getWeiXin()));
                                }
                            }
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        // Only go_auth and the remind button use this listener; the remind button gets it only in
        // optional mode. After either activity starts, the dialog is dismissed.
        switch (v.getId()) {
            case R.id.go_auth:
                startActivity(new Intent(getActivity(), RealNameActivity.class));
                break;
            case R.id.btn_remind_me_later:
                startActivity(new Intent(getActivity(), RoomActivity.class));
                break;
        }

        dismiss();
    }


}
