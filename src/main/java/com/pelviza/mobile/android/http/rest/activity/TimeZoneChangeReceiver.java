package com.pelviza.mobile.android.http.rest.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelviza.mobile.android.bean.DateTimeFormatHelper;

/**
 * Receives time zone change broadcasts while the application is running and
 * refreshes the date and time format settings.
 */
public class TimeZoneChangeReceiver extends BroadcastReceiver {
    /**
     * Ignores the intent's contents; every time zone broadcast switches the format helper to
     * twenty-four hour mode.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        DateTimeFormatHelper.setTwentyFourHour(context, true);
    }
}
