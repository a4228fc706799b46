/*
 * Signs in with WeChat. login returns false without sending anything when the WeChat app is not
 * installed. Otherwise it registers the app, sends an auth request and subscribes this object to
 * the default EventBus. The reply arrives as a SendAuth.Resp event, which unsubscribes and maps
 * errCode 0 to success with the auth code as token, -2 to cancel, and anything else to failure.
 */
package com.zalveren.miaolive.third.login;

import android.app.Activity;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class WeChatLogin implements LoginPlatform {

	private Activity activity;
	private IWXAPI api;

	private LoginCallback callback;

	public WeChatLogin(LoginCallback callback) {
		this.callback = callback;
	}

	public WeChatLogin(Activity activity, LoginCallback callback) {
		this.activity = activity;
		this.callback = callback;

	}

	@Override
	public boolean login(Activity activity) {

		api = WXAPIFactory.createWXAPI(activity, "YOUR_WX_APP_ID", true);
		boolean wxState = true;
		if (!api.isWXAppInstalled()) {
			wxState = false;
		} else {
			api.registerApp("YOUR_WX_APP_ID");
			SendAuth.Req req = new SendAuth.Req();
			req.scope = "snsapi_userinfo";
			req.state = "carjob_wx_login";
			api.sendReq(req);
			// The check avoids registering twice, which EventBus rejects with an exception when
			// login runs again before a reply.
			if (!EventBus.getDefault().isRegistered(this)) {
				EventBus.getDefault().register(this);
			}
		}

		return wxState;
	}

	@Override
	public void release() {
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
		this.callback = null;
	}

	@Subscribe
	public void onEvent(SendAuth.Resp res) {
		// Each tap makes a new instance and none is released, so each one stops listening once
		// its response has come.
		EventBus.getDefault().unregister(this);
		switch (res.errCode) {
		case 0:
			callback.onSuccess("", res.code, null);
			break;
		case -2:
			// user cancelled
			callback.onCancel();
			break;
		default:
			callback.onFailure(res.errCode + ":" + res.errStr);
			break;
		}
	}
}
