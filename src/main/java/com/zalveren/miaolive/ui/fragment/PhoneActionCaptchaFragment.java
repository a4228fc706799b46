/*
 * Second step of a phone flow. It shows the phone number from the arguments and takes the SMS
 * captcha, plus a password when the action is register. A countdown starts when the view is
 * created and keeps the resend button disabled while it runs; pressing resend returns to the
 * previous screen. Submitting a registration verifies the code and posts a step-2 PhoneAction on
 * the EventBus. Any other action binds the phone to the signed-in user, posts EventLoginBindPhone
 * and finishes the activity. Both replies count as success only with code 100.
 */
package com.zalveren.miaolive.ui.fragment;

import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zalveren.miaolive.manager.UserManager;
import com.zalveren.miaolive.model.PhoneAction;
import com.zalveren.miaolive.model.Response;
import com.zalveren.miaolive.model.User;
import com.zalveren.miaolive.model.event.EventLoginBindPhone;
import com.zalveren.miaolive.net.ApiService;
import com.zalveren.miaolive.net.JsonResponseParser;
import com.zalveren.miaolive.net.ParsedCallback;
import com.zalveren.miaolive.util.CountDownHelper;
import com.zalveren.miaolive.util.InputWatcher;
import com.zalveren.miaolive.util.NoSpaceInputFilter;
import com.zalveren.miaolive.util.StringUtils;
import com.zalveren.miaolivezhibo.R;

import org.greenrobot.eventbus.EventBus;

/**
 * 手机号操作第二步，验证验证码
 */

public class PhoneActionCaptchaFragment extends Fragment implements View.OnClickListener {
    /**
     * Taken from phone_action. The value register selects the password path; any other value
     * selects the binding path.
     */
    private String action;
    private String phone;
    private EditText captchaInput;
    private Button resendButton;
    /**
     * Latest password text, copied whenever a register watcher reports ready; read by
     * validatePassword and onClick.
     */
    private String password;
    /**
     * Result of the last validatePassword call; it stays false until a password of at least 6
     * characters has been checked.
     */
    private boolean passwordValid;
    private TextInputLayout passwordLayout;
    /**
     * Created and started in onViewCreated, and cancelled in onDetach and after a submit.
     */
    private CountDownHelper countDown;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_phone_step2, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        TextView phoneView = (TextView) view.findViewById(R.id.phone_no);
        captchaInput = (EditText) view.findViewById(R.id.captcha);
        resendButton = (Button) view.findViewById(R.id.resend);
        final EditText passwordInput = (EditText) view.findViewById(R.id.password);
        passwordLayout = (TextInputLayout) view.findViewById(R.id.password_layout);
        final Button nextButton = (Button) view.findViewById(R.id.nextOrDone);
        resendButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);

        Bundle arguments = getArguments();
        // Without arguments, action and phone stay null and no input watchers are installed.
        if (arguments != null) {
            action = arguments.getString("phone_action");
            phone = arguments.getString("phone");
            phoneView.setText(StringUtils.formatPhoneNumber(phone));
            //如果是手机号注册，密码框可用并监听
            if (action.equals("register")) {
                // Both fields get a watcher with the same onInputReady, so editing either the
                // captcha or the password refreshes password and passwordValid.
                captchaInput.addTextChangedListener(new InputWatcher(captchaInput, passwordInput, nextButton) {
                    @Override
                    public void onInputReady() {
                        password = passwordInput.getText().toString();
                        validatePassword();
                    }
                });

                // NoSpaceInputFilter runs first, then a 15-character cap. Together with the
                // 6-character minimum in validatePassword, accepted lengths run from 6 to 15.
                passwordInput.setFilters(new InputFilter[]{new NoSpaceInputFilter(), new InputFilter.LengthFilter(15)});
                passwordInput.addTextChangedListener(new InputWatcher(captchaInput, passwordInput, nextButton) {
                    @Override
                    public void onInputReady() {
                        password = passwordInput.getText().toString();
                        validatePassword();
                    }
                });
            } else {
                //手机号绑定隐藏密码行
                passwordInput.setVisibility(View.GONE);
                nextButton.setText(R.string.done);
                // Binding watches only the captcha field and passes null for the password input.
                captchaInput.addTextChangedListener(new InputWatcher(captchaInput, null, nextButton));
            }
        }

        countDown = new CountDownHelper() {
            @Override
            public void onCountChanged(boolean isCounting, long seconds) {
                // While counting, the button is disabled and shows the remaining seconds. When the
                // count ends, it is enabled again with the finished text.
                if (isCounting) {
                    resendButton.setEnabled(false);
                    resendButton.setText(getString(R.string.resend, seconds));
                } else {
                    resendButton.setEnabled(true);
                    resendButton.setText(R.string.resend_finish);
                }
            }
        };
        countDown.start();


    }

    //密码校验
    private void validatePassword() {
        // A 5-character password gets the length error. Six or more characters clears the error
        // and also turns error display off.
        if (password.length() < 6) {
            passwordValid = false;
            passwordLayout.setError(getString(R.string.password_length_tip));
        } else {
            passwordLayout.setError(null);
            passwordLayout.setErrorEnabled(false);
            passwordValid = true;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Stops the countdown once the fragment leaves its activity.
        countDown.cancel();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //重新获取验证码
            case R.id.resend:
                // Resend does not request a new code here; it goes back to the previous step
                // through the back action.
                getActivity().onBackPressed();
                break;
            //下一步或完成
            case R.id.nextOrDone:
                //如果是注册，验证密码并提交验证码
                if (action.equals("register")) {
                    // The checks run in order: the validity from the last validatePassword, then
                    // spaces, then all-numeric. Each rejection shows a toast and sends nothing.
                    if (passwordValid) {
                        if (password.contains(" ")) {
                            Toast.makeText(getActivity(), R.string.contains_blank_tip, Toast.LENGTH_SHORT).show();
                            break;
                        }
                        // When StringUtils.isNumeric accepts the trimmed password, submission
                        // stops with the pure_num_string message.
                        if (StringUtils.isNumeric(password.trim())) {
                            Toast.makeText(getActivity(), R.string.pure_num_string, Toast.LENGTH_SHORT).show();
                            break;
                        }
                        //提交验证码
                        ApiService.getInstance().verifySmsCode(phone, captchaInput.getText().toString(),
                                new ParsedCallback<Response>(new JsonResponseParser()) {
                                    @Override
                                    public void onSuccess(Response response) {
                                        //成功后通过EventBus发送注册信息
                                        if (response.getCode() == 100) {
                                            PhoneAction action = new PhoneAction();
                                            action.setPhone(phone);
                                            action.setAction("register");
                                            action.setCaptcha(captchaInput.getText().toString());
                                            action.setPassword(password);
                                            action.setStep(2);//录入验证码成功，标记为2
                                            EventBus.getDefault().post(action);
                                        } else if (getActivity() != null) {
                                            Toast.makeText(getActivity(), response.getMsg(), Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });

                    } else {
                        // Re-runs validation so the length error is shown; nothing is sent.
                        validatePassword();
                    }
                } else {
                    //如果是绑定
                    User user = UserManager.getInstance().getUser();
                    if (user == null)
                        break;
                    //提交验证码
                    ApiService.getInstance().bindMobile(user.getUid(), user.getIdx(), phone, user.getLevel(),
                            captchaInput.getText().toString(),
                            new ParsedCallback<Response>(new JsonResponseParser()) {
                                @Override
                                public void onSuccess(Response response) {
                                    if (response.getCode() == 100) {
                                        //成功后发送绑定事件
                                        EventLoginBindPhone eventLoginBindPhone = new EventLoginBindPhone();
                                        eventLoginBindPhone.setIsBindPhone(true);
                                        // The event is posted before the activity check, so it
                                        // goes out even if the fragment has already been detached.
                                        EventBus.getDefault().post(eventLoginBindPhone);
                                        if (getActivity() != null) {
                                            getActivity().finish();
                                        }
                                    } else if (getActivity() != null) {
                                        Toast.makeText(getActivity(), response.getMsg(), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });


                }
                // Reached after a request is sent or after the password check fails. The space and
                // isNumeric rejections and a missing user break out earlier and leave the
                // countdown running.
                countDown.cancel();
                break;
        }
    }
}
