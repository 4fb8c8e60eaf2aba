// Stand-in for the Facebook SDK's AccessToken: made by the stand-in LoginManager for the signed-in
// account, whose profile (Graph "me" fields) it carries for GraphRequest.
package com.facebook;

import org.json.JSONObject;

public final class AccessToken {
    private final String token;
    private final String userId;
    final JSONObject profile;

    public AccessToken(String token, String userId, JSONObject profile) {
        this.token = token;
        this.userId = userId;
        this.profile = profile;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }
}
