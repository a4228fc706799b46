/*
 * Signs in with an account name and password in one of two modes chosen by the login_type extra.
 * With 5, the credentials go to /Account/ChenLongLogin first, and the returned index and token are
 * passed to LoginManager2. Any other value passes the typed name and password straight to
 * LoginManager2 with type 0. getPageTitle reads the extra into loginType, which initView and
 * onClick read afterwards. The activity sets itself as the LoginManager2 listener, so positions
 * the manager reports open a ByLetterDialogFragment, and onDestroy resets that manager.
 */
package com.zalveren.miaolive.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalveren.miaolive.crypto.SignUtil;
import com.zalveren.miaolive.listener.OnPositionListener;
import com.zalveren.miaolive.manager.LoginManager2;
import com.zalveren.miaolive.model.Response;
import com.zalveren.miaolive.model.ThirdUser;
import com.zalveren.miaolive.net.ApiService;
import com.zalveren.miaolive.net.JsonResponseParser;
import com.zalveren.miaolive.net.ParsedCallback;
import com.zalveren.miaolive.ui.fragment.ByLetterDialogFragment;
import com.zalveren.miaolive.ui.fragment.PasswordDialogFragment;
import com.zalveren.miaolive.util.GsonUtils;
import com.zalveren.miaolive.util.InputWatcher;
import com.zalveren.miaolive.util.KeyboardUtils;
import com.zalveren.miaolivezhibo.R;

import java.util.HashMap;
import java.util.Map;

public class Login9158Activity extends BaseActivity implements View.OnClickListener, OnPositionListener {

    private EditText usernameInput, passwordInput;
    private ImageView passwordSwitch;
    private Button loginButton, registerButton;

    private LoginManager2 loginManager;
    private ByLetterDialogFragment byLetterDialog;

    /**
     * Toggled by the password switch; false means the field currently masks its text.
     */
    private boolean passwordVisible;
    private int loginType;


    @Override
    public String getPageTitle() {
        // loginType is stored here and read by initView and onClick, so they rely on this method
        // having run first; a missing extra reads as 0.
        loginType = getIntent().getIntExtra("login_type", 0);
        if (loginType == 5) {
            return getString(R.string.login_dragon);
        } else {
            return getString(R.string.login_9158);
        }
    }


    @Override
    public void initView() {
        setContentView(R.layout.activity_login_9158);
        usernameInput = (EditText) findViewById(R.id.username);
        passwordInput = (EditText) findViewById(R.id.password);
        passwordSwitch = (ImageView) findViewById(R.id.password_switch);
        TextView forgot = (TextView) findViewById(R.id.iForgot);
        loginButton = (Button) findViewById(R.id.login);
        registerButton = (Button) findViewById(R.id.register);

        passwordSwitch.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        forgot.setOnClickListener(this);
        registerButton.setOnClickListener(this);

        KeyboardUtils.disableSelectionMenu(usernameInput);
        KeyboardUtils.disableSelectionMenu(passwordInput);

        // Each watcher is built with both inputs and the login button, so a change in either field
        // is checked against both.
        usernameInput.addTextChangedListener(new InputWatcher(usernameInput, passwordInput, loginButton));
        passwordInput.addTextChangedListener(new InputWatcher(usernameInput, passwordInput, loginButton));

        // The register button shows only when the type is not 5; the forgot-password link is
        // hidden in both modes.
        if (loginType == 5) {
            registerButton.setVisibility(View.GONE);
            forgot.setVisibility(View.GONE);
        } else {
            registerButton.setVisibility(View.VISIBLE);
            forgot.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.password_switch:
                // Swaps between a visible and a masked password input type, with the matching
                // switch icon.
                if (!passwordVisible) {
                    passwordInput.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    passwordSwitch.setImageResource(R.drawable.password_change);
                    passwordVisible = true;
                } else {
                    passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    passwordSwitch.setImageResource(R.drawable.password_hide);
                    passwordVisible = false;
                }
                // Changing the input type can move the cursor, so it is put back at the end of the
                // text.
                passwordInput.setSelection(passwordInput.getText().toString().length());
                break;

            case R.id.iForgot:
                new PasswordDialogFragment().show(getSupportFragmentManager(), "forgot_password");
                break;

            case R.id.login:
                if (loginType == 5) {
                    loginByChenlong();
                } else {
                    loginManager = LoginManager2.getInstance(this);
                    // The listener is set before login3 so the manager's callbacks, including
                    // onPositionChanged, reach this activity.
                    loginManager.setListener(this);
                    // Here the arguments are the typed name, the typed password and type 0; the
                    // type-5 path passes a server-issued index, token and 5 instead.
                    loginManager.login3(usernameInput.getText().toString(), passwordInput.getText().toString(), 0);
                }

                break;
            case R.id.register:
                Intent intent = new Intent(this, PhoneActivity.class);
                intent.putExtra("phone_action", "register");
                startActivity(intent);
                break;

            default:
                break;
        }
    }


    private void loginByChenlong() {
        Map<String, String> params = new HashMap<>();

        String uid = usernameInput.getText().toString();
        params.put("uid", uid);
        // The password is sent only as SignUtil.sign output, and secretkey is the signature of the
        // uid joined with a fixed suffix.
        params.put("pwd", SignUtil.sign(passwordInput.getText().toString()));
        params.put("secretkey", SignUtil.sign(uid + "&sign.example"));
        params.put("deviceType", "android");

        ApiService.getInstance().postForm(params, "/Account/ChenLongLogin", new ParsedCallback<Response>(new JsonResponseParser()) {
            @Override
            public void onSuccess(Response response) {
                // On code 100 the returned user's index and token replace the typed credentials in
                // login3 with type 5; otherwise the server's message is shown in a toast.
                if (response.getCode() == 100) {
                    ThirdUser thirdUser = GsonUtils.fromJson2(response.getData(), ThirdUser.class);

                    loginManager = LoginManager2.getInstance(Login9158Activity.this);
                    loginManager.setListener(Login9158Activity.this);
                    loginManager.login3(String.valueOf(thirdUser.getIdx()), thirdUser.getToken(), 5);
                } else {
                    Toast.makeText(Login9158Activity.this, response.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onPositionChanged(int position) {
        byLetterDialog = new ByLetterDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("by_letter_idx", position);
        byLetterDialog.setArguments(bundle);
        byLetterDialog.show(getSupportFragmentManager(), "dialog_by_letter_fragment");
    }


    @Override
    protected void onDestroy() {
        // Resets the LoginManager2 that onClick or loginByChenlong may have given this activity as
        // listener, before the activity is torn down.
        LoginManager2.getInstance(Login9158Activity.this).reset();
        super.onDestroy();
    }


}
