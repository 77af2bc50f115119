// Stand-in for Twitter Kit's TwitterAuthConfig (Twitter Kit is not served here): the app's consumer key
// and secret. The stand-in sign-in does not talk to Twitter; TwitterAuthClient only requires that a
// config was given.
package com.twitter.sdk.android.core;

public class TwitterAuthConfig {

    private final String consumerKey;
    private final String consumerSecret;

    public TwitterAuthConfig(String consumerKey, String consumerSecret) {
        this.consumerKey = consumerKey;
        this.consumerSecret = consumerSecret;
    }
}
