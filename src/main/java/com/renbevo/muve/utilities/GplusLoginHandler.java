/*
 * Wraps Google sign-in for an activity. The constructor builds a GoogleApiClient with the email
 * scope and starts connecting. gPlussignIn launches the sign-in screen from the activity, and the
 * activity hands the result back to onActivityResult. There the account becomes a SocilaData and
 * follows the same sendSocialData path as Facebook login, including the email prompt.
 */
package com.renbevo.muve.utilities;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.renbevo.muve.modals.SocilaData;
import com.renbevo.muve.rest.RestClient;

/**
 * Runs Google sign-in (request code 1004) and passes the account to the listener as a SocilaData
 * (loginfrom "G"). The client is connected here, so callers can check isConnected before
 * signing in.
 */
public class GplusLoginHandler {
    public static final int RC_SIGN_IN = 1004;

    Activity activity;
    RestClient restClient;
    GoogleApiClient mGoogleApiClient;
    FacebookLoginHandler.SocialLoginListner socialLoginListner;

    /**
     * The activity must implement FacebookLoginHandler.SocialLoginListner, otherwise this cast
     * throws ClassCastException.
     */
    public GplusLoginHandler(Activity activity) {
        this.activity = activity;
        restClient = new RestClient(activity);
        socialLoginListner = (FacebookLoginHandler.SocialLoginListner) activity;
        // requestEmail asks for the email scope, so getEmail on the returned account can give an
        // address.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();
        mGoogleApiClient = new GoogleApiClient.Builder(activity)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();
        // connect is asynchronous, so isConnected stays false until the connection completes.
        mGoogleApiClient.connect();
    }

    public GoogleApiClient getmGoogleApiClient() {
        return mGoogleApiClient;
    }

    public void gPlussignIn() {
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
        // The result goes to the activity's onActivityResult, which must route request code 1004
        // back to this handler.
        activity.startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    /**
     * Called with the data of a RESULT_OK result for request code 1004.
     */
    public void onActivityResult(Intent data) {
        GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
        // Every failure here, whether no result, an unsuccessful one or a missing account, is
        // shown to the user as a cancelled login.
        if (result == null || !result.isSuccess() || result.getSignInAccount() == null) {
            Utils.printLog("Google sign-in cancelled");
            restClient.showToast("Login cancelled.");
            return;
        }
        GoogleSignInAccount account = result.getSignInAccount();
        SocilaData socilaData = new SocilaData();
        socilaData.setId(account.getId());
        socilaData.setEmail(account.getEmail());
        socilaData.setFirstname(account.getGivenName());
        socilaData.setLastname(account.getFamilyName());
        socilaData.setLoginfrom("G");
        // The photo URL is null when the account has no picture, and the image is then left unset.
        if (account.getPhotoUrl() != null) {
            socilaData.setSocialImage(account.getPhotoUrl().toString());
        }
        Utils.printLog("Gplussuccess==" + socilaData.toString());
        FacebookLoginHandler.sendSocialData(activity, socilaData, socialLoginListner);
    }
}
