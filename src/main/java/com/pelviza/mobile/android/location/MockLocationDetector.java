/*
 * Contract for spotting mock location fixes, reporting whether one was seen, and showing a dialog
 * about it.
 */
package com.pelviza.mobile.android.location;

import android.app.FragmentManager;
import android.location.Location;

public interface MockLocationDetector {

	boolean isMockLocation(Location location);

	void showDialog(FragmentManager fm);

	boolean isMockLocationDetected();

}
