package com.pelviza.mobile.android.alerts.handlers;

import android.view.ViewGroup;

import com.pelviza.mobile.android.bean.xml.Notification;

/**
 * Handles open-shift-request alerts and adds no footer content. updateFooter still has to report
 * completion, because the watcher flag set in AlertHandler is only flipped by that call.
 */
public class OpenShiftRequestHandler extends AlertHandler {
	
	/**
	 *  No footer content exists for these alerts, so update watcher!
	 *  @param model The notification object containing data from the notification list
	 *  @param footer The empty ViewGroup object (footer) in the alert layout that needs to be populated
	 *  
	 *  NOTE: We need to call the onFooterUpdateComplete() in case there 
	 *  is an error further up the chain that calls this method with a null icon,
	 *  which causes the alert view to not show. The watcher flag that is used to 
	 *  call updateView() also get set from the parent class (AlertHandler) and
	 *  needs to be flipped since no content will be added to the footer.
	 *  Care should be taken if content needs to be added to the footer. This footer should be subtle
	 *  and brief.
	 */
	@Override
	public void updateFooter(Notification model, ViewGroup footer) {
		watcher.onFooterUpdateComplete(); //Call watcher here. We aren't adding content to the footer.
	}
}
