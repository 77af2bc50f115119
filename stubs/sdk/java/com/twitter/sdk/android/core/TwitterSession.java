// Stand-in for Twitter Kit's TwitterSession (Twitter Kit is not served here): the session of the signed-in
// local stand-in user, whose account details it keeps.
package com.twitter.sdk.android.core;

import com.twitter.sdk.android.core.models.User;

public class TwitterSession {

    private final User user;

    public TwitterSession(User user) {
        this.user = user;
    }

    public String getUserName() {
        return user.screenName;
    }

    public User getUser() {
        return user;
    }
}
