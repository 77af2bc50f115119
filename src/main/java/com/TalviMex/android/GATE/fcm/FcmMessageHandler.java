package com.TalviMex.android.GATE.fcm;

import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.TalviMex.android.GATE.R;
import com.TalviMex.android.GATE.TCY;
import com.TalviMex.android.GATE.classes.MyFriends;
import com.TalviMex.android.GATE.classes.NotificationsNew;
import com.TalviMex.android.GATE.util.CommonUtilities;
import com.TalviMex.android.GATE.util.Constants;
import com.TalviMex.android.GATE.util.SharedPrefManager;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.List;
import java.util.Map;

/**
 * The app's push service. Each pushed message (data: title, message, notification_id,
 * notification_type, more_info as in the notification list) becomes a notification, and the
 * dashboard is told to refresh its counter. Tapping it opens the screen the type names, with the
 * extras those screens read (came_from_notifications, app_in_bg, title, message, type,
 * extra_data): a friend request (type 6) opens MyFriends; any other type opens NotificationsNew
 * on that notification, whose OK routes it by notification_type with these extras. The push
 * token is kept in pref gcmToken, which the log-in and sign-up requests send as regId.
 */
public class FcmMessageHandler extends FirebaseMessagingService {

    private static final String CHANNEL_ID = "notifications";
    /** notification_type of a friend request sent to the user (a type NotificationsNew does not route). */
    static final int FRIEND_REQUEST = 6;

    @Override
    public void onNewToken(String token) {
        CommonUtilities._Log(CommonUtilities.logs.e, "FcmMessageHandler", "new token");
        SharedPrefManager.setPrefVal(this, "gcmToken", token);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();
        CommonUtilities._Log(CommonUtilities.logs.e, "FcmMessageHandler", "data= " + data);
        if (data.isEmpty())
            return;
        String title = data.get("title");
        String message = data.get("message");
        String notification_id = data.get("notification_id");

        // NewDashboard reloads its notification counter on this broadcast, or on its next restart.
        Constants.NEW_NOTIFICATION_RECEIVED = true;
        sendBroadcast(new Intent("NEW_NOTIFICATION_RECEIVED_LISTENER").setPackage(getPackageName()));

        String more_info = data.containsKey("more_info") ? data.get("more_info") : "{}";
        int type = 0;
        try {
            type = Integer.parseInt(data.get("notification_type"));
        } catch (Exception e) {
            // no or no numeric type: the notification list shows it
        }
        Intent intent;
        if (type == FRIEND_REQUEST) {
            intent = new Intent(this, MyFriends.class);
        } else {
            intent = new Intent(this, NotificationsNew.class);
            if (notification_id != null)
                intent.putExtra("notification_id", notification_id);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("came_from_notifications", 1);
        intent.putExtra("app_in_bg", !isAppIsInBackground(this));
        intent.putExtra("title", title);
        intent.putExtra("message", message);
        intent.putExtra("type", type);
        intent.putExtra("extra_data", more_info);
        int id = notification_id != null ? notification_id.hashCode() : (int) System.currentTimeMillis();
        PendingIntent pendingIntent = PendingIntent.getActivity(this, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    "Notifications", NotificationManager.IMPORTANCE_DEFAULT));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.bell)
                .setContentTitle(title)
                .setContentText(message)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        notificationManager.notify(id, builder.build());
    }

    /**
     * Removes every notification of the app; screens opened from a notification call this.
     */
    public static void clearNotifications() {
        NotificationManager notificationManager = (NotificationManager) TCY.getmInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
    }

    /**
     * True unless a foreground process runs this app's package.
     */
    public static boolean isAppIsInBackground(Context context) {
        boolean isInBackground = true;
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo processInfo : processes) {
                if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                        && processInfo.pkgList != null) {
                    for (String pkg : processInfo.pkgList) {
                        if (pkg.equals(context.getPackageName())) {
                            isInBackground = false;
                        }
                    }
                }
            }
        }
        return isInBackground;
    }
}
