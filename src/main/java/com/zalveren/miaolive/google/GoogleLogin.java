/*
 * Sets up Google Sign-In for a FragmentActivity. The constructor builds options that ask for the
 * email, a server auth code and an ID token, all for the same server client id, and a
 * GoogleApiClient whose lifecycle the activity auto-manages. startSignIn opens the sign-in screen
 * under RC_SIGN_IN, and the returned result is meant to go to handleSignInResult. That method
 * reports the account id and ID token, a cancel, or a failure to the listener.
 */
package com.zalveren.miaolive.google;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.zalveren.miaolive.third.login.LoginCallback;
import com.zalveren.miaolivezhibo.R;

public class GoogleLogin {

    public GoogleSignInOptions signInOptions;

    public GoogleApiClient apiClient;

    public GoogleApiClient.OnConnectionFailedListener callback;

    /**
     * Request code passed to startActivityForResult; it is public and mutable, so changing it
     * before startSignIn changes the code the result comes back with.
     */
    public int RC_SIGN_IN = 10;

    private FragmentActivity activity;

    private LoginCallback listener;

    public GoogleLogin(FragmentActivity activity, GoogleApiClient.OnConnectionFailedListener callback){
        this.activity = activity;
        this.callback = callback;

        signInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestServerAuthCode(activity.getString(R.string.google_server_client_id), true)
                .requestIdToken(activity.getString(R.string.google_server_client_id))
                .build();

        apiClient = new GoogleApiClient.Builder(activity)
                .enableAutoManage(activity, callback)
                .addApi(Auth.GOOGLE_SIGN_IN_API, signInOptions)
                .build();
    }

    public void startSignIn(){
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(apiClient);
        activity.startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    public void signOut(){
        // Without Play services the client never connects, and signing out of it would throw.
        if (apiClient.isConnected()) Auth.GoogleSignInApi.signOut(apiClient).setResultCallback(new ResultCallback<Status>(){
            @Override
            public void onResult(Status status) {

            }
        });
    }

    /**
     * Returns "" on success and "-1" otherwise, independent of whether a listener is set. Example:
     * a cancelled result returns "-1" and calls onCancel; any other failed status returns "-1" and
     * passes the status text to onFailure.
     */
    public String handleSignInResult(GoogleSignInResult result) {
        String idInfo = "";
        if (result != null && result.isSuccess()) {
            GoogleSignInAccount account = result.getSignInAccount();
            if(listener != null){
                // The third argument is always null on this path.
                listener.onSuccess(account.getId(), account.getIdToken(), null);
            }
        } else {
            idInfo = "-1";
            if(listener != null){
                // No result (the sign-in screen gave no data back) or a cancelled one is a cancel.
                if (result == null || result.getStatus().getStatusCode() == GoogleSignInStatusCodes.SIGN_IN_CANCELLED)
                    listener.onCancel();
                else
                    listener.onFailure(String.valueOf(result.getStatus()));
            }
        }
        return idInfo;
    }

    public void setListener(LoginCallback listener) {
        this.listener = listener;
    }
}
