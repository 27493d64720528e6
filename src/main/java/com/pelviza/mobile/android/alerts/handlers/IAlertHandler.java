/*
 * Contract for an object that fills an alert's footer from a Notification, holds the alert's UUID
 * and type, and attaches to an activity.
 */
package com.pelviza.mobile.android.alerts.handlers;

import android.app.Activity;
import android.view.ViewGroup;

import com.pelviza.mobile.android.bean.xml.Notification;

public interface IAlertHandler {
	public void updateFooter(Notification temp, ViewGroup footer);
	public void setUUID(String uuid);
	public void setNotificationType(String type);
	public String getNotificationType();
	public void attach(Activity activity, IAlertHandlerWatcher watcher);
	public void detach();
}
