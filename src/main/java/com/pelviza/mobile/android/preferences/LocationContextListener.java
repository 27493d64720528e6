package com.pelviza.mobile.android.preferences;

/**
 * Single-method callback; implementers refresh the location context icon.
 */
public interface LocationContextListener {

	/**
	 * Updates the location context icon
	 */
	public void updateLocationContextIcon();
	
}
