/*
 * Logs receipt and forwards a DEVICE_REBOOT SessionData event to the KronosMobile singleton's
 * notifyEvent; the intent's action is not checked, so any broadcast this receiver gets is treated
 * as a reboot.
 */
package com.pelviza.mobile.android.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelviza.mobile.android.KronosMobile;
import com.pelviza.mobile.android.SessionData;
import com.pelviza.mobile.android.logging.AppLog;

public class KronosMobileBootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        AppLog.info("UKGMobile", "KronosMobile broadcast receiver BOOT_COMPLETED.");
        KronosMobile kronosMobileInstance = KronosMobile.getInstance();
        kronosMobileInstance.notifyEvent(new SessionData(SessionData.SessionEvent.DEVICE_REBOOT));
    }
}
