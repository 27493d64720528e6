package com.pelviza.mobile.android.location;

import android.app.FragmentManager;
import android.location.Location;

public interface IMockLocationDetector {
	/**
	 * @param location
	 * @return true if location was detected with mock provider or emulator device detected
	 */
	boolean isLocationFromMockProvider(Location location);
	
	/**
	 * @return true if one of the previous locations was detected with mock provider or emulator device detected
	 */
	boolean isMockLocationDetected();
	
	/**
	 * @param fragmentManager manager to show the dialog
	 * shows the mock location detected dialog
	 */
	public void showInfoDialog(final FragmentManager fragmentManager);
}
