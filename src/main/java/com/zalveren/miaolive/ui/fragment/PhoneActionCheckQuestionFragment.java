/*
 * Runs the security-question step of binding a phone number to the logged-in account. When the
 * arguments carry the bind action, view setup stores the phone and the Question from the arguments
 * and fills in up to three question labels. The click handler later reads those same fields and
 * sends each question text with its typed answer, plus the user's uid and idx, to
 * bindMobileCheckQuestion. A response code of 100 posts a bind PhoneAction at step 2 on the
 * EventBus for a listener to move the flow on, and any other code shows the server message.
 */
package com.zalveren.miaolive.ui.fragment;

import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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
import com.zalveren.miaolive.util.InputWatcher;
import com.zalveren.miaolivezhibo.R;

import org.greenrobot.eventbus.EventBus;

public class PhoneActionCheckQuestionFragment extends Fragment {

    private Question question;
    private String action;
    private String phone;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_phone_step3, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        final TextView q1 = (TextView) view.findViewById(R.id.question1);
        final TextView q2 = (TextView) view.findViewById(R.id.question2);
        final TextView q3 = (TextView) view.findViewById(R.id.question3);

        final TextInputLayout layout1 = (TextInputLayout) view.findViewById(R.id.question1_layout);
        final TextInputLayout layout2 = (TextInputLayout) view.findViewById(R.id.question2_layout);
        final TextInputLayout layout3 = (TextInputLayout) view.findViewById(R.id.question3_layout);

        final TextInputEditText et1 = (TextInputEditText) view.findViewById(R.id.answer1);
        final TextInputEditText et2 = (TextInputEditText) view.findViewById(R.id.answer2);
        final TextInputEditText et3 = (TextInputEditText) view.findViewById(R.id.answer3);
        final Button nextButton = (Button) view.findViewById(R.id.next);
        Bundle bundle = getArguments();
        if (bundle != null) {
            action = bundle.getString("phone_action");
            // The bundle must contain phone_action, because equals is called on it directly. Only
            // the bind value sets the phone, the question and the answer watcher.
            if (action.equals("bind")) {
                phone = bundle.getString("phone");
                // Only the first answer field is tied to the next button through InputWatcher. The
                // second and third answers are not watched.
                et1.addTextChangedListener(new InputWatcher(et1, null, nextButton));
                question = (Question) bundle.getSerializable("question");
                // Without a Question, setup stops here and all three labels keep the text from the
                // layout.
                if (question == null) {
                    return;
                }
                q1.setText(question.getOne());

                // Only an exact empty string hides a row. A null second question fails this test,
                // so the row stays visible and null is passed to setText.
                if (!"".equals(question.getTwo())) {
                    layout2.setVisibility(View.VISIBLE);
                    q2.setText(question.getTwo());
                } else {
                    layout2.setVisibility(View.GONE);
                }

                if (!"".equals(question.getThree())) {
                    layout3.setVisibility(View.VISIBLE);
                    q3.setText(question.getThree());
                } else {
                    layout3.setVisibility(View.GONE);
                }

            }
        }

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no logged-in user, the click does nothing and no request is sent.
                final User user = UserManager.getInstance().getUser();
                if (user == null) {
                    return;
                }
                // Hidden rows are still sent, pairing their empty question text with whatever the
                // hidden field holds.
                ApiService.getInstance().bindMobileCheckQuestion(user.getUid(), user.getIdx(), phone,
                        question.getOne(), et1.getText().toString(), question.getTwo(),
                        et2.getText().toString(), question.getThree(), et3.getText().toString(),
                        new ParsedCallback<Response>(new JsonResponseParser()) {
                            @Override
                            public void onSuccess(Response response) {
                                // Code 100 is the only success case. Any other code shows a toast,
                                // and only while the fragment is still attached.
                                if (response.getCode() == 100) {
                                    PhoneAction phoneAction = new PhoneAction();
                                    phoneAction.setPhone(phone);
                                    phoneAction.setAction("bind");
                                    phoneAction.setStep(2);
                                    EventBus.getDefault().post(phoneAction);
                                } else if (getActivity() != null) {
                                    Toast.makeText(getActivity(), response.getMsg(), Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
            }
        });
    }
}
