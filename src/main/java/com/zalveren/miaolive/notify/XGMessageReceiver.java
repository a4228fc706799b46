/*
 * Receives XG push callbacks. On successful registration it hands the token bytes to the
 * BaseSocket singleton. The other callbacks only build a status text and pass it to logMessage,
 * whose body is empty, so registration is the only callback with an effect here. Callbacks other
 * than onTextMessage return early when context or the result object is null.
 */
package com.zalveren.miaolive.notify;

import android.content.Context;

import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;
import com.zalveren.miaolive.net.BaseSocket;
import com.zalveren.miaolive.util.StringUtils2;

/**
 * 信鸽推送
 */
public class XGMessageReceiver extends XGPushBaseReceiver {
    @Override
    public void onRegisterResult(Context context, int errorCode, XGPushRegisterResult message) {
        if (context == null || message == null) {
            return;
        }
        String text = "";
        if (errorCode == 0) {
            text = "注冊成功 " + message;
            // getBytes uses the platform default charset. The socket side receives raw bytes, not
            // a String.
            BaseSocket.getInstance().setPushToken(message.getToken().getBytes());
        } else {
            // A nonzero error code leaves the previously set push token untouched.
            text = "注冊失敗，錯誤碼：" + errorCode + "  " + message;
        }

        logMessage(text);
    }

    @Override
    public void onUnregisterResult(Context context, int errorCode) {
        if (context == null) {
            return;
        }
        String text = "";
        if (errorCode == 0) {
            text = "反注冊成功";
        } else {
            text = "反注冊失敗" + errorCode;
        }
        logMessage(text);
    }

    @Override
    public void onSetTagResult(Context context, int errorCode, String tagName) {
        if (context == null) {
            return;
        }
        String text = "";
        if (errorCode == 0) {
            text = "\"" + tagName + "\"設置成功";
        } else {
            text = "\"" + tagName + "\"設置失敗,錯誤碼：" + errorCode;
        }
        logMessage(text);

    }

    @Override
    public void onDeleteTagResult(Context context, int errorCode, String tagName) {
        if (context == null) {
            return;
        }
        String text = "";
        if (errorCode == 0) {
            text = "\"" + tagName + "\"刪除成功";
        } else {
            text = "\"" + tagName + "\"刪除失敗,錯誤碼：" + errorCode;
        }
        logMessage(text);

    }

    @Override
    public void onNotifactionShowedResult(Context context,
                                          XGPushShowedResult message) {
        if (context == null || message == null) {
            return;
        }
        // The content is passed through StringUtils2.format before it is joined into the text.
        String text = "您有1條新消息, " + "消息內容:" + StringUtils2.format(message.getContent()) + "  目標Activity:"
                + message.getActivity();
        logMessage(text);
    }

    @Override
    public void onNotifactionClickedResult(Context context,
                                           XGPushClickedResult message) {
        if (context == null || message == null) {
            return;
        }
        // 0 表示点击，2 表示清除
        if (message.getActionType() == 0L) {
            logMessage("通知被點擊");
        } else if (message.getActionType() == 2L) {
            logMessage("通知被清除");
        }
    }

    @Override
    public void onTextMessage(Context context, XGPushTextMessage message) {
        // Unlike the other callbacks, this one has no null check, so it expects a non-null
        // message.
        String text = "收到消息:" + message.toString();
        logMessage(text);
    }

    /**
     * Every status text from this class ends here.
     */
    private void logMessage(String text) {
    }
}
