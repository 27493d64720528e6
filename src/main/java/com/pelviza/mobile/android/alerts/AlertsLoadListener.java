/*
 * Callback receiving the loaded alerts as a map from string keys to notifications.
 */
package com.pelviza.mobile.android.alerts;

import com.pelviza.mobile.android.bean.xml.Notification2;

import java.util.Map;

public interface AlertsLoadListener {
	public void onAlertsLoaded(Map<String, Notification2> alerts);
}
