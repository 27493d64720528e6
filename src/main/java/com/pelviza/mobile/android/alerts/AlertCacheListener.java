package com.pelviza.mobile.android.alerts;

import com.pelviza.mobile.android.bean.xml.Notification2;

/**
 * Callbacks for single alerts added to or removed from the cache.
 */
public interface AlertCacheListener {
	public void onAlertAdded(Notification2 a);
	public void onAlertRemoved(Notification2 a);
}
