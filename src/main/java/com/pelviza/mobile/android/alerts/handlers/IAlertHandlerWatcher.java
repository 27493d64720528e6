/*
 * Callbacks through which an alert handler reports actions, failures, footer completion and delete
 * requests.
 */
package com.pelviza.mobile.android.alerts.handlers;

public interface IAlertHandlerWatcher {
	public void preAction();
	public void postAction();
	
	public void onEpicFail(String string);
	public void onEpicFail();
	
	public void onFooterUpdateComplete();
	
	public void deleteAlertRequest();
}
