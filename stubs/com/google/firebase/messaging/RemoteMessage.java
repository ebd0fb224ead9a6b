/* Stand-in for firebase-messaging. The served firebase-messaging 20.0.1 is not used: it brings firebase-iid 20 (a real FirebaseInstanceId that needs FirebaseApp, and no FirebaseInstanceIdService, so it clashes with that stand-in), play-services-base 17 (a real GoogleApiClient built for AndroidX, clashing with the sign-in stand-in and not callable from this support-library app) and some twenty AndroidX libraries beside the support library. */
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * Read from a Bundle with the keys the real one uses: "from", "gcm.notification.title" and
 * "gcm.notification.body" (a notification when either is there); every other key not starting
 * with "gcm." or "google." is data.
 */
public class RemoteMessage {
    private final Bundle bundle;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle;
    }

    public String getFrom() {
        return bundle.getString("from");
    }

    public Map<String, String> getData() {
        Map<String, String> data = new HashMap<>();
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            // Unlike the real getData, "collapse_key" and "message_type" are kept here as data.
            if (value instanceof String && !key.equals("from") && !key.startsWith("gcm.") && !key.startsWith("google."))
                data.put(key, (String) value);
        }
        return data;
    }

    public Notification getNotification() {
        if (bundle.getString("gcm.notification.title") == null && bundle.getString("gcm.notification.body") == null)
            return null;
        return new Notification(bundle.getString("gcm.notification.title"), bundle.getString("gcm.notification.body"));
    }

    public static class Notification {
        private final String title;
        private final String body;

        Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }
    }
}
