package com.pelviza.mobile.android.broadcastreceiver;

import android.content.Context;
import android.content.Intent;

import com.pelviza.mobile.android.logging.AppLog;

/**
 * This class will receive broadcast intents for GCM push notifications.
 */
public class GCMReceiver extends PushNotificationReceiver {
	
	/**
	 * Constant ACTION string for the registration callback intent.
	 */
	private static final String ACTION_REGISTRATION_CALLBACK_INTENT = "com.google.android.c2dm.intent.REGISTRATION";
	
	/**
	 * Constant ACTION string for the receive callback intent.
	 */
	private static final String ACTION_C2DM_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

	
	/**
	 * Only registration callbacks and incoming messages are handled, and any other action is
	 * ignored.
	 */
	@Override
	protected void onReceiveNotification(Context context, Intent intent) {
		AppLog.info("KronosMobile","************GCM broadcast receiver: Incoming message.");
		
		// What action did we receive from the intent?
		if( intent.getAction().equals(ACTION_REGISTRATION_CALLBACK_INTENT)) {
			// Registration process complete
			AppLog.info("KronosMobile","Device registration complete");
		} else if( intent.getAction().equals(ACTION_C2DM_RECEIVE) ) {
			
			// Get the Intent data
			String uuid = intent.getStringExtra("ID");
			// These extras may each be null. Only T gets a fallback, the string UNKNOWN.
			String subject = intent.getStringExtra("M");
			String countStr = intent.getStringExtra("B");
			String priority = intent.getStringExtra("P");
			String dismissalStr = intent.getStringExtra("D");
			// Only the exact string "1" counts as a dismissal. A null or any other value means
			// false.
			boolean dismissal = "1".equals(dismissalStr);
			String type = intent.getStringExtra("T");
			if (type == null) {
				type = "UNKNOWN";
			}
			
			// Do our logging
			logNotification(uuid,type,subject,countStr,priority,dismissalStr,context);
			
			// Do business logic
			passNotificationToApp(uuid,type,dismissal,context);

			// Post to Android Notification Center
			postToNotificationCenter(context,type,subject,countStr,uuid);
		}	
	}
}
