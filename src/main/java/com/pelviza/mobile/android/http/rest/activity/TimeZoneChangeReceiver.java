package com.pelviza.mobile.android.http.rest.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.format.DateFormat;

import com.pelviza.mobile.android.bean.DateTimeFormatHelper;

/**
 * Receives time zone change broadcasts while the application is running and
 * refreshes the date and time format settings.
 */
public class TimeZoneChangeReceiver extends BroadcastReceiver {
    /**
     * Ignores the intent's contents; every time zone broadcast refreshes the format helper from
     * the system's twenty-four hour setting.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        DateTimeFormatHelper.setTwentyFourHour(context, DateFormat.is24HourFormat(context));
    }
}
