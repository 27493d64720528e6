package com.pelviza.mobile.android.alarms;

/**
 * Supported alarm types.
 * 
 */
public enum AlarmType {
    /**
     * A geotagging border crossing alarm.
     */
    GEOTAGGING_BORDER_CROSSING
}
