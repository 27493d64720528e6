/*
 * Keeps the alerts map received last together with a sorted list of its values that the widget's
 * views read.
 */
package com.pelviza.mobile.android.alerts.widget;

import android.app.Activity;

import com.pelviza.mobile.android.alerts.AlertComparator;
import com.pelviza.mobile.android.bean.xml.Notification2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Provides an abstraction for collection of alerts providing a sorted list.
 *
 */
public class AlertsWidgetModel {
	private Map<String, Notification2> alertsById;
	/**
	 * The same list instance is kept for the model's lifetime and refilled on each setAlerts, so
	 * holders of it see updates without fetching it again.
	 */
	private List<Notification2> sortedAlerts = new ArrayList<Notification2>();
	Activity activity;
	
	public AlertsWidgetModel(Activity activity) {
		this.activity = activity;
	}
	public void setAlerts(Map<String, Notification2> alertsById) {
		sortedAlerts.clear();
		sortedAlerts.addAll(alertsById.values());
		AlertComparator comparator = new AlertComparator(activity);
		Collections.sort(sortedAlerts, comparator);
		// The map itself is stored, not a copy; changes to it show in the sorted list only after
		// setAlerts is called again.
		this.alertsById = alertsById;
	}
	public List<Notification2> getSortedAlerts() {
		return sortedAlerts;
	}
	public Map<String, Notification2> getAlertsById() {
		// Null until setAlerts has been called.
		return alertsById;
	}
}
