/*
 * Chooses the timeout handler from the stored logon settings. It returns a
 * UserInitiatedTimeoutHandler when the settings ask to warn the user of a pending timeout.
 * Otherwise it returns a KeepAliveTimeoutHandler, which is also used when no settings are stored.
 */
package com.pelviza.mobile.android.http.rest.timeout;

import android.content.Context;

import com.pelviza.mobile.android.bean.LogonResponse;
import com.pelviza.mobile.android.preferences.AppPreferences;

public class TimeoutHandlerFactory {

    /**
     * Construct a timeout handler based on current logon settings.
     */
    public synchronized static TimeoutHandler create(Context context) {
        LogonResponse settings = AppPreferences.getLogonSettings(context);
        boolean notifyUser = settings != null ? settings.warnUserOfPendingTimeout : false;
        return notifyUser ? new UserInitiatedTimeoutHandler(context) : new KeepAliveTimeoutHandler(context);
    }

}
