// Stand-in for the Facebook SDK's FacebookSdk (Facebook login is not served here): remembers that the
// SDK was initialized, which LoginManager requires.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    private static Context applicationContext;

    private FacebookSdk() {
    }

    public static synchronized void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
    }

    public static synchronized boolean isInitialized() {
        return applicationContext != null;
    }
}
