// Stand-in for the Facebook SDK's LoginManager: no Facebook here. A login completes (on the main looper)
// with the account a run sets in signedInAccount, and reports a cancel when none is set.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import org.json.JSONObject;

import java.util.Collection;

public class LoginManager {
    /**
     * The account the next login completes with, as Graph "me" fields (id, first_name, last_name, email,
     * picture.data.url); null = the user cancels. Set by a run or a test.
     */
    public static JSONObject signedInAccount;

    private static LoginManager instance;
    private FacebookCallback<LoginResult> callback;

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logOut() {
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        final FacebookCallback<LoginResult> cb = callback;
        final JSONObject account = signedInAccount;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (cb == null) return;
                if (account == null) {
                    cb.onCancel();
                } else {
                    String id = account.optString("id");
                    cb.onSuccess(new LoginResult(new AccessToken("local-token-" + id, id, account)));
                }
            }
        });
    }
}
