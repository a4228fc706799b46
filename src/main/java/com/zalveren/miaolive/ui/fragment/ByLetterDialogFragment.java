/*
 * Shows a title-less dialog about a letter identified by the "by_letter_idx" argument, with a
 * dismiss button and an appeal button. The appeal button is visible only when the WeChat SDK
 * reports the app as installed. Pressing it copies the index to the clipboard, shows a toast and
 * opens WeChat. After the views are bound, the official contact info is fetched, and on success
 * the content text shows the index and the first contact's WeChat id.
 */
package com.zalveren.miaolive.ui.fragment;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zalveren.miaolive.model.Custom;
import com.zalveren.miaolive.model.CustomContact;
import com.zalveren.miaolive.model.Response;
import com.zalveren.miaolive.net.ApiClient;
import com.zalveren.miaolive.net.JsonResponseParser;
import com.zalveren.miaolive.net.ParsedCallback;
import com.zalveren.miaolive.util.GsonUtils;
import com.zalveren.miaolivezhibo.R;

public class ByLetterDialogFragment extends DialogFragment implements View.OnClickListener {
    private Button knowButton;
    private Button appealButton;
    private TextView contentText;
    View rootView;
    /**
     * Set from the arguments in onViewCreated, so the fragment must be created with a Bundle. A
     * missing key yields 0.
     */
    private int letterIndex;
    private CustomContact customContact;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView=inflater.inflate(R.layout.view_by_letter, container, false);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉标题栏
        getDialog().getWindow().setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.shape_user_dialog));
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        letterIndex = getArguments().getInt("by_letter_idx");
        bindViews(view);
        if(isWeixinInstalled()){
            appealButton.setVisibility(View.VISIBLE);
        }else{
            appealButton.setVisibility(View.GONE);
        }
        // Runs after bindViews, so contentText already exists when the response fills it.
        loadContact(letterIndex);
    }
    private void bindViews(View view) {
        contentText = (TextView) view.findViewById(R.id.bl_content);
        knowButton = (Button) view.findViewById(R.id.bl_know);
        appealButton = (Button) view.findViewById(R.id.bl_appeal);
        knowButton.setOnClickListener(this);
        appealButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bl_know:
                this.dismiss();
                break;
            case R.id.bl_appeal:
                ClipboardManager cmb = (ClipboardManager) getContext()
                        .getSystemService(Context.CLIPBOARD_SERVICE);
                // The copied text is just the letter index as a string.
                ClipData clipData = ClipData.newPlainText("text", String.valueOf(letterIndex));
                cmb.setPrimaryClip(clipData);

                Toast.makeText(getActivity(), R.string.copy_weixin_success, Toast.LENGTH_SHORT).show();
                // The launch result is ignored. If WeChat is missing, openWeixin shows its own
                // toast after the copy toast.
                openWeixin();
                break;
            default:
                break;
        }
    }

    private void loadContact(final int id) {
        ApiClient.getInstance().sendGetDefault("https://api.example","/about/OfficialInfo",
                new ParsedCallback<Response>(new JsonResponseParser()) {
            @Override
            public void onSuccess(Response result) {
                // Only code 100 counts as success. Other codes, or an empty contact list, leave
                // the content text as inflated; only the first contact is used. A dialog closed
                // in the meantime is left alone.
                if(result.getCode()==100 && getActivity() != null){
                    // The contact list is read without a null check, so a successful response must
                    // include it.
                    Custom custom = GsonUtils.fromJson2(result.getData(),Custom.class);
                    if(custom.getContact().size()>0){
                        customContact = custom.getContact().get(0);
                        showContactText(id,customContact.getName(),customContact.getWeiXin());
                    }
                }
            }
        });
    }

    private void showContactText(int id, String name,String weixin) {
        // Fills the bl_content format with the index as text followed by the WeChat id.
        contentText.setText(getString(R.string.bl_content, String.valueOf(id), weixin));
    }

    /**
     * Builds a new IWXAPI on each check, with the same app id that openWeixin uses.
     */
    private boolean isWeixinInstalled() {
        IWXAPI api = WXAPIFactory.createWXAPI(getActivity(), "YOUR_WECHAT_APP_ID", true);
        return api.isWXAppInstalled();
    }

    /**
     * Returns true only when WeChat is installed and openWXApp reports success. When WeChat is not
     * installed it shows the register_weixin_fail toast instead.
     */
    private boolean openWeixin() {
        boolean launched = false;
        IWXAPI api = WXAPIFactory.createWXAPI(getActivity(), "YOUR_WECHAT_APP_ID", true);
        if (!api.isWXAppInstalled()) {
            Toast.makeText(getActivity(), R.string.register_weixin_fail,
                    Toast.LENGTH_SHORT).show();
        } else {
            launched = api.openWXApp();
        }
        return launched;
    }
}
