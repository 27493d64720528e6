package com.pelviza.mobile.android.location;

/**
 * The features of Geo 
 *
 */
public enum GeoFeature {
	GEO_SENSING, GEO_FENCING, GEO_TAGGING, PUNCH_WITH_LOCATION, GEO_NAVIGATORS
}
