/*
 * Runs the last step of phone registration. It rebuilds a PhoneAction from the argument bundle
 * (action, captcha, phone, password), then collects a nickname and a gender from the form. The
 * done button sends all of these to registerPhone. On code 100 the response data is parsed into a
 * PhoneUser, which is used to log in through LoginManager2 and to report the user's idx to
 * PromoApi. The button is disabled while the request runs and enabled again once onSuccess
 * finishes, whatever the code.
 */
package com.zalveren.miaolive.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Toast;

import com.zalveren.miaolive.manager.LoginManager2;
import com.zalveren.miaolive.model.PhoneAction;
import com.zalveren.miaolive.model.PhoneUser;
import com.zalveren.miaolive.model.Response;
import com.zalveren.miaolive.net.ApiService;
import com.zalveren.miaolive.net.JsonResponseParser;
import com.zalveren.miaolive.net.ParsedCallback;
import com.zalveren.miaolive.util.GsonUtils;
import com.zalveren.miaolive.util.InputWatcher;
import com.zalveren.miaolive.util.NoSpaceInputFilter;
import com.zalveren.miaolive.util.PromoApi;
import com.zalveren.miaolivezhibo.R;

public class PhoneActionFinishFragment extends Fragment {
    private EditText nickInput;
    /**
     * Defaults to 0, the same value the female button sets, so a user who picks neither button
     * registers as 0. Male sets 1.
     */
    private int gender;
    private PhoneAction phoneAction;
    /**
     * Set only from the InputWatcher's onInputReady callback and is null before that callback
     * first runs.
     */
    private String nick;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_phone_step4, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // phoneAction exists only when arguments were supplied; its four values come straight
            // from the bundle.
            phoneAction = new PhoneAction();
            phoneAction.setAction(bundle.getString("phone_action"));
            phoneAction.setCaptcha(bundle.getString("captcha"));
            phoneAction.setPhone(bundle.getString("phone"));
            phoneAction.setPassword(bundle.getString("password"));
        }

        final RadioButton maleBtn = (RadioButton) view.findViewById(R.id.male);
        final RadioButton femaleBtn = (RadioButton) view.findViewById(R.id.female);
        nickInput = (EditText) view.findViewById(R.id.nick);
        final Button complete = (Button) view.findViewById(R.id.done);

        // The filters run in order: NoSpaceInputFilter first, then the 15-character cap. For
        // example, pasting 20 characters keeps the first 15.
        nickInput.setFilters(new InputFilter[]{new NoSpaceInputFilter(), new InputFilter.LengthFilter(15)});
        nickInput.addTextChangedListener(new InputWatcher(nickInput, null, complete) {
            @Override
            public void onInputReady() {
                nick = nickInput.getText().toString();
            }
        });

        maleBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    gender = 1;
                }
            }
        });

        femaleBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    gender = 0;
                }
            }
        });

        complete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A second blank check runs before submission. A nickname containing a space shows
                // a tip and sends nothing.
                if (nick.contains(" ")) {
                    Toast.makeText(getActivity(), R.string.contains_blank_tip, Toast.LENGTH_SHORT).show();
                    return;
                }
                // Disabling the button stops repeat taps from sending a second registration while
                // the first is still running.
                complete.setEnabled(false);
                ApiService.getInstance().registerPhone(phoneAction.getPhone(), phoneAction.getCaptcha(),
                        phoneAction.getPassword(), nick, gender, new ParsedCallback<Response>(new JsonResponseParser()) {
                            @Override
                            public void onSuccess(Response response) {
                                if (response.getCode() == 100) {
                                    PhoneUser phoneUser = GsonUtils.fromJson2(response.getData(), PhoneUser.class);
                                    // Logs in with the user id and password returned by the
                                    // server, not the ones typed in this flow.
                                    LoginManager2.getInstance(getActivity()).login2(phoneUser.getUserId(),
                                            phoneUser.getPassword(), 4, true);
                                    PromoApi.sendUserInfo(getActivity(), phoneUser.getIdx());
                                } else if (getActivity() != null) {
                                    Toast.makeText(getActivity(), response.getMsg(), Toast.LENGTH_SHORT).show();
                                }
                                // Runs after both the success and the error branch, so the user
                                // can retry after a failure code.
                                complete.setEnabled(true);
                            }
                        });
            }
        });

    }
}
