/*
 * Opens the alert center screen only after the alert cache has data. The constructor injects the
 * cache. requestAlerts then asks the cache to load and passes this object as the listener. The
 * cache answers through onAlertsLoaded, either at once when it is already loaded or offline, or
 * after its background wait ends. That callback starts AlertCenterActivity for a result.
 */
package com.pelviza.mobile.android.alerts;

import android.app.Activity;
import android.content.Intent;

import com.google.inject.Inject;
import com.pelviza.mobile.android.AlertCenterActivity;
import com.pelviza.mobile.android.R;
import com.pelviza.mobile.android.bean.xml.Notification2;
import com.pelviza.mobile.android.http.rest.RestRequest2;
import com.pelviza.mobile.android.logging.AppLog;

import java.util.Map;

import roboguice.RoboGuice;

public class AlertCenterLauncher implements AlertsLoadListener
{
    /**
     * Filled by RoboGuice in the constructor, so it stays null until injectMembers has run.
     */
    @Inject
    AlertCache2 alertCache;

    private Activity activity;
    private int requestCode = 0;

    public AlertCenterLauncher(Activity activity, int requestCode)
    {
        this.activity = activity;
        this.requestCode = requestCode;
        // Injection must come after the fields are set and before requestAlerts is called, because
        // requestAlerts dereferences alertCache.
        RoboGuice.getInjector(activity).injectMembers(this);
    }

    /**
     * Log the given message.
     * 
     * @param message
     *            the message.
     */
    private void log(String message)
    {
        AppLog.info("UKGMobile", "AlertsCenterLauncher:" + message);
    }

    /**
     * @param alerts
     *            the list of alerts.
     * 
     * @see com.pelviza.mobile.android.alerts.AlertsLoadListener#onAlertsLoaded(java.util.Map)
     */
    @Override
    public void onAlertsLoaded(Map<String, Notification2> alerts)
    {
        // The alert map passed in is not forwarded. The launched activity gets only the request
        // code, and the result comes back to the calling activity under that code.
        log("Received dataReady callback.  Will now send intent to launch Alert Center.");
        Intent intent = new Intent(activity, AlertCenterActivity.class);
        activity.startActivityForResult(intent, requestCode);
        activity.overridePendingTransition(R.anim.activity_slide_in_from_right, R.anim.activity_slide_out_to_left);
    }

    public RestRequest2 requestAlerts()
    {
        log("Requesting data from the alert cache.");
        // Passes this launcher as the listener, so the screen opens whenever the cache reports
        // data, which may be before this call returns.
        alertCache.loadAlerts(this);
        return null;
    }
}
