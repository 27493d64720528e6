/*
 * Holds the current notifications both as the map they arrived in and as a list sorted by
 * AlertsComparator. applyNewList refills the same list object in place, so a reference taken from
 * asList sees the new contents; asMap returns null until the first apply.
 */
package com.pelviza.mobile.android.alerts.widget;

import android.app.Activity;

import com.pelviza.mobile.android.alerts.AlertsComparator;
import com.pelviza.mobile.android.bean.xml.Notification;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class AlertsWidgetNotificationList {
	private List<Notification> notificationList = new ArrayList<Notification>();
	private Map<String, Notification> notificationMap;
	Activity myActivity;

	public AlertsWidgetNotificationList(Activity activity) {
		myActivity = activity;
	}

	public List<Notification> asList() {
		return notificationList;
	}

	public void applyNewList(Map<String, Notification> newNotificationsMap) {
		notificationList.clear();
		notificationList.addAll(newNotificationsMap.values());
		AlertsComparator alertsComparator = new AlertsComparator(myActivity);
		Collections.sort(notificationList, alertsComparator);
		notificationMap = newNotificationsMap;
	}

	public Map<String, Notification> asMap() {
		return notificationMap;
	}
}
