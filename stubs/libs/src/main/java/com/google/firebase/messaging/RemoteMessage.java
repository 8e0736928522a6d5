// Stand-in for RemoteMessage of Firebase Messaging (com.google.firebase:firebase-messaging): the served
// package cannot start here without a FirebaseApp, google-services config and Google's servers.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * A message read from the extras of the Intent that started the service: the extra "body" is the
 * notification body (no "body": no notification part), every other String extra is a data entry.
 */
public class RemoteMessage {

    private static final String BODY = "body";

    private final Notification notification;
    private final Map<String, String> data = new HashMap<>();

    public RemoteMessage(Bundle extras) {
        String body = null;
        if (extras != null) {
            body = extras.getString(BODY);
            for (String key : extras.keySet()) {
                Object value = extras.get(key);
                if (!BODY.equals(key) && value instanceof String) {
                    data.put(key, (String) value);
                }
            }
        }
        notification = body != null ? new Notification(body) : null;
    }

    /** null for a data-only message. */
    public Notification getNotification() {
        return notification;
    }

    public Map<String, String> getData() {
        return data;
    }

    public static class Notification {

        private final String body;

        Notification(String body) {
            this.body = body;
        }

        public String getBody() {
            return body;
        }
    }
}
