/*
 * Two ways to show durations: hours and minutes, or decimal hours.
 */
package com.pelviza.mobile.android.timecard;

public enum TimeDisplayMode {

	HOURS_MINUTES, HOURS_DECIMAL;
}
