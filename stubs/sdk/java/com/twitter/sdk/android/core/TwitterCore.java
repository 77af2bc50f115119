// Stand-in for Twitter Kit's TwitterCore (Twitter Kit is not served here): holds the active session and
// the API client that answers for it. Requires Twitter.initialize first.
package com.twitter.sdk.android.core;

public class TwitterCore {

    private static TwitterCore instance;

    private final TwitterConfig config;
    private TwitterSession activeSession;

    private TwitterCore(TwitterConfig config) {
        this.config = config;
    }

    public static synchronized TwitterCore getInstance() {
        if (instance == null) {
            instance = new TwitterCore(Twitter.getConfig());
        }
        return instance;
    }

    public TwitterApiClient getApiClient() {
        return new TwitterApiClient(activeSession);
    }

    public synchronized TwitterSession getActiveSession() {
        return activeSession;
    }

    public synchronized void setActiveSession(TwitterSession session) {
        activeSession = session;
        if (config.debug && config.logger != null) {
            config.logger.d("Twitter", "active session: " + (session == null ? "none" : "@" + session.getUserName()));
        }
    }

    public TwitterAuthConfig getAuthConfig() {
        return config.authConfig;
    }
}
