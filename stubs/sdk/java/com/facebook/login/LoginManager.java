// Stand-in for the Facebook SDK's LoginManager (Facebook login is not served here): logging in signs in
// the local stand-in user (com.facebook.LocalUser) with the asked read permissions; the stand-in login
// screen returns at once through the CallbackManager. Logging out clears the current token and profile.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.LocalUser;
import com.facebook.Profile;

import java.util.Collection;
import java.util.UUID;

public class LoginManager {

    private static LoginManager instance;

    private LoginManager() {
    }

    public static synchronized LoginManager getInstance() {
        if (!FacebookSdk.isInitialized()) {
            throw new FacebookException("The SDK has not been initialized, call FacebookSdk.sdkInitialize() first.");
        }
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void logInWithReadPermissions(final Collection<String> permissions, final CallbackManager callbackManager) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AccessToken.setCurrentAccessToken(new AccessToken(UUID.randomUUID().toString(), LocalUser.id(), permissions));
                Profile.setCurrentProfile(new Profile(LocalUser.id(), LocalUser.name()));
                if (callbackManager != null) {
                    callbackManager.onActivityResult(CallbackManager.LOGIN_REQUEST_CODE, Activity.RESULT_OK, new Intent());
                }
            }
        });
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }
}
