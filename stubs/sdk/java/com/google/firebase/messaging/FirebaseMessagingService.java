// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService (Firebase messaging is not served
// here). When first created on a device it makes a local push token and hands it to onNewToken; an
// intent with the action com.google.firebase.MESSAGING_EVENT started at the service is a pushed message,
// whose string extras are the data handed to onMessageReceived.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;

import java.util.UUID;

public abstract class FirebaseMessagingService extends Service {

    public static final String ACTION_MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";

    public abstract void onMessageReceived(RemoteMessage remoteMessage);

    public abstract void onNewToken(String token);

    @Override
    public void onCreate() {
        super.onCreate();
        SharedPreferences prefs = getSharedPreferences("firebase_messaging_standin", MODE_PRIVATE);
        if (!prefs.contains("token")) {
            String token = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("token", token).commit();
            onNewToken(token);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_MESSAGING_EVENT.equals(intent.getAction())) {
            onMessageReceived(new RemoteMessage(intent.getExtras()));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    /** Messages arrive through onStartCommand; the service is not bound. */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
