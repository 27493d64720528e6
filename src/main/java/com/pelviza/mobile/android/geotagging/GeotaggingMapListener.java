/*
 * Callback interface for map events: the map becoming ready, the map closing, and a touch reported
 * as a Coordinate.
 */
package com.pelviza.mobile.android.geotagging;

import com.pelviza.mobile.android.serviceproviders.Coordinate;

public interface GeotaggingMapListener {

    public void onMapReady();

    void onMapClosed();

    public void onTouch(Coordinate coord);
    
}
