// Stand-in for Google Play services' GoogleSignInApi: no Google account service here. A sign-in completes
// with the account a run sets in signedInAccount, and reports a cancel when none is set.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;

public final class GoogleSignInApi {
    /** The account the next sign-in completes with; null = the user cancels. Set by a run or a test. */
    public static GoogleSignInAccount signedInAccount;

    public static final String ACTION_SIGN_IN = "local.standin.GOOGLE_SIGN_IN";

    public GoogleSignInApi() {
    }

    /** The intent to start for result; whatever result comes back, the outcome is read from signedInAccount. */
    public Intent getSignInIntent(GoogleApiClient client) {
        return new Intent(ACTION_SIGN_IN);
    }

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        GoogleSignInAccount account = signedInAccount;
        return new GoogleSignInResult(account, new Status(account != null ? CommonStatusCodes.SUCCESS : GoogleSignInStatusCodes.SIGN_IN_CANCELLED));
    }
}
