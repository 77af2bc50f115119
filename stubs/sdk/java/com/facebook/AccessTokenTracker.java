// Stand-in for the Facebook SDK's AccessTokenTracker (Facebook login is not served here): once tracking,
// it is told each time the current AccessToken changes (log-in and log-out).
package com.facebook;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

public abstract class AccessTokenTracker {

    private static final Set<AccessTokenTracker> TRACKING =
            Collections.newSetFromMap(new WeakHashMap<AccessTokenTracker, Boolean>());

    protected abstract void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken);

    public void startTracking() {
        TRACKING.add(this);
    }

    public void stopTracking() {
        TRACKING.remove(this);
    }

    static void notifyChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {
        for (AccessTokenTracker tracker : new ArrayList<AccessTokenTracker>(TRACKING)) {
            tracker.onCurrentAccessTokenChanged(oldAccessToken, currentAccessToken);
        }
    }
}
