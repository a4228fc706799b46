/*
 * Wraps Facebook SDK login. Construction initializes the SDK and creates a callback manager.
 * registerCallback2 attaches a login callback to the LoginManager singleton, and that callback
 * fires only once the host forwards activity results through onActivityResult. On success the
 * access token is stored and an asynchronous Graph "me" request reports the profile id and token
 * string to the LoginCallback. A cancel, an SDK error or an empty Graph result is reported to the
 * listener instead, and each listener call is skipped when no listener is set.
 */
package com.zalveren.miaolive.facebook;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.zalveren.miaolive.third.login.LoginCallback;

import org.json.JSONObject;

public class FacebookLogin {

    private Context context;
    /**
     * Package-private and shared by registerCallback2, which registers it, and onActivityResult,
     * which feeds it results.
     */
    CallbackManager callbackManager;
    private LoginCallback listener;
    private AccessToken accessToken;

    public FacebookLogin(Context context) {
        this.context = context;
        initSdk();
    }

    private void initSdk() {
        FacebookSdk.sdkInitialize(context.getApplicationContext());
        callbackManager = CallbackManager.Factory.create();
    }

    public void setListener(LoginCallback listener) {
        this.listener = listener;
    }

    /**
     * Only the "id" field and the token string reach the listener; the other optString reads
     * return values that are not kept.
     */
    public void requestUserInfo(AccessToken accessToken) {
        GraphRequest request = GraphRequest.newMeRequest(
                accessToken,
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        if (object != null) {
                            String fb_uid = object.optString("id");
                            object.optString("name");
                            object.optString("gender");
                            object.optString("email");
                            object.optJSONObject("picture").optJSONObject("data").optString("url");
                            object.optString("locale");

                            if (listener != null) {
                                // The third argument of onSuccess is always null on this path.
                                listener.onSuccess(fb_uid, accessToken.getToken(), null);
                            }

                        } else if (listener != null) {
                            // A null object means the request gave no profile, so the listener
                            // gets the response error as text; String.valueOf turns a null error
                            // or a null response into "null".
                            listener.onFailure(String.valueOf(response != null ? response.getError() : null));
                        }
                    }
                });

        Bundle parameters = new Bundle();
        // Asks the Graph API for exactly these comma-separated fields; a field the token may not
        // read is absent from the returned object.
        parameters.putString("fields", "id,name,link,gender,birthday,email,picture,locale,updated_time,timezone,age_range,first_name,last_name");
        request.setParameters(parameters);
        request.executeAsync();
    }

    /**
     * Registers with the LoginManager singleton and this instance's callbackManager, so login
     * results reach the callback only through onActivityResult below.
     */
    public void registerCallback2(LoginButton fbLoginButton) {
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback() {
                    @Override
                    public void onSuccess(Object object) {
                        handleResult((LoginResult) object);
                    }

                    // Keeps the token in the field before requesting the profile, so the Graph
                    // callback's getToken() reads the token that came with this login.
                    public void handleResult(LoginResult loginResult) {
                        accessToken = loginResult.getAccessToken();
                        requestUserInfo(accessToken);
                    }

                    @Override
                    public void onCancel() {
                        if (listener != null) {
                            listener.onCancel();
                        }
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        if (listener != null) {
                            listener.onFailure(exception.toString());
                        }
                    }
                });
    }

    /**
     * Must be called from the host activity's onActivityResult with its arguments unchanged, or
     * the registered login callback never runs.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }
}
