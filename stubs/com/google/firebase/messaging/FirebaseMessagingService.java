/* Stand-in for firebase-messaging. The served firebase-messaging 20.0.1 is not used: it brings firebase-iid 20 (a real FirebaseInstanceId that needs FirebaseApp, and no FirebaseInstanceIdService, so it clashes with that stand-in), play-services-base 17 (a real GoogleApiClient built for AndroidX, clashing with the sign-in stand-in and not callable from this support-library app) and some twenty AndroidX libraries beside the support library. */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * A message is handed in by starting the service with the message's Bundle as the intent's extras,
 * as the real service receives it; onMessageReceived gets it.
 */
public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage message) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Calls onMessageReceived on the main thread, whereas the real service calls it on a
        // background thread.
        if (intent != null && intent.getExtras() != null)
            onMessageReceived(new RemoteMessage(intent.getExtras()));
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
