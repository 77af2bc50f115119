// Stand-in for Twitter Kit's identity.TwitterAuthClient (Twitter Kit is not served here): authorize signs
// in a local stand-in user (name and email from the system properties standin.user.name /
// standin.user.email, with plain local defaults), makes that the active session and calls success with it.
// The stand-in authorization screen returns at once; a result for request code 140 finishes a pending
// authorization, cancelAuthorize drops it.
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.models.User;

public class TwitterAuthClient {

    private static final int REQUEST_CODE = 140;

    private final TwitterCore twitterCore;
    private Callback<TwitterSession> pending;

    public TwitterAuthClient() {
        twitterCore = TwitterCore.getInstance();
    }

    public void authorize(Activity activity, Callback<TwitterSession> callback) {
        if (activity == null || activity.isFinishing()) {
            callback.failure(new TwitterException("Cannot authorize, activity is finishing."));
            return;
        }
        if (pending != null) {
            callback.failure(new TwitterException("Authorize already in progress"));
            return;
        }
        if (twitterCore.getAuthConfig() == null) {
            callback.failure(new TwitterException("No TwitterAuthConfig was given to Twitter.initialize"));
            return;
        }
        pending = callback;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                complete();
            }
        });
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE) {
            complete();
        }
    }

    public void cancelAuthorize() {
        Callback<TwitterSession> callback = pending;
        pending = null;
        if (callback != null) {
            callback.failure(new TwitterException("Authorization canceled"));
        }
    }

    private void complete() {
        Callback<TwitterSession> callback = pending;
        pending = null;
        if (callback == null) {
            return;
        }
        String name = System.getProperty("standin.user.name", "Local User");
        String email = System.getProperty("standin.user.email", "local.user@example.com");
        long id = 1000000000L + (email.toLowerCase().hashCode() & 0xffffffffL);
        String screenName = email.substring(0, Math.max(email.indexOf('@'), 0)).replaceAll("[^A-Za-z0-9_]", "_");
        TwitterSession session = new TwitterSession(new User(id, name, screenName, email, false));
        twitterCore.setActiveSession(session);
        callback.success(new Result<TwitterSession>(session));
    }
}
