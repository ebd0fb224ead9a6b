/*
 * Posts a daily-gift reminder notification each time this receiver gets a broadcast. onReceive
 * stores the context in a field and then calls showNotification, which depends on that field, so
 * showNotification is only usable after onReceive. Tapping the notification opens MainActivity on
 * top of its declared parent stack.
 */
package ir.ixvavan.www.dowr.GetCoin;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import ir.ixvavan.www.dowr.MainActivity;
import ir.ixvavan.www.dowr.R;

public class FreeCoinAlarm extends BroadcastReceiver {

    Context context;

    public void showNotification() {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "dowr")
                .setSmallIcon(R.drawable.add_icon)
                .setContentTitle("هدیه روزانت آمادست")
                .setContentText("یادت نره شانستو برای 50 سکه امتحان کنی !")
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.add_icon));

        // Auto-cancel removes the notification once it is tapped.
        builder.setAutoCancel(true);

        Intent resultIntent = new Intent(context, MainActivity.class);
        // The back stack built from MainActivity's declared parents makes Back behave as if the
        // user had navigated there inside the app.
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addParentStack(MainActivity.class);
        stackBuilder.addNextIntent(resultIntent);

        // Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent and refreshes its
        // extras each time.
        PendingIntent resultPendingIntent =
                stackBuilder.getPendingIntent(
                        0,
                        PendingIntent.FLAG_UPDATE_CURRENT
                );
        builder.setContentIntent(resultPendingIntent);

        NotificationManager mNotifyMgr =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // From Android 8 a notification shows only in a channel of the app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            mNotifyMgr.createNotificationChannel(new NotificationChannel("dowr", context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        // The fixed id 1 makes a new reminder replace any earlier one rather than stacking up.
        mNotifyMgr.notify(1, builder.build());
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        this.context = context;

        showNotification();
    }
}
