/*
 * Runs the first step of the phone flow: entering and validating a phone number before a Geetest
 * check. Each text change strips spaces and validates the number once it reaches 11 characters,
 * keeping phone and phoneValid up to date. Tapping next while valid runs a GeetestChallengeTask
 * that fills geetestParams, then opens a GtDialog with the loaded gt and challenge. A passed check
 * sends the three Geetest values to checkMobile, with type 2 and the user's uid and idx for bind,
 * or type 1 otherwise. The response decides whether the step-1 PhoneAction posted on the EventBus
 * needs a security-question check.
 */
package com.zalveren.miaolive.ui.fragment;

import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zalveren.miaolive.manager.UserManager;
import com.zalveren.miaolive.model.PhoneAction;
import com.zalveren.miaolive.model.Question;
import com.zalveren.miaolive.model.Response;
import com.zalveren.miaolive.model.User;
import com.zalveren.miaolive.net.ApiService;
import com.zalveren.miaolive.net.JsonResponseParser;
import com.zalveren.miaolive.net.ParsedCallback;
import com.zalveren.miaolive.third.geetest.GeetestChallengeLoader;
import com.zalveren.miaolive.third.geetest.GeetestChallengeTask;
import com.zalveren.miaolive.third.geetest.GtDialog;
import com.zalveren.miaolive.util.GsonUtils;
import com.zalveren.miaolive.util.PhoneNumberWatcher;
import com.zalveren.miaolive.util.StringUtils;
import com.zalveren.miaolivezhibo.R;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * 输入手机号
 */
public class PhoneActionInitFragment extends Fragment {

    private TextInputLayout phoneLayout;
    private EditText phoneInput;
    private Button nextButton;
    private TextView tipView;

    /**
     * The only gate for starting verification. It is set only by checkPhone and cleared when the
     * length is not 11.
     */
    private boolean phoneValid;
    /**
     * Holds the digits with spaces removed; this is the value later sent to checkMobile.
     */
    private String phone;


    private String action;
    /**
     * Shared between the challenge task, which fills it in, and handleResult, which reads gt and
     * challenge from it.
     */
    private GeetestChallengeLoader geetestParams;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_phone_step1, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        phoneLayout = (TextInputLayout) view.findViewById(R.id.phone_num_layout);
        phoneInput = (EditText) view.findViewById(R.id.phone_num);
        tipView = (TextView) view.findViewById(R.id.phone_action_tip);
        nextButton = (Button) view.findViewById(R.id.next);
        geetestParams = new GeetestChallengeLoader();

        Bundle bundle = getArguments();
        if (bundle != null) {
            action = bundle.getString("phone_action");
            // Calls equals on phone_action directly, so the value must be present when there are
            // arguments. The tip is hidden only for register.
            if (action.equals("register")) {
                tipView.setVisibility(View.GONE);
            } else {
                tipView.setVisibility(View.VISIBLE);
            }
        }
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An invalid number does not start verification. Running checkPhone again shows
                // the format error under the field.
                if (phoneValid) {
                    new GeetestChallengeTask(geetestParams) {
                        @Override
                        protected void onPostExecute(Boolean o) {
                            handleResult(o);
                        }

                        protected void handleResult(Boolean result) {
                            // A failed challenge load shows nothing and gives no message.
                            if (result) {
                                showGeetest(geetestParams.getGt(), geetestParams.getChallenge(), true);
                            }
                        }
                    }.execute();
                } else {
                    checkPhone();
                }
            }
        });

        phoneInput.addTextChangedListener(new PhoneNumberWatcher(phoneInput, nextButton) {
            @Override
            public void onTextUpdated() {
                // For example, "138 1234 5678" becomes "13812345678". That is 11 characters, so it
                // is validated at once.
                phone = phoneInput.getText().toString().replace(" ", "");
                // Any other length clears validity without showing an error, so the error appears
                // only at 11 characters or on a tap of next.
                if (phone.length() == 11) {
                    checkPhone();
                } else {
                    phoneValid = false;
                }
            }
        });
    }

    private void checkPhone() {
        if (!StringUtils.isMobileNumber(phone)) {
            phoneValid = false;
            phoneLayout.setError(getString(R.string.phone_format_error));
        } else {
            // Clearing the text and turning off error mode also removes the space the layout kept
            // for the error line.
            phoneLayout.setError(null);
            phoneLayout.setErrorEnabled(false);
            phoneValid = true;
        }
    }

    private void showGeetest(String gt, String challenge, boolean success) {

        // If the fragment has been detached there is no activity to host the dialog, so none is
        // shown.
        if (getActivity() == null) {
            return;
        }
        GtDialog dialog = new GtDialog(getActivity(), gt, challenge, success);
        dialog.setResultListener(new GtDialog.ResultListener() {
            @Override
            public void onResult(boolean b, String s) {
                // A failed or abandoned check (b false) is ignored. On success, s is a JSON string
                // carrying the three Geetest fields.
                if (b) {
                    try {
                        // A missing key throws JSONException. The catch below only prints it, so
                        // no request is sent and the user sees nothing.
                        JSONObject jsonObject = new JSONObject(s);
                        String geetest_challenge = jsonObject.getString("geetest_challenge");
                        String geetest_validate = jsonObject.getString("geetest_validate");
                        String geetest_seccode = jsonObject.getString("geetest_seccode");

                        int type;
                        String userId = "";
                        int idx = 0;

                        // Bind needs the logged-in user's uid and idx. Without a user it returns
                        // without calling checkMobile. Other actions send type 1 with an empty
                        // user id and idx 0.
                        if (action.equals("bind")) {
                            type = 2;
                            final User user = UserManager.getInstance().getUser();
                            if (user == null) {
                                return;
                            }
                            userId = user.getUid();
                            idx = user.getIdx();

                        } else {
                            type = 1;
                        }

                        ApiService.getInstance().checkMobile(phone, geetest_challenge, geetest_validate,
                                geetest_seccode, type, "", userId, idx,
                                new ParsedCallback<Response>(new JsonResponseParser()) {
                                    @Override
                                    public void onSuccess(Response response) {
                                        // A null response is ignored.
                                        if (response != null) {
                                            PhoneAction phoneAction = new PhoneAction();
                                            phoneAction.setAction(action);
                                            phoneAction.setStep(1);
                                            phoneAction.setPhone(phone);
                                            // Code 117 means the account must pass security
                                            // questions first. The parsed Question travels with
                                            // the event. Code 100 skips that check, and both cases
                                            // post step 1.
                                            if (response.getCode() == 117) {
                                                Question question = GsonUtils.fromJson2(response.getData(), Question.class);
                                                phoneAction.setNeedCheckQuestion(true);
                                                phoneAction.setQuestion(question);
                                                EventBus.getDefault().post(phoneAction);
                                            } else if (response.getCode() == 100) {
                                                phoneAction.setNeedCheckQuestion(false);
                                                EventBus.getDefault().post(phoneAction);
                                            } else if (getActivity() != null) {
                                                Toast.makeText(getActivity(), response.getMsg(),
                                                        Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    }
                                });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            // Closing the dialog needs no handling; the user can simply tap next again.
            @Override
            public void onClose() {

            }
        });
        dialog.show();
    }

}
