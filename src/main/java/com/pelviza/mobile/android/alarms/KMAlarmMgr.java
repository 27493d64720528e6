/*
 * Schedules and cancels one-shot alarms through the system AlarmManager and logs each request.
 * setAlarm always uses the RTC_WAKEUP clock and passes the actual scheduling to the overridable
 * doSetAlarm. clearAlarm cancels the alarms that match the given PendingIntent. The AlarmType
 * argument only labels the log lines.
 */
package com.pelviza.mobile.android.alarms;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;

import com.pelviza.mobile.android.geotagging.GeoTaggingMgr;
import com.pelviza.mobile.android.logging.AppLog;

import java.util.Date;

public class KMAlarmMgr
{
        private Context context;
        private static final String CLASS_NAME = "KMAlarmMgr";
        
        public KMAlarmMgr( Context context )
        {
                this.context = context;
        }

        public void setAlarm( AlarmType alarmType, long timeInMillis, PendingIntent pendingIntent )
        {
                AlarmManager alarmManager = (AlarmManager) context.getSystemService( Context.ALARM_SERVICE );
                Date d = new Date( timeInMillis );
                String dateStr = GeoTaggingMgr.toDateStr( timeInMillis );
                // Negative when the requested time has already passed; a target one minute ago
                // logs -60000 ms from now, and AlarmManager fires such an alarm right away.
                long msFromNow = d.getTime() - System.currentTimeMillis();
                log( alarmType + " Alarm set for: " + dateStr + ", " + msFromNow + " ms from now." );
                // RTC_WAKEUP reads timeInMillis as wall-clock epoch milliseconds and wakes the
                // device when the alarm fires.
                doSetAlarm( alarmManager, AlarmManager.RTC_WAKEUP, timeInMillis, pendingIntent );
        }

        public void clearAlarm( AlarmType alarmType, PendingIntent pendingIntent )
        {
                log( "Clearing all " + alarmType + "alarms." );
                AlarmManager alarmManager = (AlarmManager) context.getSystemService( Context.ALARM_SERVICE );
                // cancel matches alarms by an equivalent PendingIntent, so the caller must rebuild
                // the same intent that was used when the alarm was set.
                alarmManager.cancel( pendingIntent );
        }
        
        /**
         * Protected so a subclass can change the scheduling call while setAlarm keeps building the
         * log text.
         */
        protected void doSetAlarm( AlarmManager alarmManager, int alarmType, long timeInMillis, PendingIntent pendingIntent )
        {
                alarmManager.set( alarmType, timeInMillis, pendingIntent );
        }

        private void log( String message )
        {
                AppLog.info( "KronosMobile", CLASS_NAME + "::" + message );
        }
}
