/*
 * Contract for checking whether location-based features are enabled and permitted, recording the
 * user's location choice, and deciding whether to prompt.
 */
package com.pelviza.mobile.android.location;

public interface ILocationMgr {
	
	boolean isPunchWithLocationEnabled();
	boolean isLocationAllowed();
	boolean isLocationAllowedSet();
	
	void setLocationAllowed(boolean isLocationAllowed);
	
	boolean shouldPrompt(GeoFeature... features);

}
