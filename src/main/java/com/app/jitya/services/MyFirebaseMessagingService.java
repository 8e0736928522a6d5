/*
 * Turns each received Firebase Cloud Messaging message into a system notification that opens
 * DashboardActivity. The text is the message's notification body when there is one, otherwise the
 * "message" entry of its data map. Each message raises the app's pending-notification count. The
 * static countNotification supplies both the badge number and the notification id, so every
 * message posts a new notification instead of replacing the last one.
 */
package com.app.jitya.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.app.jitya.JithyaNextApp;
import com.app.jitya.R;
import com.app.jitya.activities.DashboardActivity;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";
    private static final String FCM_PARAM = "";
    private LocalBroadcastManager mLocalBroadcastManager;

    /**
     * Shared by all service instances and incremented twice per message: once for the badge number
     * and once for the notification id.
     */
    static int countNotification=0;

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // getNotification() is null for data-only messages; sendNotification then uses the data
        // map's "message" entry. Notification messages that arrive while the app is in the
        // background are shown by the system and do not reach this method.
        sendNotification(remoteMessage.getNotification(),remoteMessage.getData());
        super.onMessageReceived(remoteMessage);
    }


    @Override
    public void onNewToken(String s) {
        // The refreshed token is only passed to the superclass; it is not stored or sent anywhere
        // here.
        super.onNewToken(s);
    }

    /**
     * Create and show a simple notification containing the received FCM message.
     *
     * @param messageBody FCM message body received.
     */
    private void sendNotification(RemoteMessage.Notification messageBody, Map<String,String> messageData) {



        Intent intent;
        intent = new Intent(this, DashboardActivity.class);
        // If DashboardActivity is already in the task, the activities above it are closed instead
        // of stacking a new copy on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        String messageData1 = messageData.get("message");
        // If there is neither a notification body nor a "message" entry, the text is null.
        // FLAG_IMMUTABLE exists only from API 23, which is why the PendingIntent below adds it
        // only from that version.
        String msgBodyOut = messageBody != null ? messageBody.getBody() : messageData1;
        // Each message gets its own request code; FLAG_ONE_SHOT means the PendingIntent can be sent only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, (int) System.currentTimeMillis(), intent,
                PendingIntent.FLAG_ONE_SHOT | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0));

        // Raises the app-wide pending count by one per message, separately from countNotification.
        JithyaNextApp.setPendingNotificationsCount(JithyaNextApp.getPendingNotificationsCount()+1);

        // The same channel id is used for the channel and for both builders, so notifications land
        // in that channel on Android O and later.
        String channelId = getString(R.string.default_notification_channel_id);
        NotificationChannel mChannel = null;
        // Notification channels exist only from API 26; below that mChannel stays null and is only
        // used under the same version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mChannel = new NotificationChannel(
                    channelId, "Jithya", NotificationManager.IMPORTANCE_HIGH);
        }

        NotificationCompat.Builder notificationBuilder = null;

        // The two builders differ only in setColor, because Context.getColor is available only
        // from API 23.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            notificationBuilder = new NotificationCompat.Builder(this, getString(R.string.default_notification_channel_id))
                    .setContentTitle("Jithya")
                    .setContentText(msgBodyOut)
                    .setAutoCancel(true)
                    .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                    .setContentIntent(pendingIntent)
                    .setContentInfo(msgBodyOut)
                    .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher))
                    .setColor(this.getColor(R.color.colorAccent))
                    .setLights(Color.RED, 1000, 300)
                    .setDefaults(Notification.DEFAULT_VIBRATE)
                    .setNumber(++countNotification)
                    .setSmallIcon(R.drawable.ic_notification_bar);
        } else {
            notificationBuilder = new NotificationCompat.Builder(this, getString(R.string.default_notification_channel_id))
                    .setContentTitle("Jithya")
                    .setContentText(msgBodyOut)
                    .setAutoCancel(true)
                    .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                    .setContentIntent(pendingIntent)
                    .setContentInfo(msgBodyOut)
                    .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher))
                    .setLights(Color.RED, 1000, 300)
                    .setDefaults(Notification.DEFAULT_VIBRATE)
                    .setNumber(++countNotification)
                    .setSmallIcon(R.drawable.ic_notification_bar);

        }



        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel that already exists does not reset it, so settings the user
            // changed for it are kept.
            notificationManager.createNotificationChannel(mChannel);
        }

        // With the counter at 0, the first message gets badge number 1 and id 2, and the second
        // gets number 3 and id 4.
        notificationManager.notify(++countNotification, notificationBuilder.build());



    }
}
