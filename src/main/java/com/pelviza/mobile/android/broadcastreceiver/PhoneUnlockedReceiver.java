/*
 * For any broadcast it receives, builds a PHONE_UNLOCK SessionData event and passes it to the
 * KronosMobile singleton's notifyEvent without looking at the intent.
 */
package com.pelviza.mobile.android.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelviza.mobile.android.KronosMobile;
import com.pelviza.mobile.android.SessionData;

public class PhoneUnlockedReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        SessionData sd = new SessionData(SessionData.SessionEvent.PHONE_UNLOCK);
        KronosMobile.getInstance().notifyEvent(sd);
    }
}
