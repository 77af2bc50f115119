// Stand-in for Twitter Kit's DefaultLogger (Twitter Kit is not served here): logs to android.util.Log
// at or above the given level.
package com.twitter.sdk.android.core;

import android.util.Log;

public class DefaultLogger {

    private final int logLevel;

    public DefaultLogger(int logLevel) {
        this.logLevel = logLevel;
    }

    public void d(String tag, String text) {
        if (logLevel <= Log.DEBUG) {
            Log.d(tag, text);
        }
    }
}
