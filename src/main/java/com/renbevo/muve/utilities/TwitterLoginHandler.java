/*
 * Runs a Twitter sign-in and turns the signed-in account into a SocilaData record, which goes to
 * the listener taken from the constructing context. loginWithTwitter either reuses the active
 * session or starts authorization through TwitterAuthClient. The host must forward activity
 * results through onActivityResult so the shared callback can run. Both paths meet in
 * getTwitterUserData, which verifies credentials and then requests the email, clearing the active
 * session once the email request ends or any step fails. Progress dialogs and toasts go through
 * the RestClient, whose context also hosts the email dialog.
 */
package com.renbevo.muve.utilities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;

import com.renbevo.muve.dialogs.RequestEmailDialog;
import com.renbevo.muve.modals.SocilaData;
import com.renbevo.muve.rest.RestClient;
import com.twitter.sdk.android.Twitter;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;
import com.twitter.sdk.android.core.models.User;

public class TwitterLoginHandler {
    public static final String TWITTER_KEY = "YOUR_TWITTER_KEY";
    public static final String TWITTER_SECRET = "YOUR_TWITTER_SECRET";

    TwitterAuthClient twitterAuthClient;
    RestClient restClient;
    TwitterLoginHandler twitterLoginHandler;
    FacebookLoginHandler.SocialLoginListner socialLoginListner;

    public void setSocialLoginListner(FacebookLoginHandler.SocialLoginListner socialLoginListner) {
        this.socialLoginListner = socialLoginListner;
    }


    /**
     * The context must implement FacebookLoginHandler.SocialLoginListner, or the cast throws
     * ClassCastException. TwitterInit runs last so that the callback exists before any login call.
     */
    public TwitterLoginHandler(Context context) {
        restClient = new RestClient(context);
        setSocialLoginListner((FacebookLoginHandler.SocialLoginListner) context);
        TwitterInit();
    }

    private void TwitterInit() {
        twitterAuthClient = new TwitterAuthClient();

        //This callback handles the result of the Twitter login flow.
        callback = new Callback<TwitterSession>() {
            @Override
            public void success(Result<TwitterSession> authResult) {
                // Reads the session from the session manager rather than from authResult, relying
                // on the SDK having stored it as the active one.
                final TwitterSession session = Twitter.getSessionManager().getActiveSession();
                getTwitterUserData(session);
            }

            @Override
            public void failure(TwitterException e) {
                // Clearing the session means the next loginWithTwitter cannot reuse it and starts
                // a fresh authorization instead.
                Twitter.getSessionManager().clearActiveSession();
                Utils.printLog("Twitter exception : " + e.getMessage());
                restClient.showToast(e.getMessage());
            }
        };
    }

    Callback<TwitterSession> callback;

    /**
     * Gives the host activity the code to match in its onActivityResult; -1 is returned when no
     * client exists.
     */
    public int getRequestCode() {
        if (twitterAuthClient != null) {
            return twitterAuthClient.getRequestCode();
        } else {
            return -1;
        }
    }


    /**
     * Must receive the host activity's results, otherwise the authorize flow never reaches
     * callback.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        twitterAuthClient.onActivityResult(requestCode, resultCode, data);
    }

    public void loginWithTwitter() {
        final com.twitter.sdk.android.core.TwitterSession session = Twitter.getSessionManager().getActiveSession();
        if (session != null) {
            getTwitterUserData(session);
        } else {
            // Needs the RestClient's context to be an Activity, or the cast throws
            // ClassCastException; the outcome arrives in callback by way of onActivityResult.
            twitterAuthClient.authorize((Activity) restClient.get_context(), callback);
        }
    }

    public void getTwitterUserData(final TwitterSession session) {
        restClient.showProgDialog("Getting profile...");
        // The dialog shown above is hidden on each result, and on success it is shown again while
        // the email request runs.
        Twitter.getApiClient(session).getAccountService().verifyCredentials(true, false).enqueue(new Callback<User>() {
            @Override
            public void success(Result<User> userResult) {
                restClient.hideProgDialog();
                final User user = userResult.data;

                if (user != null) {
                    // If twitterAuthClient is null, the email step is skipped, and so is the
                    // listener call that follows it.
                    if (twitterAuthClient != null) {
                        restClient.showProgDialog("Getting profile...");
                        twitterAuthClient.requestEmail(session, new com.twitter.sdk.android.core.Callback<String>() {
                            @Override
                            public void success(Result<String> emailResult) {

                                restClient.hideProgDialog();
                                // Clearing the session once the email returns makes a later
                                // loginWithTwitter go through authorization again.
                                Twitter.getSessionManager().clearActiveSession();
                                SocilaData socilaData = new SocilaData();
                                // The numeric id becomes a string by concatenation, e.g. 12345
                                // becomes "12345".
                                socilaData.setId("" + user.getId());
                                socilaData.setEmail(emailResult.data);
                                socilaData.setFirstname(user.name);
                                socilaData.setLoginfrom("T");
                                if (user.profileImageUrl != null) {
                                    socilaData.setSocialImage(user.profileImageUrl);
                                }
                                Utils.printLog("Twittersuccess==" + socilaData.toString());
                                // Treats the email as missing when it is null, blank after
                                // trimming, or the text null in any case, e.g. "NULL" lowercases
                                // to "null". In that case the user must enter an email in
                                // RequestEmailDialog before the listener is told.
                                if (socilaData.getEmail() == null || socilaData.getEmail().trim().length() == 0 || socilaData.getEmail().toLowerCase().equals("null")) {
                                    new RequestEmailDialog(restClient.get_context(), socilaData, new RequestEmailDialog.RequestEmailDialogListner() {
                                        @Override
                                        public void clickOngo(Dialog myDialog, SocilaData socilaData) {
                                            myDialog.dismiss();
                                            Utils.printLog("Twittersuccess==" + socilaData.toString());
                                            if (socialLoginListner != null) {
                                                socialLoginListner.SocialLoginSuccess(socilaData);

                                            }
                                        }

                                        @Override
                                        public void clickOncancel(Dialog myDialog) {
                                            myDialog.dismiss();
                                        }
                                    }).show();
                                } else {
                                    if (socialLoginListner != null) {
                                        socialLoginListner.SocialLoginSuccess(socilaData);

                                    }
                                }


                            }

                            @Override
                            public void failure(TwitterException exception) {
                                restClient.hideProgDialog();
                                Twitter.getSessionManager().clearActiveSession();
                                Utils.printLog("Twitter exception : " + exception.getMessage());
                                restClient.showToast(exception.getMessage());
                            }
                        });
                    }
                } else {
                    // With no user, only a log line is written: the listener gets nothing and the
                    // active session is not cleared.
                    Utils.printLog("Twittersuccess== user is null");
                }
            }

            @Override
            public void failure(TwitterException e) {
                restClient.hideProgDialog();
                Twitter.getSessionManager().clearActiveSession();
                Utils.printLog("Twitter exception : " + e.getMessage());
                restClient.showToast(e.getMessage());
            }
        });
    }


}
