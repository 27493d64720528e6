package com.pelviza.mobile.android.geotagging;

import com.pelviza.mobile.android.serviceproviders.Coordinate;

/**
 * Callbacks from the map fragment covering touches, attachment and readiness.
 */
public interface IGeoMapListener {    

    void onTouch(Coordinate coord);
    
    /** 
     * This method should be called by the implementing class when 
     * the map fragment has been attached.
     */
    void onFragmentAttached();

    /** 
     * This method should be called by the implementing class when
     * the map has been fully initialized.
     */
    void onMapReady(); 
}
