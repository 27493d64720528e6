package com.pelviza.mobile.android.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;

import com.pelviza.mobile.android.KronosMobile;
import com.pelviza.mobile.android.R;

/**
 * Each post takes the next ID in sequence, so a new notification never replaces an earlier one.
 * The counter is static and starts again at 6021023 when the process restarts.
 */
public class NotificationUtils {

	private static int genericMessageID = 6021023;

	
	/**
	 * Clear this notification from the status bar after its sent.
	 * Ticker and ContentTitle are both set to the titleString passed in.
	 */
	public static void postNotification(Context context, String titleString, String msgString) {
		// The title is used as both the ticker and the content title.
		postNotification(context, null, titleString, titleString, msgString);
	}
	
	
	public static void postNotification(Context context, String titleString, String tickerText, String msgString) {
		postNotification(context, null, tickerText, titleString, msgString);
	}
	
	/**
	 * Clear this notification from the status bar after its sent.
	 * Set the specified pendingIntent, ticker, contentTitle, and contentText.
	 */
	public static void postNotification(Context context, PendingIntent pendingIntent, String ticker, String titleString, String msgString) {
		NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification.Builder(KronosMobile.getInstance())
		.setSmallIcon(R.drawable.kronos_meatball)
		.setTicker(ticker)
		.setContentTitle(titleString)
		.setWhen(System.currentTimeMillis())
		.setContentText(msgString)
		.setContentIntent(pendingIntent)
		.build();
		// Removes the notification from the status bar once the user taps it.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		nm.notify(genericMessageID++, notification);		
	}
    
}
