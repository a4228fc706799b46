/*
 * Runs real-name verification for the current user. It checks the name and ID number, makes sure
 * camera permission is granted, then calls zhimaAuth. charset, params and sign are taken from that
 * reply's &-separated data and passed to the CreditApp SDK. The params and sign the SDK returns go
 * to zhimaVerifySign. On success the masked ID is stored, EventLoginRealNameAuth is posted and the
 * activity finishes. The CreditApp instance is obtained in onCreate and released in onDestroy.
 */
package com.zalveren.miaolive.ui.fragment;

import android.Manifest;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.android.moblie.zmxy.antgroup.creditsdk.app.CreditApp;
import com.android.moblie.zmxy.antgroup.creditsdk.app.ICreditListener;
import com.zalveren.miaolive.manager.UserManager;
import com.zalveren.miaolive.model.Response;
import com.zalveren.miaolive.model.event.EventLoginRealNameAuth;
import com.zalveren.miaolive.net.ApiService;
import com.zalveren.miaolive.net.JsonResponseParser;
import com.zalveren.miaolive.net.ParsedCallback;
import com.zalveren.miaolive.third.permission.PermissionHelper;
import com.zalveren.miaolive.util.IdCardValidator;
import com.zalveren.miaolivezhibo.R;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class IDNameSubmitFragment extends Fragment implements View.OnClickListener, PermissionHelper.PermissionCallback {

    private CreditApp creditApp;
    private EditText nameInput;
    private EditText idInput;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created with the application context, so it does not hold the activity; onDestroy calls
        // CreditApp.destroy.
        creditApp = CreditApp.getOrCreateInstance(getActivity().getApplicationContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_id_name, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        nameInput = (EditText) view.findViewById(R.id.et_name);
        idInput = (EditText) view.findViewById(R.id.et_ID);
        View submit = view.findViewById(R.id.submit);
        submit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        String name = nameInput.getText().toString();
        if (TextUtils.isEmpty(name)) {
            Toast.makeText(getActivity(), "请输入姓名", Toast.LENGTH_SHORT).show();
            return;
        }
        String ID = idInput.getText().toString();

        // IdCardValidator gets the activity as well as the text. A false result just stops here.
        if (!IdCardValidator.validate(getActivity(), ID)) {
            return;
        }

        // Without the camera permission the request goes out with code 104, and
        // onPermissionsGranted resumes verification by reading both fields again.
        if (!PermissionHelper.hasPermissions(getActivity(), Manifest.permission.CAMERA)) {
            PermissionHelper.with(this).requestCode(104).permissions(new String[]{Manifest.permission.CAMERA}).rationale(getString(R.string.permission_camera)).request();
            return;
        }

        verifyIdentity(name, ID);
    }

    /**
     * The charset entry is found first because both values are URL-decoded with it. Only key=value
     * pieces that split into exactly two parts are used, so a value containing a raw '=' is
     * ignored. Example: "charset=UTF-8&params=p%2Bq&sign=s%3D" yields "p+q" and "s=".
     */
    private void verifyIdentity(final String name, final String ID) {
        int userIdx = UserManager.getInstance().getUser().getIdx();
        ApiService.getInstance().zhimaAuth(userIdx, name, ID, new ParsedCallback<Response>(new JsonResponseParser()) {
            @Override
            public void onSuccess(Response response) {
                if (response.getCode() == 100) {
                    String data = response.getData();
                    String[] dataArray = data.split("&");
                    String outerParams = null;
                    String outerSign = null;
                    if (dataArray.length == 0) {
                        return;
                    }
                    try {

                        String charset = null;
                        for (String var : dataArray) {
                            if (var.contains("charset")) {
                                String[] params = var.split("=");
                                if (params.length == 2)
                                    charset = params[1];
                                // Stops at the first entry containing "charset", even when it does
                                // not split into two parts.
                                break;
                            }
                        }

                        if (!TextUtils.isEmpty(charset)) {
                            for (String var : dataArray) {
                                if (var.contains("params")) {
                                    String[] params = var.split("=");
                                    if (params.length == 2)
                                        outerParams = URLDecoder.decode(params[1], charset);
                                }
                                if (var.contains("sign")) {
                                    String[] signs = var.split("=");
                                    if (signs.length == 2)
                                        outerSign = URLDecoder.decode(signs[1], charset);
                                }
                                if (!TextUtils.isEmpty(outerParams) && !TextUtils.isEmpty(outerSign)) {
                                    break;
                                }
                            }
                        }

                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    if (!TextUtils.isEmpty(outerParams) && !TextUtils.isEmpty(outerSign)) {
                        startCreditAuth(outerParams, outerSign, name, ID);
                    }

                }
            }
        });
    }

    /**
     * Completion continues only when the SDK's bundle holds both "params" and "sign". Errors and
     * cancels are only logged, leaving the form as it was.
     */
    private void startCreditAuth(String outerParams, String outerSign, final String name, final String ID) {
        creditApp.cerifyUserInfo(getActivity(), "YOUR_ZHIMA_APP_ID", outerParams, outerSign, null, new ICreditListener() {
            @Override
            public void onComplete(Bundle bundle) {
                if (bundle != null) {
                    String params = null, sign = null;
                    if (bundle.containsKey("params")) {
                        params = bundle.getString("params");
                    }
                    if (bundle.containsKey("sign")) {
                        sign = bundle.getString("sign");
                    }
                    if (params != null && sign != null) {
                        submitAuthResult(name, ID, params, sign);
                    }
                }
            }

            @Override
            public void onError(Bundle bundle) {
                Log.e("TAG", "onError: ");
            }

            @Override
            public void onCancel() {
                Log.e("TAG", "onCancel: ");
            }
        });
    }

    /**
     * On success the stored ID keeps only its first and last four characters, so
     * "ABCDEFGHIJKLMNOPQR" becomes "ABCD****OPQR". Any other code clears both inputs.
     */
    private void submitAuthResult(final String name, final String idCard, String params, String sign) {
        int userIdx = UserManager.getInstance().getUser().getIdx();
        ApiService.getInstance().zhimaVerifySign(userIdx, name, idCard, params, sign, new ParsedCallback<Response>(new JsonResponseParser()) {
            @Override
            public void onSuccess(Response response) {
                if (response.getCode() == 100) {
                    String idCard1 = idCard.substring(0, 4) + "****" + idCard.substring(idCard.length() - 4, idCard.length());
                    UserManager.getInstance().setIdCard(idCard1);
                    EventBus.getDefault().post(new EventLoginRealNameAuth(idCard1, true));
                    // The reply can arrive after the fragment has left its activity, so the null
                    // check guards finish().
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                } else {
                    nameInput.setText("");
                    idInput.setText("");
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        CreditApp.destroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionHelper.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        if (requestCode == 104 && perms.contains(Manifest.permission.CAMERA)) {
            String name = nameInput.getText().toString();
            String ID = idInput.getText().toString();
            verifyIdentity(name, ID);
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // A denied camera request only shows a toast; nothing is sent.
        if (requestCode == 104 && perms.contains(Manifest.permission.CAMERA)) {
            Toast.makeText(getActivity(), R.string.no_permission, Toast.LENGTH_SHORT).show();
        }
    }
}
