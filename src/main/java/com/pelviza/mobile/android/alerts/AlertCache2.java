/*
 * Contract for a cache of alerts keyed by id, with loading reported through a callback, membership
 * checks, adding and removing, clearing and change listeners.
 */
package com.pelviza.mobile.android.alerts;

import com.pelviza.mobile.android.bean.xml.Notification2;

public interface AlertCache2 {
	public void loadAlerts(AlertsLoadListener callback);
	public boolean containsAlert(String id);
	public void addAlert(Notification2 notif);
	public void removeAlert(String id);
	public boolean isInitialized();
	public void clear();
	public void addListener(AlertCacheListener l);
	public void removeListener(AlertCacheListener l);
}
