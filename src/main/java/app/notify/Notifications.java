/*
 * Posts status-bar notifications; both convenience methods pass through to showNotification with
 * no tap intent.
 */
package app.notify;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;

import com.pelviza.mobile.android.KronosMobile;
import com.pelviza.mobile.android.R;

public class Notifications {

    /**
     * Incremented after every post, so each notification gets its own id and never replaces an
     * earlier one still showing.
     */
    private static int notificationId = 6021023;

    public static void showNotification(Context context, PendingIntent intent, String ticker, String title, String text) {
        NotificationManager nmgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The builder is tied to the KronosMobile instance; the passed context is only used to
        // fetch the NotificationManager.
        Notification.Builder n = new Notification.Builder(KronosMobile.getInstance())
                .setSmallIcon(R.drawable.ukg_meatball)
                .setTicker(ticker)
                .setContentTitle(title)
                .setWhen(System.currentTimeMillis())
                .setContentText(text)
                .setContentIntent(intent);

        Notification notification = n.build();
        // FLAG_AUTO_CANCEL removes the notification once the user taps it.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        nmgr.notify(notificationId++, notification);
    }

    public static void showSimpleNotification(Context context, String title, String text) {
        // The title doubles as the ticker text.
        showNotification(context, null, title, title, text);
    }

    public static void showNotificationNoIntent(Context context, String ticker, String title, String text) {
        showNotification(context, null, ticker, title, text);
    }
}
