// Stand-in for Twitter Kit's models.User (Twitter Kit is not served here): a Twitter account.
package com.twitter.sdk.android.core.models;

public class User {

    public final long id;
    public final String name;
    public final String screenName;
    public final String email;
    public final boolean verified;

    public User(long id, String name, String screenName, String email, boolean verified) {
        this.id = id;
        this.name = name;
        this.screenName = screenName;
        this.email = email;
        this.verified = verified;
    }
}
