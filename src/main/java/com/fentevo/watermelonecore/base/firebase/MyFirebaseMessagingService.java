/*
 * Turns each incoming Firebase data message into a system notification that opens the splash
 * screen when tapped. onMessageReceived pulls a title and body from the data payload and hands
 * them to sendNotification. sendNotification builds a launch intent, wraps it in a one-shot
 * PendingIntent and posts the notification. On Android O and above it first registers a
 * high-importance channel through the lazily cached manager from getManager; older versions use
 * NotificationCompat with an expandable big-text style instead. The notification id is fixed per
 * service instance and serves as both the notify id and the PendingIntent request code.
 */
package com.fentevo.watermelonecore.base.firebase;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.fentevo.watermelonecore.R;
import com.fentevo.watermelonecore.base.SharedPrefsManager.SharedPreferenceManager;
import com.fentevo.watermelonecore.base.activities.SplashScreenActivity;

import java.util.Date;
import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    private static final String TAG = "MyFirebaseMsgService";
    /**
     * The channel is registered under this id on Android O and above; changing the id creates a
     * second channel rather than updating this one.
     */
    public static final String CHANNEL_ONE_ID = "com.fentevo.watermelonecore.ONE";
    public static final String CHANNEL_ONE_NAME = "Channel One";
    private NotificationManager notifManager;
    /**
     * Seconds since the epoch, reduced modulo Integer.MAX_VALUE to fit an int: 5,000,000,000,000
     * ms gives 5,000,000,000 s, and 5,000,000,000 mod 2,147,483,647 is 705,032,706. It is computed
     * once per instance, so later notifications from the same instance reuse it and replace the
     * earlier one.
     */
    int notificationId = (int) ((new Date().getTime()) / 1000 % Integer.MAX_VALUE);

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        if (remoteMessage == null)
            return;

        // Any exception while reading the payload or posting is printed and dropped, so a bad
        // message does not crash the service.
        try {
            Map<String,String> messageData = remoteMessage.getData();
            // A missing key yields null, which is passed on unchanged as the title or body.
            sendNotification(messageData.get("initiatetitle"),messageData.get("initiatebody"),messageData.get("initiateActivity"));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void sendNotification(String title, String body,String moduleName) {
        SharedPreferenceManager sharedPreferenceManager = new SharedPreferenceManager(getApplicationContext());
        if (sharedPreferenceManager.getSharedPreferenceExistence()) {
        }

        Intent intent = null;

        // The splash screen is always opened, whatever module the message names
        intent = new Intent(this, SplashScreenActivity.class);

        // A unique action makes each Intent differ under filterEquals, so getActivity builds a new
        // PendingIntent even though the request code repeats.
        intent.setAction(Long.toString(System.currentTimeMillis()));
        // Together these flags start the splash screen in a fresh task, clearing activities
        // already in it; CLEAR_TASK only takes effect alongside NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // FLAG_ONE_SHOT lets the PendingIntent be sent once, so only the first tap launches the
        // splash screen.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, notificationId, intent, PendingIntent.FLAG_ONE_SHOT);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ONE_ID,
                    CHANNEL_ONE_NAME, NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.setShowBadge(true);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            // Recreating an existing channel does not reset its importance, lights or lockscreen
            // visibility, so these settings only apply when the channel is first created.
            getManager().createNotificationChannel(notificationChannel);
            Notification.Builder builder = new Notification.Builder(getApplicationContext(), CHANNEL_ONE_ID)
                    .setSmallIcon(R.drawable.ic_notification)
                    .setAutoCancel(true)
                    .setWhen(System.currentTimeMillis())
                    .setSound(defaultSoundUri)
                    .setContentTitle(title)
                    .setTicker(title)
                    .setContentText(body)
                    .setContentIntent(pendingIntent)
                    .setOngoing(false);

            NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            if (mNotificationManager != null) {
                mNotificationManager.notify(notificationId, builder.build());
            }
        } else {
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.drawable.ic_notification)
                    .setAutoCancel(true)
                    .setWhen(System.currentTimeMillis())
                    .setSound(defaultSoundUri)
                    .setContentTitle(title)
                    .setTicker(title)
                    .setContentText(body)
                    .setContentIntent(pendingIntent)
                    .setOngoing(false);

            // Big-text style lets a long body expand beyond one line; only this pre-O branch
            // applies it.
            NotificationCompat.BigTextStyle bigText = new NotificationCompat.BigTextStyle();
            bigText.setBigContentTitle(title);
            bigText.bigText(body);
            notificationBuilder.setStyle(bigText);

            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                notificationManager.notify(notificationId, notificationBuilder.build());
            }
        }
    }

    /**
     * Looks up the manager once and caches it in notifManager; only channel creation uses this
     * cache, while posting fetches the service directly.
     */
    private NotificationManager getManager() {
        if (notifManager == null) {
            notifManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return notifManager;
    }
}
