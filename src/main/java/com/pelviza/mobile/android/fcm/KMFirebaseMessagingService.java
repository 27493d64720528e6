/*
 * Receives Firebase Cloud Messaging pushes, copies six fields from each message's data payload
 * into a PushNotificationData, and passes it to a PushNotificationHandler. The handler is created
 * on first use. onMessageParsed is an empty hook that a subclass can override to see the parsed
 * data before dispatch. New tokens are only logged.
 */
package com.pelviza.mobile.android.fcm;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.pelviza.mobile.android.logging.AppLog;
import com.pelviza.mobile.android.pushnotifications.PushNotificationData;
import com.pelviza.mobile.android.pushnotifications.PushNotificationHandler;

public class KMFirebaseMessagingService extends FirebaseMessagingService {

    private PushNotificationHandler dispatcher;
    private String tag = getClass().getSimpleName() + "::";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        logMessage("hi:" +  remoteMessage);

        PushNotificationData data = new PushNotificationData();
        // Each value is a plain lookup in the data map, so a key the message lacks becomes null in
        // the data object rather than failing.
        String n_id = getDataValue(remoteMessage, "uuid");
        String n_subject = getDataValue(remoteMessage, "subject");
        String n_count = getDataValue(remoteMessage, "count");
        String n_priority = getDataValue(remoteMessage, "priority");
        String n_dismissal = getDataValue(remoteMessage, "dismissal");
        String n_type = getDataValue(remoteMessage, "type");

        data.setId(n_id); // msg uuid
        data.setSubject(n_subject);  // message subject
        data.setCount(n_count);
        data.setPriority(n_priority);
        data.setDismissal(n_dismissal);
        data.setType(n_type);

        // Runs before handleNotification, so an override sees the same object that is then
        // dispatched.
        onMessageParsed(data);

        getDispatcher().handleNotification(this, data);
    }

    protected String getDataValue(RemoteMessage remoteMessage, String key) {
        return remoteMessage.getData().get(key);
    }

    // default behavior, do nothing.
    protected void onMessageParsed(PushNotificationData data) {}

    /**
     * synchronized so that concurrent callers share one handler, created on the first call.
     */
    protected synchronized PushNotificationHandler getDispatcher() {
        if (dispatcher == null) {
            dispatcher = new PushNotificationHandler(this);
        }
        return dispatcher;
    }

    @Override
    public void onNewToken(String token) {
        // The token is only logged; nothing here stores or forwards it.
        logMessage("Received new FCM token: "+token);
    }

    protected void logMessage(String message){
        AppLog.info("UKGMobile", tag+"::: "+message);
    }

}
