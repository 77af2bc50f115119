// Stand-in for the Facebook SDK's Profile (Facebook login is not served here): the signed-in user's
// profile, set by LoginManager and watched by ProfileTracker.
package com.facebook;

public final class Profile {

    private static Profile currentProfile;

    private final String id;
    private final String name;

    public Profile(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public static void setCurrentProfile(Profile profile) {
        Profile old = currentProfile;
        currentProfile = profile;
        ProfileTracker.notifyChanged(old, profile);
    }
}
