package com.pelviza.mobile.android.geotagging;

import com.pelviza.mobile.android.serviceproviders.PunchMapInfo;

import java.util.List;

/**
 * This interface is implemented by the host of our geo position map.
 */
public interface IGeoMapHost {
    
    /**
     * Items the host supplies for the map's punch display.
     */
    List<PunchMapInfo> getPunchSummaryItems();

    boolean shouldDisplayPunches();
    
    boolean shouldFocusOnCurrentLocation();
}
