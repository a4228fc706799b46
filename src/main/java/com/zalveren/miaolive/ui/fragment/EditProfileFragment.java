/*
 * Shows the signed-in user's profile fields and badges and turns a tap on each row into an action.
 * Nickname and signature taps post an EventEditAction on EventBus. The phone, real-name and level
 * rows start activities. The avatar row asks for storage and camera permission, opens a cropping
 * image picker and uploads the chosen file. Later changes arrive through EventBus subscribers and
 * UserManager's retry callback, so the fragment registers with EventBus in onCreate, becomes
 * UserManager's listener in onViewCreated, and drops both in onDestroy. A successful upload is
 * announced by posting EventEditPhoto and sending the new small picture to BaseSocket.
 */
package com.zalveren.miaolive.ui.fragment;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zalveren.miaolive.picker.ImagePicker;
import com.zalveren.miaolive.picker.PickerImageLoader;
import com.zalveren.miaolive.listener.OnRetryListener;
import com.zalveren.miaolive.manager.AppConfigManager;
import com.zalveren.miaolive.manager.UserManager;
import com.zalveren.miaolive.model.ImageItem;
import com.zalveren.miaolive.model.Response;
import com.zalveren.miaolive.model.SwitchId;
import com.zalveren.miaolive.model.UploadHead;
import com.zalveren.miaolive.model.User;
import com.zalveren.miaolive.model.event.EventEditAction;
import com.zalveren.miaolive.model.event.EventEditPhoto;
import com.zalveren.miaolive.model.event.EventLoginBindPhone;
import com.zalveren.miaolive.model.event.EventLoginRealNameAuth;
import com.zalveren.miaolive.net.ApiService;
import com.zalveren.miaolive.net.BaseSocket;
import com.zalveren.miaolive.net.JsonResponseParser;
import com.zalveren.miaolive.net.ParsedCallback;
import com.zalveren.miaolive.third.permission.PermissionHelper;
import com.zalveren.miaolive.ui.activity.ImageGridActivity;
import com.zalveren.miaolive.ui.activity.PhoneActivity;
import com.zalveren.miaolive.ui.activity.RealNameActivity;
import com.zalveren.miaolive.ui.activity.WebActivity;
import com.zalveren.miaolive.util.GsonUtils;
import com.zalveren.miaolive.util.LevelIconUtils;
import com.zalveren.miaolivezhibo.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 编辑个人信息
 */

public class EditProfileFragment extends Fragment implements View.OnClickListener, OnRetryListener, PermissionHelper.PermissionCallback {

    private RelativeLayout phoneLayout;
    private SimpleDraweeView headImage;
    private TextView nicknameView;
    private TextView signView;
    private TextView phoneView;
    private TextView realNameAuthView;

    /**
     * Snapshot of the user taken in onViewCreated. The bind-phone subscriber writes into it and
     * the upload reads its idx, while onRetry and the idx copy read UserManager afresh.
     */
    private User user;
    private RelativeLayout realNameLayout;
    private ImageView levelImage;
    private LinearLayout gradeLevelLayout;
    private ImageView gradeIndex1;
    private ImageView gradeIndex2;
    private ImageView gradeIndex3;
    private ViewGroup idxLayout;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_edit_profile, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // setListener returns the manager, so one chain both registers this fragment for onRetry
        // and fetches the current user.
        user = UserManager.getInstance().setListener(this).getUser();
        // With no user, no view is looked up and no click listener is set, so the inflated layout
        // stays inert.
        if (user != null) {

            RelativeLayout headLayout = view.findViewById(R.id.user_head_layout);
            headImage = view.findViewById(R.id.user_head);

            RelativeLayout nickNameLayout = view.findViewById(R.id.nickname_layout);
            nicknameView = view.findViewById(R.id.nickname);
            TextView idxView = view.findViewById(R.id.idx);
            TextView sexView = view.findViewById(R.id.sex);
            RelativeLayout signLayout = view.findViewById(R.id.sign_layout);
            signView = view.findViewById(R.id.sign);
            realNameLayout = view.findViewById(R.id.real_name_layout);
            realNameAuthView = view.findViewById(R.id.realNameAuth);
            phoneLayout = view.findViewById(R.id.phone_layout);
            phoneView = view.findViewById(R.id.phone);
            levelImage = view.findViewById(R.id.user_level_img);
            gradeLevelLayout = view.findViewById(R.id.user_grade_level_view);
            gradeIndex1 = view.findViewById(R.id.user_grade_index1);
            gradeIndex2 = view.findViewById(R.id.user_grade_index2);
            gradeIndex3 = view.findViewById(R.id.user_grade_index3);
            idxLayout = view.findViewById(R.id.idx_layout);
            RelativeLayout levelLayout = view.findViewById(R.id.user_level_layout);
            RelativeLayout gradeLayout = view.findViewById(R.id.user_grade_level_layout);

            if (user.getPhoto() == null || "".equals(user.getPhoto())) {
                headImage.setImageURI(Uri.parse("res://" + getActivity().getPackageName() + "/" + R.drawable.default_head));
            } else {
                headImage.setImageURI(Uri.parse(user.getPhoto()));
            }

            nicknameView.setText(user.getNickname());
            idxView.setText(String.valueOf(user.getIdx()));
            String[] sexs = getResources().getStringArray(R.array.sex);
            // Sex 0 picks the first label of R.array.sex, and every other value picks the second.
            sexView.setText(user.getSex() == 0 ? sexs[0] : sexs[1]);
            signView.setText(user.getSign());


            // A bound phone leaves the row disabled, while an unbound one keeps it tappable and
            // shows not_bind in red.
            if (user.isBindPhone()) {
                showPhoneBound();
            } else {
                phoneLayout.setEnabled(true);
                phoneView.setText(R.string.not_bind);
                phoneView.setTextColor(Color.RED);
            }

            // The real-name row stays visible only when the server switch is on and the user is
            // not yet authenticated; in every other case it is hidden.
            boolean realNameSwitchOn = AppConfigManager.getInstance().isSwitchOn(SwitchId.REAL_NAME_AUTH);
            boolean realNameAuthed = user.isRealNameAuth();
            if (realNameSwitchOn && !realNameAuthed) {
                updateRealNameAuth(realNameAuthed, user.getIdCard());
            } else {
                realNameLayout.setVisibility(View.GONE);
            }

            // Runs after both branches, so the row's text, colour and enabled state always match
            // the user's flag, even while the row is hidden.
            updateRealNameAuth(realNameAuthed, user.getIdCard());

            levelImage.setImageResource(LevelIconUtils.getUserLevelIcon(user.getLevel()));
            // A grade level of 0 leaves the grade badge as inflated (see updateGradeLevel).
            updateGradeLevel(user.getGradeLevel());

            headLayout.setOnClickListener(this);
            nickNameLayout.setOnClickListener(this);
            signLayout.setOnClickListener(this);
            realNameLayout.setOnClickListener(this);
            phoneLayout.setOnClickListener(this);
            levelLayout.setOnClickListener(this);
            gradeLayout.setOnClickListener(this);
            idxLayout.setOnClickListener(this);
        }
    }

    /**
     * Authenticated users get a disabled row showing the id card string in black_60, and others
     * get a tappable row with no_authentication in red. EventLoginRealNameAuth also drives this
     * after the view exists.
     */
    private void updateRealNameAuth(boolean realNameAuthed, String idCard) {
        if (realNameAuthed) {
            realNameLayout.setEnabled(false);
            realNameAuthView.setText(idCard);
            realNameAuthView.setTextColor(getResources().getColor(R.color.black_60));
        } else {
            realNameLayout.setEnabled(true);
            realNameAuthView.setText(R.string.no_authentication);
            realNameAuthView.setTextColor(Color.RED);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.user_head_layout:
                // Request code 100 is shared with the picker launch in openImagePicker. A grant
                // reaches onPermissionsGranted and a denial reaches onPermissionsDenied.
                PermissionHelper.with(this)
                        .requestCode(100)
                        .permissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
                        .rationale(getString(R.string.permission_explanation))
                        .request();
                break;
            case R.id.nickname_layout:
                // The nickname and signature editors are not opened here. An EventEditAction
                // carrying the action string is posted instead, for EventBus subscribers to act
                // on.
                EventEditAction editAction = new EventEditAction();
                editAction.setAction("edit_action_nick");
                EventBus.getDefault().post(editAction);
                break;
            case R.id.idx_layout:
                ClipboardManager manager = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies the idx of the user UserManager holds right now, as plain text, and
                // confirms with a short toast.
                ClipData clipData = ClipData.newPlainText("text", String.valueOf(UserManager.getInstance().getUser().getIdx()));
                manager.setPrimaryClip(clipData);
                Toast.makeText(getContext(), R.string.copy_idx_success, Toast.LENGTH_SHORT).show();
                break;
            case R.id.user_level_layout:
                // Both level rows open WebActivity and differ only in the web_type extra,
                // web_level or web_grade.
                Intent levelIntent = new Intent(getActivity(), WebActivity.class);
                levelIntent.putExtra("web_type", "web_level");
                startActivity(levelIntent);
                break;
            case R.id.user_grade_level_layout:
                Intent gradeIntent = new Intent(getActivity(), WebActivity.class);
                gradeIntent.putExtra("web_type", "web_grade");
                startActivity(gradeIntent);
                break;
            case R.id.sign_layout:
                EventEditAction signAction = new EventEditAction();
                signAction.setAction("edit_action_sign");
                EventBus.getDefault().post(signAction);
                break;
            case R.id.real_name_layout:
                startActivity(new Intent(getActivity(), RealNameActivity.class));
                break;
            case R.id.phone_layout:
                Intent intent = new Intent(getActivity(), PhoneActivity.class);
                intent.putExtra("phone_action", "bind");
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    public void onRetry() {
        // Once the fragment is detached there is no activity and the call is dropped. Otherwise
        // the view updates are posted through runOnUiThread, so they run on the main thread
        // whatever thread calls this.
        if (getActivity() == null) return;

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Reads the current user rather than the cached field, so nickname, signature and
                // photo show whatever UserManager now holds.
                User user = UserManager.getInstance().getUser();
                nicknameView.setText(user.getNickname());
                signView.setText(user.getSign());
                headImage.setImageURI(Uri.parse(user.getPhoto()));
            }
        });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering in onCreate and unregistering in onDestroy keeps the subscribers active
        // across view recreation for the fragment's whole life.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the retry listener so UserManager no longer holds this fragment after it is
        // destroyed.
        UserManager.getInstance().setListener(null);
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEvent(EventLoginRealNameAuth event) {
        // No threadMode is given, so EventBus delivers on the posting thread and the row is
        // updated there.
        updateRealNameAuth(event.isRealNameAuth(), event.getIdCard());
    }

    @Subscribe
    public void onEvent(EventLoginBindPhone event) {
        // Copies the event's flag into the cached user, then shows the bound state.
        user.setIsBindPhone(event.isBindPhone());
        showPhoneBound();
    }

    private void showPhoneBound() {
        // Disabling the row stops a tap from starting the bind flow again.
        phoneLayout.setEnabled(false);
        phoneView.setText(R.string.have_bind);
        phoneView.setTextColor(Color.parseColor("#2ac800"));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);
        // Only result code 1004 with an extras bundle is handled as a picker result, and request
        // code 100 identifies the picker launch.
        if (resultCode == 1004 && result != null && result.getExtras() != null) {
            if (requestCode == 100) {
                //添加图片返回
                ArrayList<ImageItem> imageList = (ArrayList<ImageItem>) result.getSerializableExtra("extra_result_items");
                // The picker runs in single mode, so only the first item is used.
                String path = imageList.get(0).path;
                Log.e("TAG", "path-->" + path);
                // No upload is made without a user, because the request needs the user's idx.
                if (user == null) return;
                Map<String, String> params = new HashMap<>();
                // The multipart request carries userIdx and the socket's session token alongside
                // the file at the picked path.
                params.put("userIdx", String.valueOf(user.getIdx()));
                params.put("token", BaseSocket.getInstance().getToken());

                ApiService.getInstance().uploadFile(params, "/UserInfo/Upload", new File(path), new ParsedCallback<Response>(new JsonResponseParser()) {
                    @Override
                    public void onSuccess(Response response) {
                        // Code 100 is the success branch: the data is parsed into UploadHead, both
                        // picture URLs go out in EventEditPhoto, and the small one is pushed to
                        // BaseSocket. headImage is not set here. Any other code shows the server's
                        // message. Both toasts check getActivity because the callback can arrive
                        // after the fragment is detached.
                        if (response.getCode() == 100) {
                            UploadHead uploadHead = GsonUtils.fromJson2(response.getData(), UploadHead.class);
                            String smallPicPath = uploadHead.getSmallPic();
                            EventEditPhoto eventEditPhoto = new EventEditPhoto();
                            eventEditPhoto.setPhoto(smallPicPath);
                            eventEditPhoto.setBigPic(uploadHead.getBigPic());
                            EventBus.getDefault().post(eventEditPhoto);
                            BaseSocket.getInstance().updateHeadPhoto(smallPicPath);
                            if (getActivity() != null) {
                                Toast.makeText(getActivity(), R.string.upload_success, Toast.LENGTH_SHORT).show();
                            }
                        } else if (getActivity() != null) {
                            Toast.makeText(getActivity(), response.getMsg(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        }
        // Request code 16061 is checked whatever the result code. Only storage permission is
        // rechecked before the picker opens, and without it a setting_permission_fail toast is
        // shown.
        if (requestCode == 16061) {
            if (PermissionHelper.hasPermissions(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                openImagePicker();
            } else {
                Toast.makeText(getActivity(), R.string.setting_permission_fail, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Configures the shared ImagePicker singleton before each launch: crop on, one image, 800 by
     * 800 output and a square focus box of 320 dp. applyDimension multiplies by the screen
     * density, so at density 3.0 the box is 960 px per side. The result returns to
     * onActivityResult under request code 100.
     */
    private void openImagePicker() {
        ImagePicker imagePicker = ImagePicker.getInstance();
        imagePicker.setCrop(true);
        imagePicker.setImageLoader(new PickerImageLoader());
        imagePicker.setMultiMode(false);
        imagePicker.setOutputWidth(800);
        imagePicker.setOutputHeight(800);

        int defaultWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 320, getResources().getDisplayMetrics());
        int defaultHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 320, getResources().getDisplayMetrics());
        imagePicker.setFocusWidth(defaultWidth);
        imagePicker.setFocusHeight(defaultHeight);
        Intent intent = new Intent(getActivity(), ImageGridActivity.class);
        startActivityForResult(intent, 100);
    }

    /**
     * Grade 0 returns before touching any view. The digit array from LevelIconUtils fills the
     * three digit views left to right and hides the unused ones; for example, two digits set views
     * one and two and hide the third. Hidden views are not shown again here, and an array length
     * outside 1 to 3 changes no digit view.
     */
    private void updateGradeLevel(int gradeLevel) {
        if (gradeLevel == 0) return;
        gradeLevelLayout.setBackgroundResource(LevelIconUtils.getGrandLevelBackgroundRes(gradeLevel));
        int[] digitArray = LevelIconUtils.getGrandLevelDigitResArray(gradeLevel);
        if (digitArray.length == 1) {
            gradeIndex1.setImageResource(digitArray[0]);
            gradeIndex2.setVisibility(View.GONE);
            gradeIndex3.setVisibility(View.GONE);
        } else if (digitArray.length == 2) {
            gradeIndex1.setImageResource(digitArray[0]);
            gradeIndex2.setImageResource(digitArray[1]);
            gradeIndex3.setVisibility(View.GONE);
        } else if (digitArray.length == 3) {
            gradeIndex1.setImageResource(digitArray[0]);
            gradeIndex2.setImageResource(digitArray[1]);
            gradeIndex3.setImageResource(digitArray[2]);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Hands the system result to PermissionHelper along with this fragment, which is the
        // callback target for grant and denial.
        PermissionHelper.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // requestCode is not checked, since 100 is the only code this fragment requests
        // permissions with.
        openImagePicker();
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Shows the settings dialog with the explanation text and the setting and cancel labels;
        // the listener passed in only toasts no_permission.
        PermissionHelper.showSettingsDialog(
                this,
                getString(R.string.permission_explanation),
                R.string.setting,
                R.string.cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Toast.makeText(getActivity(), R.string.no_permission, Toast.LENGTH_SHORT).show();
                    }
                }, perms);
    }
}
