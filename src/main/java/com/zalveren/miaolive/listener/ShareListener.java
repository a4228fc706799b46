package com.zalveren.miaolive.listener;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;
import com.zalveren.miaolive.model.event.EventShare;

import org.greenrobot.eventbus.c_2;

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
        c_2.a().d(event);
    }

    @Override
    public void onError(UiError uiError) {
        EventShare event = new EventShare();
        event.setType(type);
        event.setResult("fail");
        c_2.a().d(event);
    }

    @Override
    public void onCancel() {
        EventShare event = new EventShare();
        event.setType(type);
        event.setResult("cancel");
        c_2.a().d(event);
    }
}
