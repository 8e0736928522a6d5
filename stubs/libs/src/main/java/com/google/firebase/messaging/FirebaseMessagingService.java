// Stand-in for FirebaseMessagingService of Firebase Messaging (com.google.firebase:firebase-messaging): the
// served package cannot start here without a FirebaseApp, google-services config and Google's servers.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * A plain Service: each start Intent is one message (see RemoteMessage for its extras), handed to
 * onMessageReceived on the main thread; the service then stops itself.
 */
public class FirebaseMessagingService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            onMessageReceived(new RemoteMessage(intent.getExtras()));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    /** No token is ever issued here; kept for subclasses that override it. */
    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
