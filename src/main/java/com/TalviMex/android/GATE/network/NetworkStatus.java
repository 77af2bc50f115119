/*
 * Answers whether the device has a usable network by asking ConnectivityManager about the active
 * network. getInstance stores the application context in a static field and returns the one shared
 * instance. isConnectedToInternet reads that stored context, while isOnline uses the context
 * passed to it.
 */
package com.TalviMex.android.GATE.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Connectivity checks through ConnectivityManager.
 */
public class NetworkStatus {

    /**
     * The instance can only be reached through getInstance, so the static context is always set
     * before isConnectedToInternet runs.
     */
    private static NetworkStatus instance = new NetworkStatus();
    private static Context context;

    public static NetworkStatus getInstance(Context ctx) {
        // Each call replaces the stored context. The application context is not tied to any
        // Activity, so holding it statically does not keep a screen alive.
        context = ctx.getApplicationContext();
        return instance;
    }

    /**
     * True when the active network is connected.
     */
    public boolean isConnectedToInternet() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        // getActiveNetworkInfo returns null when no network is active, and that counts as offline.
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * True when the active network is connected or is connecting.
     */
    public boolean isOnline(Context ctx) {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        // Unlike isConnectedToInternet, this counts a network that is still connecting as online,
        // so a request made right after it returns true may still fail.
        return info != null && info.isConnectedOrConnecting();
    }
}
