/*
 * Runs login over the shared socket and turns the server's login-time events into user state.
 * login2 stores the credentials and starts the socket login; when the LoginPacket event arrives,
 * the handler saves the login locally, builds the User, publishes it through UserManager and opens
 * HomeActivity. Later events each update one part of that User through UserManager setters, and a
 * failure event deletes the saved login. The activity field is used to start and finish screens,
 * so getInstance or attach must supply a live activity before those events arrive; reset clears
 * it.
 */
package com.zalveren.miaolive.manager;

import android.app.Activity;
import android.content.Intent;
import android.util.Base64;
import android.widget.Toast;

import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;
import com.zalveren.miaolive.AppHolder;
import com.zalveren.miaolive.crypto.AesCipher;
import com.zalveren.miaolive.crypto.SignUtil;
import com.zalveren.miaolive.database.LocalDataStore;
import com.zalveren.miaolive.listener.OnPositionListener;
import com.zalveren.miaolive.model.User;
import com.zalveren.miaolive.model.event.EventAccountFreezed;
import com.zalveren.miaolive.model.event.EventEditFans;
import com.zalveren.miaolive.model.event.EventEditFollow;
import com.zalveren.miaolive.model.event.EventEditNick;
import com.zalveren.miaolive.model.event.EventEditPhoto;
import com.zalveren.miaolive.model.event.EventEditSign;
import com.zalveren.miaolive.model.event.EventExInfo;
import com.zalveren.miaolive.model.event.EventLoginBindPhone;
import com.zalveren.miaolive.model.event.EventLoginCash;
import com.zalveren.miaolive.model.event.EventLoginFail;
import com.zalveren.miaolive.model.event.EventLoginLed;
import com.zalveren.miaolive.model.event.EventLoginNotifyLive;
import com.zalveren.miaolive.model.event.EventLoginOnline;
import com.zalveren.miaolive.model.event.EventLoginRealNameAuth;
import com.zalveren.miaolive.model.event.EventRtmpInfo;
import com.zalveren.miaolive.net.BaseSocket;
import com.zalveren.miaolive.net.PacketStructs;
import com.zalveren.miaolive.ui.activity.HomeActivity;
import com.zalveren.miaolive.ui.activity.LoginActivityNew;
import com.zalveren.miaolive.ui.activity.SplashActivity;
import com.zalveren.miaolive.util.PromoApi;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * LoginManager
 */

public class LoginManager2 {
    /**
     * Overwritten by every getInstance or attach call; serves as the Context for LocalDataStore
     * and as the screen that starts and finishes activities.
     */
    private Activity activity;
    private static LoginManager2 instance;
    /**
     * Stored by login2 and read later by the LoginPacket handler, which needs the password to save
     * and to put in the User.
     */
    private String userId, password;
    private int loginType;
    private OnPositionListener listener;
    /**
     * Copied into the User built when the login packet arrives.
     */
    private boolean newUser;

    /**
     * Registering here, once, means the single instance receives every event subscribed below.
     */
    private LoginManager2() {
        EventBus.getDefault().register(this);
    }

    /**
     * Creates the instance on first call, then on every call replaces the held activity with the
     * one passed.
     */
    public static LoginManager2 getInstance(Activity activity) {
        if (instance == null) {
            synchronized (LoginManager2.class) {
                if (instance == null) {
                    instance = new LoginManager2();
                }
            }
        }
        instance.activity = activity;
        return instance;
    }

    /**
     * Works on the static instance, so getInstance must have run first.
     */
    public LoginManager2 attach(Activity tmp) {
        instance.activity = tmp;
        return instance;
    }

    /**
     * Same as login2 with newUser set to false.
     */
    public void login3(String userId, String password, int loginType) {
        this.login2(userId, password, loginType, false);
    }

    /**
     * The credentials are kept because the LoginPacket handler needs the password and
     * loginType later. Type 0 sends the SignUtil-encoded password; other types send it unchanged.
     */
    public void login2(String userId, String password, int loginType, boolean newUser) {
        this.userId = userId;
        this.password = password;
        this.loginType = loginType;
        this.newUser = newUser;
        String passWord = this.loginType == 0 ? SignUtil.encode(this.password) : this.password;
        BaseSocket.getInstance().login(this.userId, passWord, this.loginType);
        BaseSocket.getInstance().startServer();
    }


    /**
     * Clears tasks, the share listener, the held user and the user cache before leaving the socket
     * login; with backToLogin it also opens LoginActivityNew and finishes the current activity.
     */
    public void logout(boolean backToLogin) {
        TaskManager.getInstance().clearTasks();
        ShareTaskManager.getInstance().setListener(null);
        UserManager.getInstance().setUser(null);
        UserCache.getInstance().clear();
        BaseSocket.getInstance().exitLogin();
        if (backToLogin) {
            startLoginActivity();
        }
    }

    /**
     * No thread mode is given, so this runs on whichever thread posted the packet.
     */
    @Subscribe
    public void onEvent(PacketStructs.LoginPacket extendedProfile) {
        AppHolder.getInstance().setFollowed(false);
        String cryptoPassword;
        try {
            // The saved password is AES-encrypted and Base64-encoded without line breaks; if
            // encryption throws, the plain password is saved instead.
            cryptoPassword = Base64.encodeToString(AesCipher.getInstance().encrypt("YOUR_32_BYTE_AES_KEY_PLACEHOLDER".getBytes(), password), Base64.NO_WRAP);
        } catch (Exception e) {
            cryptoPassword = password;
            e.printStackTrace();
        }
        // Only non-zero login types request task info here.
        if (loginType != 0) {
            BaseSocket.getInstance().getTaskInfo();
        }
        //本地数据库保存基本信息

        String uid = new String(extendedProfile.uid).trim();
        // The current time is saved with the login, along with the encrypted password rather than
        // the plain one.
        LocalDataStore.getInstance(activity).saveLogin(uid, cryptoPassword, extendedProfile.userId, loginType, System.currentTimeMillis());
        //设置用户数据模型
        User user = new User();
        user.setUid(uid);
        // The in-memory User keeps the plain password, unlike the stored login.
        user.setPassword(password);
        user.setIdx(extendedProfile.userId);
        user.setFansNum(extendedProfile.fansNum);
        user.setFollowNum(extendedProfile.followNum);
        user.setLevel(extendedProfile.level);
        user.setNickname(new String(extendedProfile.nickname).trim());
        user.setLed(extendedProfile.vip);
        user.setPhoto(new String(extendedProfile.photo).trim());
        user.setBigPic(new String(extendedProfile.bigPic).trim());
        user.setPhoneType(extendedProfile.phoneType);
        user.setSex(extendedProfile.sex);
        user.setSign(new String(extendedProfile.sign).trim());
        user.setLoginType(loginType);
        user.setNewUser(newUser);

        // UserManager holds the new user before the promo call, the user cache load and the switch
        // to the home screen.
        UserManager.getInstance().setUser(user);
        PromoApi.sendVipPromo(activity, user.getIdx());
        UserCache.getInstance().loadUsers();
        startHomeActivity();
    }

    /**
     * Delivered on the main thread and dropped when no listener is set.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventAccountFreezed eventAccountFreezed) {
        if (listener != null) {
            listener.onPositionChanged(eventAccountFreezed.getIdx());
        }
    }

    /**
     * Finishing the current activity removes it from the back stack once the home screen opens.
     */
    private void startHomeActivity() {
        activity.startActivity(new Intent(activity, HomeActivity.class));
        activity.finish();
    }

    private void startLoginActivity() {
        activity.startActivity(new Intent(activity, LoginActivityNew.class));
        activity.finish();
    }

    public void setListener(OnPositionListener listener) {
        this.listener = listener;
    }

    /**
     * Shows the server's message, deletes the most recent saved login if one exists and then opens
     * the login screen; a splash activity is finished even when no saved login was found.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final EventLoginFail loginFailure) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, loginFailure.getContent(), Toast.LENGTH_SHORT).show();
                User user = LocalDataStore.getInstance(activity).getLastLogin();
                if (user != null) {
                    LocalDataStore.getInstance(activity).deleteLogin(user.getIdx());
                    activity.startActivity(new Intent(activity, LoginActivityNew.class));
                }
                if (activity instanceof SplashActivity)
                    activity.finish();
            }
        });
    }

    /**
     * This and the following profile handlers forward one value to UserManager, which ignores it
     * while no user is set.
     */
    @Subscribe
    public void onEvent(EventLoginCash cash) {
        UserManager.getInstance().setCash(cash.getCash());
    }

    @Subscribe
    public void onEvent(EventLoginRealNameAuth eventLoginRealNameAuth) {
        //实名认证
        UserManager.getInstance().setRealNameAuth(eventLoginRealNameAuth.isRealNameAuth());
        //身份证号
        UserManager.getInstance().setIdCard(eventLoginRealNameAuth.getIdCard());
        //是否强制认证   true为强制认证
        UserManager.getInstance().setForce(eventLoginRealNameAuth.isForce());
        //剩余次数
        UserManager.getInstance().setResidueNum(eventLoginRealNameAuth.getResidueNum());
    }

    @Subscribe
    public void onEvent(EventLoginBindPhone eventLoginBindPhone) {
        //是否绑定手机号
        UserManager.getInstance().setBindPhone(eventLoginBindPhone.isBindPhone());
    }

    @Subscribe
    public void onEvent(EventLoginOnline eventLoginOnline) {
        UserManager.getInstance().setOnline(eventLoginOnline.getOnline());
    }

    /**
     * Registers for push with the application object when live notifications are on and
     * unregisters otherwise, with push debug output kept off.
     */
    @Subscribe
    public void onEvent(EventLoginNotifyLive eventLoginNotifyLive) {
        if (eventLoginNotifyLive.isNotifyLive()) {
            XGPushConfig.enableDebug(AppHolder.getInstance(), false);
            XGPushManager.registerPush(AppHolder.getInstance());
        } else {
            XGPushManager.unregisterPush(AppHolder.getInstance());
        }
        UserManager.getInstance().setNotifyLive(eventLoginNotifyLive.isNotifyLive());
    }

    @Subscribe
    public void onEvent(EventEditNick eventEditNick) {
        // Only a successful edit changes the nickname; a failed one leaves it as it was.
        if (eventEditNick.isSuccess()) {
            UserManager.getInstance().setNickname(eventEditNick.getNick());
        }
    }

    @Subscribe
    public void onEvent(EventRtmpInfo eventRtmpInfo) {
        UserManager.getInstance().setLiveId(eventRtmpInfo.getLiveId());
        UserManager.getInstance().setLiveUrl(eventRtmpInfo.getLiveUrl());
    }

    @Subscribe
    public void onEvent(EventEditSign eventEditSign) {
        if (eventEditSign.isSuccess()) {
            UserManager.getInstance().setSign(eventEditSign.getSign());
        }
    }

    @Subscribe
    public void onEvent(EventEditPhoto eventEditPhoto) {
        // Each of these two setters calls the retry listener, so one photo event triggers it
        // twice.
        UserManager.getInstance().setPhoto(eventEditPhoto.getPhoto());
        UserManager.getInstance().setBigPic(eventEditPhoto.getBigPic());
    }

    @Subscribe
    public void onEvent(EventEditFans eventEditFans) {
        UserManager.getInstance().setFansNum(eventEditFans.getNum());
    }

    @Subscribe
    public void onEvent(EventEditFollow eventEditFollow) {
        UserManager.getInstance().setFollowNum(eventEditFollow.getNum());
    }

    @Subscribe
    public void onEvent(EventExInfo eventExInfo) {
        UserManager.getInstance().setGradeLevel(eventExInfo.getGradeLevel());
        UserManager.getInstance().setCurExp(eventExInfo.getCurExp());
        UserManager.getInstance().setNextExp(eventExInfo.getNextExp());
    }

    @Subscribe
    public void onEvent(EventLoginLed eventLoginLed) {
        UserManager.getInstance().setLed(eventLoginLed.getLed());
    }


    /**
     * Afterwards, handlers that use activity need attach or getInstance to supply one again.
     */
    public void reset() {
        activity = null;
        listener = null;
    }
}
