// Stand-in for Google Play services' GoogleApiClient (Play services are not served here): connects when
// built with enableAutoManage, reporting a failed connection to the listener; keeps the options of the
// APIs added.
package com.google.android.gms.common.api;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.util.HashMap;
import java.util.Map;

public class GoogleApiClient {

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    private final Context context;
    private final OnConnectionFailedListener failedListener;
    private final Map<Api<?>, Object> apis;

    private GoogleApiClient(Builder builder) {
        context = builder.context;
        failedListener = builder.failedListener;
        apis = builder.apis;
    }

    public static class Builder {
        private final Context context;
        private FragmentActivity autoManageActivity;
        private OnConnectionFailedListener failedListener;
        private final Map<Api<?>, Object> apis = new HashMap<Api<?>, Object>();

        public Builder(Context context) {
            this.context = context;
        }

        public Builder enableAutoManage(FragmentActivity activity, OnConnectionFailedListener listener) {
            autoManageActivity = activity;
            failedListener = listener;
            return this;
        }

        public <O> Builder addApi(Api<O> api, O options) {
            apis.put(api, options);
            return this;
        }

        public GoogleApiClient build() {
            GoogleApiClient client = new GoogleApiClient(this);
            if (autoManageActivity != null) {
                client.connect();
            }
            return client;
        }
    }

    public void connect() {
        int status = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
        if (status != ConnectionResult.SUCCESS && failedListener != null) {
            failedListener.onConnectionFailed(new ConnectionResult(status, "Google Play services are not available"));
        }
    }

    public Context getContext() {
        return context;
    }

    /** The options the API was added with, or null when it was not added. */
    @SuppressWarnings("unchecked")
    public <O> O getApiOptions(Api<O> api) {
        return (O) apis.get(api);
    }

    /**
     * The stand-in keeps no default account (every sign-in picks the local stand-in account), so this
     * only reconnects.
     */
    public void clearDefaultAccountAndReconnect() {
        connect();
    }
}
