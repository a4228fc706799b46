/*
 * Turns each IUiListener outcome into an EventShare posted on the default EventBus. Each event
 * carries the type given at construction and a result of "success", "fail" or "cancel".
 * Subscribers tell shares apart by that type; the completion object and the UiError details are
 * not forwarded.
 */
package com.zalveren.miaolive.listener;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;
import com.zalveren.miaolive.model.event.EventShare;

import org.greenrobot.eventbus.EventBus;

public class ShareListener implements IUiListener {
    private String type;

    public ShareListener(String type) {
        this.type = type;
    }

    @Override
    public void onComplete(Object o) {
        EventShare event = new EventShare();
        event.setType(type);
        event.setResult("success");
        EventBus.getDefault().post(event);
    }

    @Override
    public void onError(UiError uiError) {
        EventShare event = new EventShare();
        event.setType(type);
        event.setResult("fail");
        EventBus.getDefault().post(event);
    }

    @Override
    public void onCancel() {
        EventShare event = new EventShare();
        event.setType(type);
        event.setResult("cancel");
        EventBus.getDefault().post(event);
    }
}
