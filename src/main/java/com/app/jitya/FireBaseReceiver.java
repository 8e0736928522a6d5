/*
 * Turns each received broadcast into a notification builder. It increments the app-wide pending
 * count held in JithyaNextApp, reads the "message" extra as the body text, and configures a
 * builder whose tap opens DashboardActivity. The receiving context is kept in a field because
 * sendNotification reads it from there instead of taking it as a parameter.
 */
package com.app.jitya;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;

import androidx.core.app.NotificationCompat;

import com.app.jitya.activities.DashboardActivity;

public class FireBaseReceiver extends BroadcastReceiver {
    Context ctx;
    int countNotification = 0;

    @Override
    public void onReceive(Context con, Intent intent) {
        // This must be set before sendNotification, which builds every intent, string and resource
        // from ctx.
        this.ctx = con;
        sendNotification(intent);
    }

    private void sendNotification(Intent messageBody) {
        Intent intent = new Intent(this.ctx, DashboardActivity.class);
        // An existing DashboardActivity is brought forward and the activities above it are cleared.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // With request code 0 and FLAG_ONE_SHOT, this pending intent can be sent only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this.ctx, 0, intent, PendingIntent.FLAG_ONE_SHOT);
        // Read-then-write on a static counter, so 2 becomes 3. The count lives only in memory.
        JithyaNextApp.setPendingNotificationsCount(JithyaNextApp.getPendingNotificationsCount() + 1);
        String message = messageBody.getExtras().getString("message");
        // The light is opaque red, 1000 ms on and 300 ms off. countNotification belongs to this
        // receiver instance.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this.ctx, this.ctx.getString(R.string.default_notification_channel_id)).setContentTitle("Jithya").setContentText(message).setAutoCancel(true).setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)).setContentIntent(pendingIntent).setContentInfo("Hello").setLargeIcon(BitmapFactory.decodeResource(this.ctx.getResources(), R.mipmap.ic_launcher)).setColor(this.ctx.getColor(R.color.colorAccent)).setLights(Color.RED, 1000, 300).setDefaults(Notification.DEFAULT_VIBRATE).setNumber(++this.countNotification).setSmallIcon(R.drawable.ic_notification_bar);
    }
}
