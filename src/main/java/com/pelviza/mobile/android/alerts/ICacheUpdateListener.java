/*
 * Callback for a cache to report each added or removed Notification.
 */
package com.pelviza.mobile.android.alerts;

import com.pelviza.mobile.android.bean.xml.Notification;

public interface ICacheUpdateListener {
	public void itemAdded(Notification data);
	public void itemRemoved(Notification data);
}
