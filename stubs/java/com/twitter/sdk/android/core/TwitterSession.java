// Stand-in for the Twitter kit's TwitterSession: the signed-in user it was made for.
package com.twitter.sdk.android.core;

import com.twitter.sdk.android.core.models.User;

public class TwitterSession {
    private final User user;

    public TwitterSession(User user) {
        this.user = user;
    }

    public User getUser() {
        return user;
    }

    public long getUserId() {
        return user.getId();
    }
}
