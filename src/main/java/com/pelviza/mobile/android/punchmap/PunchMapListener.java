/*
 * Callback notified when punch map data has been updated.
 */
package com.pelviza.mobile.android.punchmap;

public interface PunchMapListener {
    void onPunchMapUpdated();
}
