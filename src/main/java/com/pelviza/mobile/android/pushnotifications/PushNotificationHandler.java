/*
 * Turns one push message into three effects, in this order: it logs the fields and bumps a
 * persistent received-message counter, forwards the message to the alerts listener as received or
 * cleared, and posts or cancels a single system notification. handleNotification drives that
 * sequence. showAlert is skipped when demo mode or offline mode is on, but postNotification still
 * runs. Every notification shares one fixed ID, so each new message replaces the one shown and a
 * count of zero removes it. The constructor sets the sender, counter and alerts listener, and each
 * can be replaced through its setter.
 */
package com.pelviza.mobile.android.pushnotifications;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import com.pelviza.mobile.android.KronosMobile;
import com.pelviza.mobile.android.LaunchAlertsCenterActivity;
import com.pelviza.mobile.android.R;
import com.pelviza.mobile.android.alerts.AlertsEventListener;
import com.pelviza.mobile.android.logging.AppLog;
import com.pelviza.mobile.android.preferences.AppPreferences;

public class PushNotificationHandler
{
   /**
    * Fixed ID used for every show and cancel call, so at most one of these notifications is on
    * screen at a time.
    */
   public static final int NOTIFICATION_ID = 8675309;

   /**
    * Receives the received and cleared events from showAlert. It is taken from the application
    * singleton at construction.
    */
   protected AlertsEventListener alertsManager;

   private Context context;
   private NotificationSender sender;
   private PushCounter counter;

   public PushNotificationHandler(Context context)
   {
      this.context = context;
      setAlertsManager(KronosMobile.getInstance().getAlertsManager());
      setCounter(new PushCounter());
      // The default sender builds the notification with the application instance as its context,
      // not with the handler's own context.
      setSender(new NotificationSender()
      {
         @Override
         public void show(NotificationManager notificationManager, PendingIntent intent, String title, String message, int notificationId)
         {
            Notification notification = createBuilder(KronosMobile.getInstance())
                  .setSmallIcon(R.drawable.ukg_meatball)
                  .setTicker(title)
                  .setContentTitle(title)
                  .setWhen(System.currentTimeMillis())
                  .setContentText(message)
                  .setContentIntent(intent)
                  .build();
            // Auto-cancel makes the notification disappear once the user taps it and its content
            // intent fires.
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            notificationManager.notify(notificationId, notification);
         }

         @Override
         public void cancel(NotificationManager notificationManager, int notificationId)
         {
            notificationManager.cancel(notificationId);
         }
      });
   }

   /**
    * From Android O on, a builder needs a channel ID, taken here from a string resource. Older
    * versions use the constructor without a channel.
    */
   private Notification.Builder createBuilder(Context context)
   {
      final Notification.Builder builder;
      if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
         String channelId = context.getResources().getString(R.string.default_notification_channel_id);
         builder = new Notification.Builder(context, channelId);
      } else {
         builder = new Notification.Builder(context);
      }
      return builder;
   }

   private void log(String message)
   {
      AppLog.info("ExampleApp", "PushNotificationHandler:" + message);
   }

   /**
    * Reports whether demo mode is on. Together with isAlertsBlocked it gates only showAlert, not
    * the system notification.
    */
   protected boolean isNotificationsBlocked()
   {
      return AppPreferences.isDemoMode(context);
   }

   /**
    * Reports whether offline mode is enabled.
    */
   protected boolean isAlertsBlocked()
   {
      return AppPreferences.isOfflineEnabled(context);
   }

   /**
    * Logs each field on its own line and then bumps the persistent counter. Every handled message
    * is counted, even when later steps are skipped or throw.
    */
   protected void logNotification(String id, String type, String subject, String count, String priority, String dismissal, Context context)
   {
      log("  notification id:" + id);
      log("  notification type:" + type);
      log("  notification subject:" + subject);
      log("  notification count:" + count);
      log("  notification priority:" + priority);
      log("  notification dismissal:" + dismissal);
      counter.increment();
   }

   public void showAlert(String id, String type, boolean dismissal, Context context)
   {
      boolean isNotificationsBlocked = isNotificationsBlocked();
      boolean isAlertsBlocked = isAlertsBlocked();

      if(!isNotificationsBlocked && !isAlertsBlocked)
      {
         // A dismissal clears the alert with this ID; anything else records the ID as newly
         // received.
         if(dismissal)
         {
            alertsManager.onNotificationCleared(id);
         }
         else
         {
            alertsManager.onNotificationReceived(id);
         }
      }
   }

   public void handleNotification(Context context, PushNotificationData notificationData)
   {
      logNotification(notificationData.getId(), notificationData.getType(), notificationData.getSubject(), notificationData.getCount(),
            notificationData.getPriority(), notificationData.getDismissal(), context);

      showAlert(notificationData.getId(), notificationData.getType(), notificationData.isDismissal(), context);
      postNotification(context, notificationData.getType(), notificationData.getSubject(), notificationData.getCount(), notificationData.getId());
   }

   public void postNotification(Context context, String type, String subject, String count, String id)
   {
      NotificationManager notificationManager = (NotificationManager) context
            .getSystemService(Context.NOTIFICATION_SERVICE);

      // A message without a count stands for itself alone. Non-numeric text throws
      // NumberFormatException out of handleNotification.
      int iCount = (count == null) ? 1 : Integer.parseInt(count);
      // For example, count "0" cancels the notification and returns, so no title or intent is
      // built.
      if(iCount == 0)
      {
         log("  Received a count of zero - will remove Example notification.");
         sender.cancel(notificationManager, NOTIFICATION_ID);
         return;
      }

      // For example, count "3" selects the plural title and formats it with "3". A null count
      // gives iCount 1 and the singular title, formatted with the null count string.
      int resId = (iCount == 1) ? R.string.notification_title_singular : R.string.notification_title_plural;
      String title = context.getString(resId, count);

      Intent launchIntent = new Intent(context, LaunchAlertsCenterActivity.class);
      // Counts as logged on when authenticated, in demo mode or in offline mode.
      boolean hasValidLogonState = AppPreferences.isUserAuthenticated(context) || AppPreferences.isDemoMode(context) || AppPreferences.isOfflineEnabled(context);
      int launchIntentFlags = 0;
      // With a logon state, the alerts screen is brought to the top of its existing task and
      // activities above it are cleared. Without one, the whole task is cleared. NEW_TASK is
      // always added; CLEAR_TASK requires it, and it allows starting from a non-activity context.
      if (hasValidLogonState)
      {
         launchIntentFlags |= Intent.FLAG_ACTIVITY_CLEAR_TOP;
      }
      else
      {
         launchIntentFlags |= Intent.FLAG_ACTIVITY_CLEAR_TASK;
      }
      launchIntentFlags |= Intent.FLAG_ACTIVITY_NEW_TASK;

      launchIntent.setFlags(launchIntentFlags);
      // ONE_SHOT lets the intent fire only once. UPDATE_CURRENT replaces the extras of an existing
      // matching PendingIntent, since request code 0 and the same launch intent are reused each
      // time.
      int pendingIntentFlags = PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT;
      // Android 12 and later require an explicit mutability flag on a PendingIntent, so IMMUTABLE
      // is added there. Both branches then build and show the notification the same way.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
         pendingIntentFlags |= PendingIntent.FLAG_IMMUTABLE;
         PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
                 launchIntent, pendingIntentFlags);

         sender.show(notificationManager, pendingIntent, title, subject, NOTIFICATION_ID);
      } else {
         PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
                 launchIntent, pendingIntentFlags);

         sender.show(notificationManager, pendingIntent, title, subject, NOTIFICATION_ID);
      }
   }

   /**
    * Keeps building and posting the notification apart from the decision logic, so a different
    * implementation can be set through setSender.
    */
   public interface NotificationSender
   {
      void show(NotificationManager notificationManager, PendingIntent intent, String title, String message, int notificationId);

      void cancel(NotificationManager notificationManager, int notificationId);
   }


   protected void setAlertsManager(AlertsEventListener alertsManager)
   {
      this.alertsManager = alertsManager;
   }

   public void setSender(NotificationSender sender)
   {
      this.sender = sender;
   }

   public void setCounter(PushCounter counter)
   {
      this.counter = counter;
   }

   /**
    * Inner, non-static class so it can reach the handler's context and log method. It keeps no
    * state of its own.
    */
   public class PushCounter
   {
      public void increment()
      {
         // The count lives in private SharedPreferences, so it survives restarts and keeps growing
         // over the app's install. For example, a stored 4 is logged and saved as 5.
         SharedPreferences sp = context.getSharedPreferences("GCMDEBUGLOGGING", Context.MODE_PRIVATE);
         int currentCount = sp.getInt("pushNotificationCount", 0);
         currentCount += 1;
         log("  push notifications received since app installation = " + currentCount);
         // commit writes synchronously on the calling thread before returning.
         sp.edit().putInt("pushNotificationCount", currentCount).commit();
      }
   }
}
