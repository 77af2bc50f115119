// Stand-in for Twitter Kit's services.AccountService (Twitter Kit is not served here): verifyCredentials
// answers with the account of the session it was made for.
package com.twitter.sdk.android.core.services;

import android.os.Handler;
import android.os.Looper;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.models.User;

public class AccountService {

    private final TwitterSession session;

    public AccountService(TwitterSession session) {
        this.session = session;
    }

    /** A pending request; enqueue answers on the main thread. */
    public class UserCall {
        private final boolean includeEmail;

        UserCall(boolean includeEmail) {
            this.includeEmail = includeEmail;
        }

        public void enqueue(final Callback<User> callback) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (session == null) {
                        callback.failure(new TwitterException("No active session"));
                        return;
                    }
                    User user = session.getUser();
                    callback.success(new Result<User>(new User(user.id, user.name, user.screenName,
                            includeEmail ? user.email : null, user.verified)));
                }
            });
        }
    }

    public UserCall verifyCredentials(Boolean includeEntities, Boolean skipStatus, Boolean includeEmail) {
        return new UserCall(includeEmail != null && includeEmail);
    }
}
