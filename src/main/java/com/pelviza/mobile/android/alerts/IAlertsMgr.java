package com.pelviza.mobile.android.alerts;

import java.util.Observer;

/**
 * Also an Observer, so it can be registered with a java.util.Observable.
 */
public interface IAlertsMgr extends Observer {
	/*
	 * Used to inform the alert manager about a new alert
	 */
	public void handleNewAlert(String uuid);
	
	
	/*
	 * Used to inform the alert manager that an alert has been dismissed
	 */
	public void handleDismissal(String uuid);
}
