// Stand-in for the Facebook SDK's ProfileTracker (Facebook login is not served here): once tracking, it
// is told each time the current Profile changes (log-in and log-out).
package com.facebook;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

public abstract class ProfileTracker {

    private static final Set<ProfileTracker> TRACKING =
            Collections.newSetFromMap(new WeakHashMap<ProfileTracker, Boolean>());

    protected abstract void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile);

    public void startTracking() {
        TRACKING.add(this);
    }

    public void stopTracking() {
        TRACKING.remove(this);
    }

    static void notifyChanged(Profile oldProfile, Profile currentProfile) {
        for (ProfileTracker tracker : new ArrayList<ProfileTracker>(TRACKING)) {
            tracker.onCurrentProfileChanged(oldProfile, currentProfile);
        }
    }
}
