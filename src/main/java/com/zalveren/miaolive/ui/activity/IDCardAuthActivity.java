/*
 * Builds a real-name verification request: the user picks one of five ID document types from a
 * bottom dialog, types a number and attaches three photos, and on submit these are uploaded with
 * the name, phone and country taken from the launching intent. Clicking a photo slot records which
 * slot it is in type and requests storage and camera permission. Once permission is granted,
 * either in the permission callback or after coming back from settings, register hands that slot's
 * ImageView to one shared PickImageManager, which shows the picking dialog and holds the chosen
 * paths. submit checks each input and returns without feedback on the first failure, then signs
 * the user index and ID number and uploads the fields with the first three selected paths.
 */
package com.zalveren.miaolive.ui.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalveren.miaolive.crypto.SignUtil;
import com.zalveren.miaolive.manager.UserManager;
import com.zalveren.miaolive.model.Response;
import com.zalveren.miaolive.net.ApiService;
import com.zalveren.miaolive.net.BaseSocket;
import com.zalveren.miaolive.net.JsonResponseParser;
import com.zalveren.miaolive.net.ParsedCallback;
import com.zalveren.miaolive.photo.PickImageManager;
import com.zalveren.miaolive.third.permission.PermissionHelper;
import com.zalveren.miaolivezhibo.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IDCardAuthActivity extends BaseActivity
        implements View.OnClickListener, PermissionHelper.PermissionCallback {

    /*
     * 个人认证
     * */
    private Button submit;
    /**
     * Shows the label of the selected document type, and onClick rewrites it whenever one of the
     * five dialog buttons is pressed.
     */
    private TextView tv_country;
    /**
     * The typed ID number is sent as userId and is also part of the signature, so both must use
     * the same text.
     */
    private EditText tv_number;
    private RelativeLayout rl_country;
    private ImageView iv_add1, iv_add2, iv_add3;
    /**
     * A new dialog is built on every showCountryDialog call, and the cancel case closes only the
     * most recent one.
     */
    private Dialog countryDialog;
    /**
     * These buttons and cancel are bound only when the dialog is built, so they stay null until
     * the first showCountryDialog call.
     */
    private Button btn_id1;
    private Button btn_id2;
    private Button btn_id3;
    private Button btn_id4;
    private Button btn_id5;
    private Button cancel;


    /**
     * Created lazily by the first register call, and submit returns while it is still null, so at
     * least one photo pick must happen before any upload.
     */
    private PickImageManager pickImageManager;
    /**
     * Photo slot (1 to 3) that last asked for permission, read back after the asynchronous
     * permission flow; 0 means no slot was chosen and nothing gets registered.
     */
    private int type = 0;

    /**
     * Filled from the intent extras "name", "phone" and "country"; if any extra is missing the
     * field stays null and submit does nothing.
     */
    private String name, phoneno, nationStr;
    /**
     * Starts at 1, so submitting without opening the dialog sends the first document type.
     */
    private int idtype = 1;

    @Override
    public String getPageTitle() {
        return getString(R.string.real_name_authentication);
    }


    @Override
    public void initView() {
        setContentView(R.layout.fragment_man_made_auth_idcard);
        rl_country = findViewById(R.id.rl_country);
        tv_country = findViewById(R.id.tv_country);
        tv_number = findViewById(R.id.tv_number);

        iv_add1 = findViewById(R.id.iv_add1);
        iv_add2 = findViewById(R.id.iv_add2);
        iv_add3 = findViewById(R.id.iv_add3);

        submit = findViewById(R.id.submit);

        rl_country.setOnClickListener(this);
        tv_country.setOnClickListener(this);
        iv_add1.setOnClickListener(this);
        iv_add2.setOnClickListener(this);
        iv_add3.setOnClickListener(this);
        submit.setOnClickListener(this);

        Intent intent = getIntent();
        name = intent.getStringExtra("name");
        phoneno = intent.getStringExtra("phone");
        nationStr = intent.getStringExtra("country");

    }


    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        // One listener serves both the main layout views and the dialog buttons, and the dialog
        // ids can only arrive after showCountryDialog attaches this listener.
        switch (viewId){
            case R.id.btn_id1:
                // Choosing a type does not close the dialog; only cancel or a touch outside it
                // does.
                tv_country.setText(R.string.id_card1);
                idtype = 1;
                break;
            case R.id.btn_id2:
                tv_country.setText(R.string.id_card2);
                idtype = 2;
                break;
            case R.id.btn_id3:
                tv_country.setText(R.string.id_card3);
                idtype = 3;
                break;
            case R.id.btn_id4:
                tv_country.setText(R.string.id_card4);
                idtype = 4;
                break;
            case R.id.btn_id5:
                tv_country.setText(R.string.id_card5);
                idtype = 5;
                break;
            case R.id.cancel:
                if (countryDialog != null)
                    countryDialog.cancel();
                break;
            case R.id.submit:
                submit();
                break;
            case R.id.rl_country:
                showCountryDialog();
                break;
            case R.id.iv_add1:
                // All three slots share request code 100, so the type field is the only thing that
                // tells the later grant which slot it belongs to.
                type = 1;
                PermissionHelper.with(this)
                        .requestCode(100)
                        .permissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
                        .rationale(getString(R.string.permission_explanation))
                        .request();

                break;
            case R.id.iv_add2:
                type = 2;
                PermissionHelper.with(this)
                        .requestCode(100)
                        .permissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
                        .rationale(getString(R.string.permission_explanation))
                        .request();

                break;
            case R.id.iv_add3:
                type = 3;
                PermissionHelper.with(this)
                        .requestCode(100)
                        .permissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
                        .rationale(getString(R.string.permission_explanation))
                        .request();

                break;
            default:
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Forwarded so PermissionHelper can call back onPermissionsGranted or onPermissionsDenied.
        PermissionHelper.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // With type still 0, no branch matches and no picker is opened.
        if (type == 1) {
            register(iv_add1, 1);
        } else if (type == 2) {
            register(iv_add2, 2);
        } else if (type == 3) {
            register(iv_add3, 3);
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Offers the settings screen, and the listener passed here only shows a no-permission
        // toast.
        PermissionHelper.showSettingsDialog(IDCardAuthActivity.this,
                getString(R.string.permission_explanation),
                R.string.setting,
                R.string.cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Toast.makeText(IDCardAuthActivity.this, R.string.no_permission, Toast.LENGTH_SHORT).show();
                    }
                },
                perms);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The picker result is forwarded before the request code is checked, so a picked or
        // captured image reaches the manager whatever its code.
        if (pickImageManager != null)
            pickImageManager.onActivityResult(requestCode, resultCode, data);

        // returning from the system settings screen
        if (requestCode == 16061) {
            // Only the storage permission is checked here, not the camera one.
            boolean hasPermission = PermissionHelper.hasPermissions(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (hasPermission) {
                if (type == 1) {
                    register(iv_add1, 1);
                } else if (type == 2) {
                    register(iv_add2, 2);
                } else if (type == 3) {
                    register(iv_add3, 3);
                }
            } else {
                Toast.makeText(this, R.string.setting_permission_fail, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * The parameter type shadows the field, but every call site passes the same slot number as the
     * field; one manager is reused for all slots, and submit reads every selection from it.
     */
    private void register(ImageView iv_type, int type) {
        if (pickImageManager == null) {
            pickImageManager = new PickImageManager(IDCardAuthActivity.this);
        }
        pickImageManager.setImageTarget(iv_type, type);
        pickImageManager.showDialog();
    }


    private Dialog showCountryDialog() {
        countryDialog = new Dialog(this, R.style.MMTheme_DataSheet);
        LayoutInflater inflater =
                (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.dialog_choice_country, null);
        // A minimum width wider than any screen makes the sheet stretch across the full width.
        layout.setMinimumWidth(10000);
        cancel = layout.findViewById(R.id.cancel);
        btn_id1 = layout.findViewById(R.id.btn_id1);
        btn_id2 = layout.findViewById(R.id.btn_id2);
        btn_id3 = layout.findViewById(R.id.btn_id3);
        btn_id4 = layout.findViewById(R.id.btn_id4);
        btn_id5 = layout.findViewById(R.id.btn_id5);

        cancel.setOnClickListener(this);
        btn_id1.setOnClickListener(this);
        btn_id2.setOnClickListener(this);
        btn_id3.setOnClickListener(this);
        btn_id4.setOnClickListener(this);
        btn_id5.setOnClickListener(this);

        // Bottom gravity with x 0 anchors the sheet at the bottom of the screen, and these
        // attributes are applied before the content is set and the dialog is shown.
        android.view.WindowManager.LayoutParams p =
                countryDialog.getWindow().getAttributes();
        p.x = 0;
        p.y = -1000;
        p.gravity = Gravity.BOTTOM;
        countryDialog.onWindowAttributesChanged(p);
        countryDialog.setCanceledOnTouchOutside(true);
        countryDialog.setContentView(layout);
        countryDialog.show();
        return countryDialog;
    }


    private void submit() {
        // The user index must be positive, which means a logged-in user; like every check below,
        // this returns silently.
        if (!(UserManager.getInstance().getUser().getIdx() > 0)) {
            return;
        }
        if (name == null) {
            return;
        }
        if (tv_number.getText().toString().isEmpty()) {
            return;
        }
        if (phoneno == null) {
            return;
        }
        if (nationStr == null) {
            return;
        }
        if (!(idtype > 0)) {
            return;
        }
        if (iv_add1 == null || iv_add2 == null || iv_add3 == null) {
            return;
        }
        if (pickImageManager == null) {
            return;
        }
        // At least three paths are required because indexes 0 to 2 are uploaded below; with only
        // two picks the method returns here.
        if (pickImageManager.getSelectedPaths().size() <= 2) {
            return;
        }
        ArrayList<String> selectedPaths = pickImageManager.getSelectedPaths();
        String SaltKey = "SIGN_SALT_PLACEHOLDER";
        String AntiSqlTag = "a=";
        String AntiSqlTag1 = "b=";
        Map<String, String> params = new HashMap<>();

        params.put("userIdx", String.valueOf((UserManager.getInstance().getUser().getIdx())));
        params.put("token", BaseSocket.getInstance().getToken());
        params.put("userName", name);
        params.put("userId", tv_number.getText().toString());
        params.put("phoneno", phoneno);
        params.put("nationStr", nationStr);
        params.put("idtype", String.valueOf(idtype));

        // The signature is SignUtil over "a=" + index + "b=" + number + salt, lowercased; for
        // example, index 42 and number 123 sign "a=42b=123" followed by the salt, matching the
        // userIdx and userId values sent.
        params.put("signature", SignUtil.sign(AntiSqlTag + String.valueOf((UserManager.getInstance().getUser().getIdx())) + AntiSqlTag1 + tv_number.getText().toString() + SaltKey).toLowerCase());



        // The three files go with the params to the HumanAuth path, and the callback overrides
        // only onSuccess.
        ApiService.getInstance().uploadIdPhotos(params, "/Passport/HumanAuth", new File(selectedPaths.get(0)),
                new File(selectedPaths.get(1)), new File(selectedPaths.get(2)), new ParsedCallback<Response>(new JsonResponseParser()) {
                    @Override
                    public void onSuccess(Response authResponse) {
                        // A code of 100 counts as success, and any other code shows the server's
                        // message.
                        if (authResponse.getCode() == 100) {
                            Toast.makeText(IDCardAuthActivity.this, R.string.upload_success, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(IDCardAuthActivity.this, authResponse.getMsg(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }
}
