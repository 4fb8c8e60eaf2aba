/*
 * Wraps Facebook login for an activity. The constructor ties a login callback to a new
 * CallbackManager, callLoginwithRead starts the login, and the activity must pass its results to
 * onActivityResult. On success a Graph request loads the profile, which becomes a SocilaData and
 * goes through sendSocialData to the activity's listener, after an email prompt when no email came
 * back. Cancel and error only show a toast.
 */
package com.renbevo.muve.utilities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.renbevo.muve.dialogs.RequestEmailDialog;
import com.renbevo.muve.modals.SocilaData;
import com.renbevo.muve.rest.RestClient;

import org.json.JSONObject;

import java.util.List;

/**
 * Runs Facebook sign-in with read permissions, loads the profile and passes it to the listener as
 * a SocilaData (loginfrom "F").
 */
public class FacebookLoginHandler {
    Activity activity;
    RestClient restClient;
    /**
     * This manager carries activity results to the callback registered with LoginManager in the
     * constructor.
     */
    CallbackManager callbackManager;
    SocialLoginListner socialLoginListner;

    /**
     * The activity must implement SocialLoginListner, otherwise this cast throws
     * ClassCastException.
     */
    public FacebookLoginHandler(Activity activity) {
        this.activity = activity;
        restClient = new RestClient(activity);
        socialLoginListner = (SocialLoginListner) activity;
        callbackManager = CallbackManager.Factory.create();
        // LoginManager is a shared instance; this registration binds its login results to this
        // handler's callbackManager.
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                getFacebookUserData(loginResult.getAccessToken());
            }

            @Override
            public void onCancel() {
                Utils.printLog("Facebook login cancelled");
                restClient.showToast("Login cancelled.");
            }

            @Override
            public void onError(FacebookException e) {
                Utils.printLog("Facebook exception : " + e.getMessage());
                restClient.showToast(e.getMessage());
            }
        });
    }

    public void callLogout() {
        LoginManager.getInstance().logOut();
    }

    public void callLoginwithRead(List<String> permissions) {
        LoginManager.getInstance().logInWithReadPermissions(activity, permissions);
    }

    /**
     * The hosting activity must forward its results here, or the login callback is never called.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    private void getFacebookUserData(AccessToken accessToken) {
        // The progress dialog stays up until the Graph reply arrives and is hidden first thing in
        // onCompleted.
        restClient.showProgDialog("Getting profile...");
        GraphRequest request = GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject user, GraphResponse response) {
                restClient.hideProgDialog();
                // user is null when the Graph request fails, and the profile is then dropped with
                // a toast.
                if (user == null) {
                    Utils.printLog("Facebooksuccess== user is null");
                    restClient.showToast("Unable to get Facebook profile.");
                    return;
                }
                SocilaData socilaData = new SocilaData();
                socilaData.setId(user.optString("id"));
                // Passing null as the default keeps a missing email null so sendSocialData asks
                // for it; the other fields fall back to empty text.
                socilaData.setEmail(user.optString("email", null));
                socilaData.setFirstname(user.optString("first_name"));
                socilaData.setLastname(user.optString("last_name"));
                socilaData.setLoginfrom("F");
                JSONObject picture = user.optJSONObject("picture");
                // The image URL is nested as picture.data.url in the reply to the
                // picture.type(large) field.
                if (picture != null && picture.optJSONObject("data") != null) {
                    socilaData.setSocialImage(picture.optJSONObject("data").optString("url"));
                }
                Utils.printLog("Facebooksuccess==" + socilaData.toString());
                // The RestClient's context is used as the context of any email dialog.
                sendSocialData(restClient.get_context(), socilaData, socialLoginListner);
            }
        });
        Bundle parameters = new Bundle();
        // Only these fields are asked for; without the email permission the reply has no email
        // field.
        parameters.putString("fields", "id,first_name,last_name,email,picture.type(large)");
        request.setParameters(parameters);
        request.executeAsync();
    }

    /**
     * Passes the profile to the listener; when the email is null, blank or the text "null", it is
     * asked for first with RequestEmailDialog (cancelling it ends the login). Used by the Google
     * handler too.
     */
    static void sendSocialData(Context context, SocilaData socilaData, final SocialLoginListner socialLoginListner) {
        String email = socilaData.getEmail();
        // The lower-case check also catches the text "NULL" or "Null", which some values carry
        // instead of a real null.
        if (email == null || email.trim().length() == 0 || email.toLowerCase().equals("null")) {
            new RequestEmailDialog(context, socilaData, new RequestEmailDialog.RequestEmailDialogListner() {
                @Override
                public void clickOngo(Dialog myDialog, SocilaData socilaData) {
                    myDialog.dismiss();
                    if (socialLoginListner != null) {
                        socialLoginListner.SocialLoginSuccess(socilaData);
                    }
                }

                @Override
                public void clickOncancel(Dialog myDialog) {
                    // Cancelling only closes the dialog; the listener is never called, so the
                    // login ends without a result.
                    myDialog.dismiss();
                }
            }).show();
        } else if (socialLoginListner != null) {
            socialLoginListner.SocialLoginSuccess(socilaData);
        }
    }

    /**
     * The host activity implements this; both login handlers cast their activity to it.
     */
    public interface SocialLoginListner {
        void SocialLoginSuccess(SocilaData socilaData);
    }
}
