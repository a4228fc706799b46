package com.zalveren.miaolive.google;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.auth.api.a_2;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.b_2;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.c_2;
import com.google.android.gms.common.api.g;
import com.zalveren.miaolive.third.login.LoginCallback;
import com.zalveren.miaolivezhibo.R;

public class GoogleLogin {

    public GoogleSignInOptions signInOptions;

    public c_2 apiClient;

    public c_2.c_3 callback;

    public int requestCode = 10;

    private FragmentActivity activity;

    private LoginCallback listener;

    public GoogleLogin(FragmentActivity activity, c_2.c_3 callback){
        this.activity = activity;
        this.callback = callback;

        signInOptions = new GoogleSignInOptions.a_2(GoogleSignInOptions.d)
                .b()
                .a(activity.getString(R.string.google_server_client_id), true)
                .a(activity.getString(R.string.google_server_client_id))
                .d();

        apiClient = new c_2.a_2(activity)
                .a(activity, callback)
                .a(a_2.f, signInOptions)
                .b();
    }

    public void startSignIn(){
        Intent signInIntent = a_2.k.a(apiClient);
        activity.startActivityForResult(signInIntent, requestCode);
    }

    public void signOut(){
        a_2.k.b(apiClient).a(new g<Status>(){
            @Override
            public void a(Status status) {

            }
        });
    }

    public String handleSignInResult(b_2 result) {
        String idInfo = "";
        if (result.c()) {
            GoogleSignInAccount account = result.a();
            if(listener != null){
                listener.onSuccess(account.a(), account.b(), null);
            }
        } else {
            idInfo = "-1";
            if(listener != null){
            }
        }
        return idInfo;
    }

    public void setListener(LoginCallback listener) {
        this.listener = listener;
    }
}
