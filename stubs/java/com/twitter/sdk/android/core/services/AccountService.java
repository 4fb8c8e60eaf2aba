// Stand-in for the Twitter kit's AccountService: verifyCredentials answers (on the main looper) with the
// session's user, or a failure without a session; nothing is sent anywhere.
package com.twitter.sdk.android.core.services;

import android.os.Handler;
import android.os.Looper;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.models.User;

public class AccountService {
    private final TwitterSession session;

    public AccountService(TwitterSession session) {
        this.session = session;
    }

    public Call<User> verifyCredentials(Boolean includeEntities, Boolean skipStatus) {
        return new Call<User>() {
            @Override
            public void enqueue(final Callback<User> callback) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (session == null) {
                            callback.failure(new TwitterException("No active session."));
                        } else {
                            callback.success(new Result<>(session.getUser()));
                        }
                    }
                });
            }
        };
    }
}
