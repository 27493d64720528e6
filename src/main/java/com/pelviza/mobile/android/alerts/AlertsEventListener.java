/*
 * Observer that is also told, by UUID, when a notification arrives or clears.
 */
package com.pelviza.mobile.android.alerts;

import java.util.Observer;

public interface AlertsEventListener extends Observer {
	public void onNotificationReceived(String uuid);
	public void onNotificationCleared(String uuid);
}
