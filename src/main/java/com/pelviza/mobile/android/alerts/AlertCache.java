package com.pelviza.mobile.android.alerts;

import android.content.Context;
import android.os.AsyncTask;

import com.google.inject.Singleton;
import com.pelviza.mobile.android.KronosMobile;
import com.pelviza.mobile.android.bean.xml.Notification2;
import com.pelviza.mobile.android.bean.xml.Notifications;
import com.pelviza.mobile.android.http.rest.RESTResponse;
import com.pelviza.mobile.android.http.rest.RestRequest3;
import com.pelviza.mobile.android.http.rest.ResponseHandler;
import com.pelviza.mobile.android.http.rest.ResponseHandlerAdapter;
import com.pelviza.mobile.android.logging.AppLog;
import com.pelviza.mobile.android.preferences.AppPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.restlet.data.Method;

@Singleton
public class AlertCache implements AlertCache2
{
    private static String logPrefix = "AlertCache::";

    private Map<String, Notification2> cachedAlerts = Collections.synchronizedMap(new HashMap<String, Notification2>());

    private AtomicBoolean loaded = new AtomicBoolean(false);
    private AtomicBoolean loading = new AtomicBoolean(false);

    private List<AlertCacheListener> listeners = new ArrayList<>();

    /**
     * Get a copy of the alert cache.
     * 
     * @return Map data copy of the alert cache.
     */
    private Map<String, Notification2> copyCache()
    {
        Map<String, Notification2> cache = new HashMap<>();

        synchronized (this)
        {
            for (String id : cachedAlerts.keySet())
            {
                cache.put(id, cachedAlerts.get(id));
            }
        }

        return cache;
    }

    private class WaitForCacheTask extends AsyncTask<Void, Void, Void>
    {
        private AlertsLoadListener callback = null;

        WaitForCacheTask(AlertsLoadListener callback)
        {
            this.callback = callback;
        }

        @Override
        protected Void doInBackground(Void... params)
        {
            long count = 0;

            while (!loaded.get() && count++ < 1200) // 120 seconds
            {
                logWarning("Waiting for cache to load: " + count);

                try
                {
                    Thread.sleep(100);
                }
                catch (InterruptedException e)
                {
                    // We do nothing here.
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result)
        {
            callback.onAlertsLoaded(copyCache());
        }
    }

    /**
     * Clear the internal loaded flag until we request alerts again.
     * 
     * @see com.pelviza.mobile.android.alerts.AlertCache2#clear()
     */
    @Override
    public void clear()
    {
        loaded.set(false);
        loading.set(false);
    }

    /**
     * @see com.pelviza.mobile.android.alerts.AlertCache2#loadAlerts(com.pelviza.mobile.android.alerts.AlertsLoadListener)
     */
    @Override
    public void loadAlerts(AlertsLoadListener callback)
    {
        if (AppPreferences.isOfflineEnabled(KronosMobile.getInstance()))
        {
            // We prevent alert requests during offline mode.
            callback.onAlertsLoaded(copyCache());
            return;
        }

        synchronized (this)
        {
            if (!loaded.get() && !loading.get())
            {
                loading.set(true);
                requestAlerts();
            }
        }

        if (loaded.get())
        {
            logInfo("Cache is loaded.  Passing data back immediately.");

            // We just pass the cache data to the alert center.
            callback.onAlertsLoaded(copyCache());
        }
        else
        {
            logInfo("Cache not loaded.  Will wait for it in background thread.");
            WaitForCacheTask cacheWaiter = new WaitForCacheTask(callback);
            cacheWaiter.execute((Void[]) null);
        }
    }

    /**
     * @see com.pelviza.mobile.android.alerts.AlertCache2#containsAlert(java.lang.String)
     */
    @Override
    public boolean containsAlert(String alertId)
    {
        return cachedAlerts.containsKey(alertId);
    }

    /**
     * @see com.pelviza.mobile.android.alerts.AlertCache2#isInitialized()
     */
    @Override
    public boolean isInitialized()
    {
        return loaded.get();
    }

    /**
     * @see com.pelviza.mobile.android.alerts.AlertCache2#addListener(com.pelviza.mobile.android.alerts.AlertCacheListener)
     */
    @Override
    public void addListener(AlertCacheListener listener)
    {
        if (!listeners.contains(listener))
        {
            listeners.add(listener);
        }
    }

    /**
     * @see com.pelviza.mobile.android.alerts.AlertCache2#removeListener(com.pelviza.mobile.android.alerts.AlertCacheListener)
     */
    @Override
    public void removeListener(AlertCacheListener listener)
    {
        if (listeners.contains(listener))
        {
            listeners.remove(listener);
        }
    }

    /**
     * @see com.pelviza.mobile.android.alerts.AlertCache2#removeAlert(java.lang.String)
     */
    @Override
    public void removeAlert(String alertId)
    {
        synchronized (this)
        {
            Notification2 alert = cachedAlerts.get(alertId);

            if (alert != null)
            {
                cachedAlerts.remove(alertId);
                notifyRemoved(alert);
            }
        }
    }

    /**
     * @see com.pelviza.mobile.android.alerts.AlertCache2#addAlert(Notification2)
     */
    @Override
    public void addAlert(Notification2 alert)
    {
        synchronized (this)
        {
            cachedAlerts.put(alert.uuid, alert);
            notifyAdded(alert);
        }
    }

    /**
     * Log a message with the info logging level.
     * 
     * @param message
     *            which we will be writing to the log.
     */
    private void logInfo(String message)
    {
        AppLog.info("UKGMobile", logPrefix + message);
    }

    /**
     * Log a message with the verbose logging level.
     * 
     * @param message
     *            which we will be writing to the log.
     */
    private void logWarning(String message)
    {
        AppLog.verbose("UKGMobile", logPrefix + message);
    }

    /**
     * Report the details of the given alert to all listeners.
     * 
     * @param alert
     *            containing the data which is to be reported to the cache listeners.
     */
    private void notifyAdded(Notification2 alert)
    {
        for (AlertCacheListener listener : listeners)
        {
            listener.onAlertAdded(alert);
        }
    }

    /**
     * Report the details of the given alert's removal to all listeners.
     * 
     * @param alert
     *            containing the data which is to be reported to the cache listeners.
     */
    private void notifyRemoved(Notification2 alert)
    {
        for (AlertCacheListener listener : listeners)
        {
            listener.onAlertRemoved(alert);
        }
    }

    /**
     * This handler is called when the initial alert load has completed. It updates the internal cache as needed.
     */
    private ResponseHandler loadCallback = new ResponseHandlerAdapter()
    {
        @Override
        public void onSuccessInBackground(int requestCode, RESTResponse response, int statusCode, Context androidContext)
        {
            Notifications alerts = Notifications.parse(androidContext, response.getRepresentation());
            List<Notification2> parsedAlerts = alerts.notifications;

            Map<String, Notification2> newLoad = new HashMap<>();

            for (Notification2 alert : parsedAlerts)
            {
                newLoad.put(alert.uuid, alert);
            }

            synchronized (AlertCache.this)
            {
                cachedAlerts = Collections.synchronizedMap(newLoad);
                loaded.set(true);
                loading.set(false);
            }
        }

        @Override
        public void onErrorInBackground(int requestCode, RESTResponse response, int statusCode, Context androidContext)
        {
            AlertCache.this.logInfo("Failed to load Alert Cache.  HTTP Response code = " + statusCode);
            AlertCache.this.loading.set(false);
        }
    };

    /**
     * Call the alert service asynchronously to load all alerts.
     */
    private void requestAlerts()
    {
        String uri = "/bridge/mobile/alertnotification/rest/{apiversion}/alertnotifications";

        logInfo("Requesting URI: " + uri);

        RestRequest3 request = new RestRequest3(Method.GET, uri, null, null, loadCallback, 0, KronosMobile.getInstance());
        request.execute();
    }
}
