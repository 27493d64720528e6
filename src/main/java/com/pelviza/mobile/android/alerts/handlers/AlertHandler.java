/*
 * Contract for alert handlers: init binds the activity and listener before populateView fills the
 * notification body, and release drops them afterward.
 */
package com.pelviza.mobile.android.alerts.handlers;

import android.app.Activity;
import android.view.ViewGroup;

import com.pelviza.mobile.android.bean.xml.Notification2;

public interface AlertHandler {

	public void init(Activity activity, AlertHandlerListener listener);
	
	public void release();

	public void populateView(Notification2 notification, ViewGroup body);
	
	public void setType(String type);
	
	public void setAlertId(String id);
	
	public String getType();

}
