/*
 * Turns phone-call broadcasts into an app broadcast with action com.zalveren.miaolive.phone. Type
 * 1 is sent when an outgoing call is placed or a call starts ringing. Type 2 is sent when a call
 * that rang returns to idle. Between separate onReceive calls, the only state kept is the static
 * wasRinging flag.
 */
package com.zalveren.miaolive.notify;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

public class PhoneReceiver extends BroadcastReceiver { // 来电/去电的广播接收器
    /**
     * Static because a fresh receiver object may handle each broadcast. It lives only as long as
     * the process.
     */
    private static boolean wasRinging = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("android.intent.action.NEW_OUTGOING_CALL")) {
            wasRinging = false;// 将来电标记置为false
            String phoneNumber = intent
                    .getStringExtra(Intent.EXTRA_PHONE_NUMBER);// 获取拨出的号码
            Intent intent_phone = new Intent();
            intent_phone.putExtra("type", 1);
            intent_phone.setAction("com.zalveren.miaolive.phone");
            context.sendBroadcast(intent_phone);

        } else { // 不是拨出电话时，按电话管理器的当前通话状态处理
            TelephonyManager tm = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            switch (tm.getCallState()) {
                case TelephonyManager.CALL_STATE_RINGING: // 响铃
                    // Set so that the later IDLE broadcast knows this call rang and should send
                    // type 2.
                    wasRinging = true;// 将标记置为true，表示有电话呼入
                    // 获取来电的号码
                    String incoming_number = intent
                            .getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
                    Intent datoutit = new Intent();
                    datoutit.putExtra("type", 1);
                    datoutit.setAction("com.zalveren.miaolive.phone");
                    context.sendBroadcast(datoutit);
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:// 通话状态 接通电话
                    if (wasRinging) {
                    }
                    break;
                case TelephonyManager.CALL_STATE_IDLE:
                    // An outgoing call clears the flag, so its end sends no type 2. Repeated IDLE
                    // broadcasts send type 2 only once, because the flag is reset here.
                    if (wasRinging) {
                        wasRinging = false;
                        Intent intent_phone1 = new Intent();
                        intent_phone1.putExtra("type", 2);
                        intent_phone1.setAction("com.zalveren.miaolive.phone");
                        context.sendBroadcast(intent_phone1);
                    }
                    break;

            }
        }
    }

}
