/*
 * Covers the push token upload and the notification built for a push message, each service driven
 * by Robolectric's service controller. A token handed to FCMInstanceIDService is stored in
 * AppPreferences and sent to GameServer. An identical token is not uploaded again.
 * FCMMessagingService only posts a notification when the message has an image. The first test
 * waits for device registration, because uploads are counted against the registered user.
 */
package ir.ixvavan.www.dowr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import dowr.standin.GameServer;
import ir.ixvavan.www.dowr.Notification.FCMInstanceIDService;
import ir.ixvavan.www.dowr.Notification.FCMMessagingService;
import ir.ixvavan.www.dowr.database.AppPreferences;

/** The push token upload and the image notification. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @Before
    public void servers() {
        StandIn.start();
    }

    static void handToken(String token) {
        // The token goes to the service as an intent extra, and startCommand runs one start of the
        // service.
        Robolectric.buildService(FCMInstanceIDService.class, new Intent().putExtra("token", token)).create().startCommand(0, 1);
    }

    @Test
    public void aTokenIsSentUntilTheServerTookIt() {
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(StandIn.waitFor(() -> AppPreferences.getInstance().isDeviceRegistered()));
        GameServer.User user = GameServer.user(AppPreferences.getInstance().getUserId());
        // Registration may already have uploaded a token, so later counts are measured from this
        // value.
        int uploads = user.gcmTokenUploads;

        handToken("token-1");
        assertTrue(StandIn.waitFor(() -> AppPreferences.getInstance().getGcmToken().equals("token-1")));
        assertEquals("token-1", user.gcmToken);
        assertEquals(uploads + 1, user.gcmTokenUploads);

        // Handing "token-1" a second time adds no upload. Only "token-2" does, which makes the
        // total two above the baseline.
        handToken("token-1");
        handToken("token-2");
        assertTrue(StandIn.waitFor(() -> AppPreferences.getInstance().getGcmToken().equals("token-2")));
        assertEquals("token-2", user.gcmToken);
        assertEquals(uploads + 2, user.gcmTokenUploads);
    }

    static void receive(String title, String image) {
        // The extras mirror the keys of an FCM notification message: sender, title, body and a
        // type field.
        Intent message = new Intent().putExtra("from", "dowr").putExtra("gcm.notification.title", title)
                .putExtra("gcm.notification.body", "سکه رایگان بگیرید").putExtra("type", "coin");
        if (image != null)
            message.putExtra("image", image);
        Robolectric.buildService(FCMMessagingService.class, message).create().startCommand(0, 1);
    }

    @Test
    public void onlyAMessageWithAnImageIsShown() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        ShadowNotificationManager notifications = shadowOf(manager);
        // The image names a drawable of the app, so it can be loaded without the network and
        // becomes the large icon.
        receive("جایزه", "drawable:notif_small_icon");
        assertTrue(StandIn.waitFor(() -> notifications.size() > 0));
        Notification shown = notifications.getAllNotifications().get(0);
        assertEquals("جایزه", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("سکه رایگان بگیرید", shown.extras.getString(Notification.EXTRA_TEXT));
        assertTrue(shown.getLargeIcon() != null);
        // From Android 8 (API 26) a notification outside a channel of the app is dropped.
        assertTrue(shown.getChannelId() != null && manager.getNotificationChannel(shown.getChannelId()) != null);
        // Tapping the notification opens MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());

        // Clearing all notifications makes the count of 0 below apply only to the message without
        // an image.
        manager.cancelAll();
        receive("بدون تصویر", null);
        // dropped at once: there is no image to load
        assertEquals(0, notifications.size());
    }
}
