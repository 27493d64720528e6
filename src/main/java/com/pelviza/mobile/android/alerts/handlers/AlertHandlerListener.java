/*
 * Callbacks through which a handler reports progress, errors, redraw needs, readiness and action
 * completion or cancellation to its screen.
 */
package com.pelviza.mobile.android.alerts.handlers;

public interface AlertHandlerListener {

	public abstract void refreshDisplay();

	public abstract void showError(String message);

	public abstract void showProgress();

	public abstract void onActionCompleted();
	
	public abstract void onCancelled();

	public abstract void onAlertReady();
	

}
