/*
 * Query interface for geotagging state: whether monitoring is running, whether the current time is
 * inside a shift, and a list of PunchMapInfo entries.
 */
package com.pelviza.mobile.android.geotagging;

import com.pelviza.mobile.android.serviceproviders.PunchMapInfo;

import java.util.List;

public interface GeotaggingStatus {
    boolean isMonitoring();
    List<PunchMapInfo> getPunchMapInfos();
    boolean isInShift();
    
}
