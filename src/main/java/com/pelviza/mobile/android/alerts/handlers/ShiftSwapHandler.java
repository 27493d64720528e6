package com.pelviza.mobile.android.alerts.handlers;

import android.view.ViewGroup;

import com.pelviza.mobile.android.bean.xml.Notification;

/**
 * Handles shift swap alerts. Does not populate footer data.
 */
public class ShiftSwapHandler extends AlertHandler {

	/**
	 *  No footer content exists for these alerts, so update watcher!
	 *  @param model The notification object containing data from the notification list
	 *  @param footer The empty ViewGroup object (footer) in the alert layout that needs to be populated
	 *  NOTE: We need to call the onFooterUpdateComplete() in case there 
	 *  is an error further up the chain that calls this method with a null icon,
	 *  which causes the alert view to not show. The watcher flag that is used to 
	 *  call updateView() also get set from the parent class (AlertHandler) and
	 *  needs to be flipped since no content will be added to the footer.
	 */
	@Override
	public void updateFooter(Notification model, ViewGroup footer) {
		// Neither argument is used. Reporting completion is the whole job here, and dropping it
		// would leave the watcher flag unflipped.
		watcher.onFooterUpdateComplete(); //Call watcher here. We aren't adding content to the footer.
	}
}
