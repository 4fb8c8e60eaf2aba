// Stand-in for the Branch deep-link attribution SDK: initSession reports the query parameters of the
// opening link as the referring parameters, or an error when there is no link. It sends nothing anywhere.
package io.branch.referral;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class Branch {
    public interface BranchReferralInitListener {
        void onInitFinished(JSONObject referringParams, BranchError error);
    }

    private static Branch instance;

    private Branch() {
    }

    public static synchronized Branch getAutoInstance(Context context) {
        return getInstance();
    }

    public static synchronized Branch getInstance() {
        if (instance == null) {
            instance = new Branch();
        }
        return instance;
    }

    /** The listener is called on the main looper. */
    public boolean initSession(final BranchReferralInitListener callback, final Uri data, Activity activity) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (data == null) {
                    callback.onInitFinished(new JSONObject(), new BranchError("No link to read referring parameters from.", BranchError.ERR_NO_LINK));
                    return;
                }
                JSONObject params = new JSONObject();
                try {
                    for (String name : data.getQueryParameterNames()) {
                        params.put(name, data.getQueryParameter(name));
                    }
                } catch (JSONException | UnsupportedOperationException e) {
                    callback.onInitFinished(new JSONObject(), new BranchError(e.toString(), BranchError.ERR_NO_LINK));
                    return;
                }
                callback.onInitFinished(params, null);
            }
        });
        return true;
    }
}
