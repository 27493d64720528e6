/*
 * Base receiver for push messages: onReceive lazily creates a PushNotificationHandler and then
 * calls the subclass's onPushReceived, which can turn intent extras into PushNotificationData with
 * parseNotification and use the protected helpers to show, handle or post notifications. Those
 * helpers all delegate to handler, which is set only in onReceive, so they must be called from
 * onPushReceived or later.
 */
package com.pelviza.mobile.android.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelviza.mobile.android.logging.AppLog;
import com.pelviza.mobile.android.pushnotifications.PushNotificationData;
import com.pelviza.mobile.android.pushnotifications.PushNotificationHandler;

public abstract class PushNotificationReceiver extends BroadcastReceiver {
    /**
     * Null until the first onReceive on this instance; after that the same handler serves every
     * later call.
     */
    PushNotificationHandler handler;

    private void logMessage(String message) {
        AppLog.info("UKGMobile", "PushNotificationReciever:" + message);
    }

    /**
     * Missing extras are stored as null, except the type, which falls back to "UNKNOWN".
     */
    protected PushNotificationData parseNotification(Intent intent) {
        PushNotificationData pushData = new PushNotificationData();

        pushData.setId(intent.getStringExtra("ID"));
        pushData.setSubject(intent.getStringExtra("M"));
        pushData.setCount(intent.getStringExtra("B"));
        pushData.setPriority(intent.getStringExtra("P"));
        pushData.setDismissal(intent.getStringExtra("D"));

        String type = intent.getStringExtra("T");
        if (type == null) {
            type = "UNKNOWN";
        }

        pushData.setType(type);

        return pushData;
    }

    protected void showNotification(String method, String subject, boolean resetStatusBarCount, Context c) {
        handler.showAlert(method, subject, resetStatusBarCount, c);
    }

    protected void handleNotification(Context c, PushNotificationData pushData) {
        handler.handleNotification(c, pushData);
    }

    protected void sendNotification(Context c, String id, String iconText, String method, String subject) {
        handler.postNotification(c, id, iconText, method, subject);
    }

    protected abstract void onPushReceived(Context context, Intent intent);

    @Override
    public void onReceive(Context context, Intent intent) {
        // Creates the handler on first use, then hands the intent to the subclass
        synchronized (this) {
            // Holding the lock on this receiver makes creation and the subclass call one step, so
            // overlapping calls cannot build two handlers.
            if (handler == null) {
                handler = new PushNotificationHandler(context);
            }
            onPushReceived(context, intent);
        }
    }
}
