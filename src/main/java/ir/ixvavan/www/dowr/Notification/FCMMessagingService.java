/*
 * Turns incoming Firebase messages into system notifications that carry a picture as the large
 * icon. onMessageReceived logs the message and, when it has both a notification payload and an
 * "image" data entry, passes title, body and image address to showImageNotification. That method
 * maps "drawable:" names to app resources, loads the picture with Universal Image Loader and, once
 * the bitmap arrives, builds and posts the notification on the "dowr" channel.
 */
package ir.ixvavan.www.dowr.Notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import ir.ixvavan.www.dowr.MainActivity;
import ir.ixvavan.www.dowr.R;

public class FCMMessagingService extends FirebaseMessagingService {

    private void showImageNotification(final String title, final String body, final String imageUrl) {
        Context context = getApplicationContext();
        // A null address returns at once, and no notification is shown.
        if (imageUrl == null) return;
        String img = imageUrl;
        // "drawable:name" refers to a drawable resource of the app
        if (imageUrl.contains("drawable:")) {
            int drawableId = context.getResources().getIdentifier(imageUrl.split("drawable:")[1], "drawable", context.getPackageName());
            img = "drawable://" + drawableId;
        }
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext()).build();
        // The loader is given a fresh default configuration on every call, before it loads.
        ImageLoader.getInstance().init(config);
        // Loading is asynchronous and the notification is built only in onLoadingComplete, so a
        // failed or cancelled load posts nothing.
        ImageLoader.getInstance().loadImage(img, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {

            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // The builder keeps only the last content intent set, so openAppIntent below
                // replaces this one when the notification is tapped.
                PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent,
                        PendingIntent.FLAG_ONE_SHOT);
                Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

                NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(FCMMessagingService.this.getApplicationContext(), "dowr")
                        .setSmallIcon(R.drawable.notif_small_icon)
                        .setLargeIcon(bitmap)
                        .setContentText(body)
                        .setAutoCancel(true)
                        .setContentTitle(title)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(body))
                        .setContentIntent(pendingIntent);
                notificationBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));


                // Android reads the values as alternating off and on times in milliseconds: wait 1
                // s, vibrate 1 s, wait 1 s, vibrate 1 s, wait 1 s.
                long[] pattern = {1000, 1000, 1000, 1000, 1000};
                notificationBuilder.setVibrate(pattern);

                // This intent opens MainActivity without the clear-top flag and is the one the
                // notification ends up using.
                PendingIntent openAppIntent = PendingIntent.getActivity(getApplicationContext(), 0, new Intent(getApplicationContext(), MainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
                notificationBuilder.setContentIntent(openAppIntent);

                NotificationManager notificationManager =
                        (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                // From Android 8 a notification shows only in a channel of the app.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                    notificationManager.createNotificationChannel(new NotificationChannel("dowr", getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));

                // With the fixed id 0, each new image notification replaces the one shown before
                // instead of stacking.
                notificationManager.notify(0, notificationBuilder.build());
            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingCancelled(String s, View view) {

            }
        });
    }

    /**
     * Called when a message is received. Shows a notification when the message has a
     * notification payload and an "image" entry in its data.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d("FCM", "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d("FCM", "Message data payload: " + remoteMessage.getData());
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            // A message reaches showImageNotification only if it has a notification payload, a
            // non-empty data map and an "image" entry. Any other message is only logged.
            if (remoteMessage.getData().size() > 0) {
                if (remoteMessage.getData().get("image") == null) return;
                Log.d("FCM", "Message Notification Body: " + remoteMessage.getNotification().getBody());
                showImageNotification(remoteMessage.getNotification().getTitle(), remoteMessage.getNotification().getBody(), remoteMessage.getData().get("image"));
            }
        }
    }

}
