/*
 * Location-based features that callers name when deciding whether to prompt for location access.
 */
package com.pelviza.mobile.android.location;

public enum LocationFeature {
	GEO_SENSING, GEO_FENCING, GEO_TAGGING, PUNCH_WITH_LOCATION, GEO_NAVIGATORS
}
