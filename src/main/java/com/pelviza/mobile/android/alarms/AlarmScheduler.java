package com.pelviza.mobile.android.alarms;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;

import com.pelviza.mobile.android.geotagging.GeotaggingManager;
import com.pelviza.mobile.android.logging.AppLog;

import java.util.Date;

/**
 * The AlarmScheduler is an abstraction around the Android AlarmManager class.
 * 
 */
public class AlarmScheduler
{
    /**
     * The class tag for logging.
     */
    private static final String TAG = "b";

    /**
     * The current context.
     */
    private Context context = null;

    /**
     * Public constructor.
     * 
     * @param context
     */
    public AlarmScheduler(Context context)
    {
        this.context = context;
    }

    /**
     * Log the given message.
     * 
     * @param message
     */
    private void log(String message)
    {
        AppLog.info("UKGMobile", TAG + "::" + message);
    }

    /**
     * Cancel the given alarm.
     * 
     * @param alarmType
     * @param intent
     */
    public void cancelAlarm(AlarmType alarmType, PendingIntent intent)
    {
        log("Clearing all " + alarmType + "alarms.");

        // Use the AlarmManager
        AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmMgr.cancel(intent);
    }

    /**
     * Sets the alarm on the given alarm manager.
     * 
     * @param alarmMgr
     * @param type
     * @param triggerAtTime
     * @param intent
     */
    protected void setAlarm(AlarmManager alarmMgr, int type, long triggerAtTime, PendingIntent intent)
    {
        alarmMgr.set(type, triggerAtTime, intent);
    }

    /**
     * Set an alarm via the system alarm manager.
     * 
     * @param alarmType
     *            The type of alarm, used for logging purposes
     * @param triggerAtTime
     *            The wall clock time in milliseconds at which the alarm is set to fire
     * @param intent
     *            The pending intent to deliver
     */
    public void scheduleAlarm(AlarmType alarmType, long triggerAtTime, PendingIntent intent)
    {
        AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        Date when = new Date(triggerAtTime);
        String strTime = GeotaggingManager.formatTime(triggerAtTime);
        long elapsedTime = when.getTime() - System.currentTimeMillis();

        log(alarmType + " Alarm set for: " + strTime + ", " + elapsedTime + " ms from now.");

        setAlarm(alarmMgr, AlarmManager.RTC_WAKEUP, triggerAtTime, intent);
    }
}
