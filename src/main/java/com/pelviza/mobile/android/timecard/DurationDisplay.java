/*
 * Lists the two formats in which a duration can be shown.
 */
package com.pelviza.mobile.android.timecard;

public enum DurationDisplay {
    HOURS_MINUTES,
    HOURS_DECIMAL
}
