/*
 * Full-screen popup that lets the user pick a large or small list layout and turn live preview on
 * or off, reporting both through ModeChangeListener. Construction reads the stored layout mode,
 * inflates the views and runs check(), which shows either the live-mode preview switch with its
 * one-time tips or the non-live VIP entry. Turning preview on takes effect at once on Wi-Fi or
 * with no connection; on any other network it waits for FlowDialogFragment's answer. setListener
 * must be called first: without a listener, clicks and switch changes do nothing, and clicks do
 * not even dismiss the popup.
 */
package com.zalveren.miaolive.ui.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.analytics.core.EventTracker;
import com.zalveren.miaolive.listener.OnToggleListener;
import com.zalveren.miaolive.manager.UserManager;
import com.zalveren.miaolive.util.NetworkUtils;
import com.zalveren.miaolive.util.PreferenceUtil;
import com.zalveren.miaolive.ui.activity.WebActivity;
import com.zalveren.miaolive.ui.fragment.FlowDialogFragment;
import com.zalveren.miaolivezhibo.R;

import java.util.HashMap;

public class TabMorePopup extends PopupWindow implements View.OnClickListener {
    /**
     * Current layout mode; starts from the stored large_mode preference (default true) and changes
     * only through switchMode.
     */
    private boolean largeMode = true;
    private Context context;
    private ModeChangeListener listener;
    private FragmentActivity fragmentActivity;
    private ImageView bigIcon;
    private ImageView smallIcon;
    private TextView tipsOkView;
    private TextView tipsEndView;
    private ImageView tipsImageView;
    private TextView vipTextView;
    private ImageView vipImageView;
    private RelativeLayout previewLayout;
    private Switch previewView;
    private ImageView tipsFingerView;
    private ImageView previewDotView;

    private boolean isPreview;
    /**
     * True when the preview tips were due as this popup was built; read once in check() and kept
     * for this instance after the preference is cleared, so the later hide paths still know the
     * tips may be visible.
     */
    private boolean isTabWindow;
    private boolean isLiveMode;

    public TabMorePopup(Context context, FragmentActivity fragmentActivity, boolean isPreview, boolean isLiveMode) {
        super();
        this.context = context;
        this.fragmentActivity = fragmentActivity;
        this.isPreview = isPreview;
        this.isLiveMode = isLiveMode;
        largeMode = PreferenceUtil.getBoolean (context, "large_mode", true);
        initView();
    }

    public void setListener(ModeChangeListener listener) {
        this.listener = listener;
    }

    private void initView() {
        View contentView = View.inflate(context, R.layout.view_tab_more, null);
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        // Focusable with outside touch off, so the full-screen popup keeps input until one of its
        // own controls dismisses it; the ColorDrawable(0) background draws nothing.
        setOutsideTouchable(false);
        setBackgroundDrawable(new ColorDrawable(0));

        bigIcon = (ImageView) contentView.findViewById(R.id.select_big);
        smallIcon = (ImageView) contentView.findViewById(R.id.select_small);
        // Only the small-mode case swaps the icons here; in large mode the icons keep the
        // visibilities the inflated layout gives them.
        if (!largeMode) {
            bigIcon.setVisibility(View.INVISIBLE);
            smallIcon.setVisibility(View.VISIBLE);
        }
        previewView = (Switch) contentView.findViewById(R.id.live_preview);
        tipsOkView = (TextView) contentView.findViewById(R.id.tab_tips_ok);
        tipsEndView = (TextView) contentView.findViewById(R.id.tab_tips_end);
        tipsImageView = (ImageView) contentView.findViewById(R.id.tab_tips_img);
        tipsFingerView = (ImageView) contentView.findViewById(R.id.tab_tips_finger);
        previewDotView = (ImageView) contentView.findViewById(R.id.tab_preview_dot);
        vipTextView = (TextView) contentView.findViewById(R.id.tab_open_vip_text);
        vipImageView = (ImageView) contentView.findViewById(R.id.tab_open_vip);
        previewLayout = (RelativeLayout) contentView.findViewById(R.id.bg_preview_layout);
        contentView.findViewById(R.id.big_mode_layout).setOnClickListener(this);
        contentView.findViewById(R.id.small_mode_layout).setOnClickListener(this);
        contentView.findViewById(R.id.tab_end_layout).setOnClickListener(this);
        tipsOkView.setOnClickListener(this);
        vipImageView.setOnClickListener(this);

        // The switch is set before its change listener is attached, so the initial state is not
        // reported as a user change.
        previewView.setChecked(isPreview);
        previewView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (listener != null) {
                    // Any use of the switch counts as having seen the tips, so they are hidden and
                    // their preference is cleared.
                    if (isTabWindow) {
                        PreferenceUtil.putBoolean(context, "PrefsFile_tab_window_preview", false);
                        tipsImageView.setVisibility(View.INVISIBLE);
                        tipsOkView.setVisibility(View.INVISIBLE);
                        tipsEndView.setVisibility(View.INVISIBLE);
                        tipsFingerView.setVisibility(View.INVISIBLE);
                        previewDotView.setVisibility(View.INVISIBLE);
                    }
                    if (isChecked) {
                        // Preview starts at once on Wi-Fi or when offline, also forcing large
                        // mode; on any other connection the flow dialog decides, and the switch
                        // stays checked until then.
                        if (NetworkUtils.isWifi(context) || !NetworkUtils.isConnected(context)) {
                            listener.onPreviewChanged(isChecked);
                            switchMode(true);
                        } else showFlowDialog();
                    } else listener.onPreviewChanged(isChecked);
                }
            }
        });

        check();
    }

    @Override
    public void onClick(View v) {
        // Every click handled here ends in dismiss(), whichever control was tapped.
        if (listener != null) {
            Intent intent;
            switch (v.getId()) {
                case R.id.big_mode_layout:
                    switchMode(true);
                    break;
                case R.id.small_mode_layout:
                    switchMode(false);
                    break;
                case R.id.tab_end_layout:
                    this.dismiss();
                    break;
                case R.id.tab_open_vip:
                    intent = new Intent(fragmentActivity, WebActivity.class);
                    intent.putExtra("web_type", "web_ad");
                    // Opens the preview-privilege web page for the current user, identified by the
                    // user's idx, then closes the popup.
                    intent.putExtra("web_url", "http://web.example/Privilege/LivePreview?useridx=" + UserManager.getInstance().getUser().getIdx());
                    fragmentActivity.startActivity(intent);
                    this.dismiss();
                    break;
                case R.id.tab_tips_ok:
                    PreferenceUtil.putBoolean(context, "PrefsFile_tab_window_preview", false);
                    tipsImageView.setVisibility(View.INVISIBLE);
                    tipsOkView.setVisibility(View.INVISIBLE);
                    tipsEndView.setVisibility(View.INVISIBLE);
                    tipsFingerView.setVisibility(View.INVISIBLE);
                    previewDotView.setVisibility(View.INVISIBLE);
                    // Accepting the tips turns preview on. If the switch was off, setChecked(true)
                    // fires its change listener, which reports and switches mode. If it was
                    // already on, no change event fires, so the same two calls are made here
                    // directly.
                    if (NetworkUtils.isWifi(context) || !NetworkUtils.isConnected(context)) {
                        boolean wasChecked = previewView.isChecked();
                        previewView.setChecked(true);
                        if (wasChecked) {
                            listener.onPreviewChanged(true);
                            switchMode(true);
                        }
                    } else showFlowDialog();
                    this.dismiss();
                    break;
            }
            this.dismiss();
        }
    }

    private void switchMode(boolean isLargeMode) {
        // Does nothing when the requested mode is already current, so repeated taps send no
        // analytics event and no callback. Needs a non-null listener.
        if (largeMode != isLargeMode) {
            largeMode = isLargeMode;
            // 模式切换统计
            HashMap<String, String> map = new HashMap<>();
            map.put("main_switch_view", isLargeMode ? "large" : "small");
            EventTracker.onEvent(context, "main_switch_view", map);

            bigIcon.setVisibility(isLargeMode ? View.VISIBLE : View.INVISIBLE);
            smallIcon.setVisibility(!isLargeMode ? View.VISIBLE : View.INVISIBLE);
            listener.onModeChanged(isLargeMode);
        }
    }

    /**
     * 流量不是WIFI状态下，弹出一个对话框给用户
     */
    private void showFlowDialog() {
        FlowDialogFragment fragment = new FlowDialogFragment();
        fragment.show(fragmentActivity.getSupportFragmentManager(), "dialog_seal_fragment");
        fragment.setChoiceListener(new OnToggleListener() {
            @Override
            public void onToggle(boolean on) {
                // A declined dialog unchecks the switch, whose change listener then reports it.
                isPreview = on;
                // When the switch is already off, or the answer is yes, the answer is reported
                // here directly. Example: preview is switched on over mobile data and then
                // declined, so on is false and the switch is checked; unchecking it lets the
                // change listener report false.
                if (!on && previewView.isChecked()) previewView.setChecked(false);
                else listener.onPreviewChanged(on);
                if (on) {
                    switchMode(true);
                    Toast.makeText(context, R.string.flow_tips2, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * 检查直播预览状态
     */
    private void check() {
        // The dot on the preview option appears on the first popup ever shown, and the preference
        // is cleared at once so later popups skip it.
        if (PreferenceUtil.getBoolean (context, "PrefsFile_head_preview", true)) {
            previewDotView.setVisibility(View.VISIBLE);
            PreferenceUtil.putBoolean(context, "PrefsFile_head_preview", false);
        }
        isTabWindow = PreferenceUtil.getBoolean (context, "PrefsFile_tab_window_preview", true);
        if (isLiveMode) {
            vipImageView.setVisibility(View.GONE);
            vipTextView.setVisibility(View.GONE);
            previewView.setVisibility(View.VISIBLE);
            // In live mode the tips appear only the first time. The preference is cleared now, but
            // isTabWindow stays true for this instance.
            if (isTabWindow) {
                tipsImageView.setVisibility(View.VISIBLE);
                tipsOkView.setVisibility(View.VISIBLE);
                tipsEndView.setVisibility(View.VISIBLE);
                tipsFingerView.setVisibility(View.VISIBLE);
                PreferenceUtil.putBoolean(context, "PrefsFile_tab_window_preview", false);
            }
        } else {
            // Outside live mode the preview switch is hidden, and the VIP entry is offered in its
            // place over a different background.
            vipImageView.setVisibility(View.VISIBLE);
            vipTextView.setVisibility(View.VISIBLE);
            previewView.setVisibility(View.GONE);
            previewLayout.setBackgroundResource(R.drawable.bg_mode2);
        }
    }

    /**
     * 隐藏选项
     */
    public void hideTabTips() {
        // Only the dot is null-checked; the tip views are set because the constructor always runs
        // initView.
        if (previewDotView != null){
            previewDotView.setVisibility(View.INVISIBLE);
        }
        if (isTabWindow) {
            tipsImageView.setVisibility(View.INVISIBLE);
            tipsOkView.setVisibility(View.INVISIBLE);
            tipsEndView.setVisibility(View.INVISIBLE);
            tipsFingerView.setVisibility(View.INVISIBLE);
            previewDotView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Callback for the host: onModeChanged fires when the layout mode actually changes, and
     * onPreviewChanged fires with each preview on/off decision.
     */
    public interface ModeChangeListener {
        void onModeChanged(boolean largeMode);
        void onPreviewChanged(boolean isPreview);
    }

}
