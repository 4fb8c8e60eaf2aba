// Stand-in for the Twitter kit's TwitterAuthClient: no Twitter here. authorize completes (on the main
// looper) with the user a run sets in signedInUser, and reports a cancel (failure) when none is set.
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.twitter.sdk.android.Twitter;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.models.User;

public class TwitterAuthClient {
    /** The user the next authorize completes with; null = the user cancels. Set by a run or a test. */
    public static User signedInUser;

    public static final int REQUEST_CODE = 140;

    private final Handler handler = new Handler(Looper.getMainLooper());

    public int getRequestCode() {
        return REQUEST_CODE;
    }

    /** Authorisation completes without an activity, so there is no result to handle. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void authorize(Activity activity, final Callback<TwitterSession> callback) {
        final User user = signedInUser;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (user == null) {
                    callback.failure(new TwitterException("Authorization failed, request was canceled."));
                } else {
                    TwitterSession session = new TwitterSession(user);
                    Twitter.getSessionManager().setActiveSession(session);
                    callback.success(new Result<>(session));
                }
            }
        });
    }

    /** Answers with the session user's email (may be null, as when the user shares none). */
    public void requestEmail(final TwitterSession session, final Callback<String> callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.success(new Result<>(session.getUser().email));
            }
        });
    }
}
