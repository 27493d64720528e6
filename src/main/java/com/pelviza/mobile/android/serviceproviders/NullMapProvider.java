package com.pelviza.mobile.android.serviceproviders;

import android.app.Fragment;
import android.location.Location;

import java.util.List;

/**
 * Null implementation of {@link IMapProvider}.
 */
public class NullMapProvider implements IMapProvider {

    // No-op implementation
    /* (non-Javadoc)
     * @see com.pelviza.mobile.android.serviceproviders.IMapProvider#initializeMap()
     */
    @Override
    public void initializeMap() {   
    }

    // No-op implementation
    /* (non-Javadoc)
     * @see com.pelviza.mobile.android.serviceproviders.IMapProvider#updateMapWithMarker(android.location.Location)
     */
    @Override
    public void updateMapWithMarker(Location loc) {
    }

    // No-op implementation
    /* (non-Javadoc)
     * @see com.pelviza.mobile.android.serviceproviders.IMapProvider#focusMapOnLocation(android.location.Location, float)
     */
    @Override
    public void focusMapOnLocation(Location lastKnownLocation, float zoom) {
    }

    // No-op implementation
    /* (non-Javadoc)
     * @see com.pelviza.mobile.android.serviceproviders.IMapProvider#setListener(com.pelviza.mobile.android.serviceproviders.IMapListener)
     */
    @Override
    public void setListener(IMapListener listener) {        
    }

    // No-op implementation
    /* (non-Javadoc)
     * @see com.pelviza.mobile.android.serviceproviders.IMapProvider#getViewResource()
     */
    @Override
    public int getViewResource() {
        // 0 is not a valid Android resource id. Callers should check isRealProvider before
        // inflating a layout from this value.
        return 0;
    }

    // No-op implementation
    /* (non-Javadoc)
     * @see com.pelviza.mobile.android.serviceproviders.IMapProvider#getMapResourceID()
     */
    @Override
    public int getMapResourceID() {
        // Also 0, so there is no map view id to look up.
        return 0;
    }

    // No-op implementation
    /* (non-Javadoc)
     * @see com.pelviza.mobile.android.serviceproviders.IMapProvider#displayPunchItems(java.util.List)
     */
    @Override
    public void displayPunchItems(List<PunchMapInfo> items) {
        
    }

    // No-op implementation
    /* (non-Javadoc)
     * @see com.pelviza.mobile.android.serviceproviders.IMapProvider#drawCircle(com.pelviza.mobile.android.serviceproviders.Coordinate, double, int)
     */
    @Override
    public void drawCircle(Coordinate coordinate, double radius, int color) {
        
    }

    // No-op implementation
    /* (non-Javadoc)
     * @see com.pelviza.mobile.android.serviceproviders.IMapProvider#setHost(com.pelviza.mobile.android.serviceproviders.IMapHost)
     */
    @Override
    public void setHost(IMapHost host) {
        // No-op
    }

    /* (non-Javadoc)
     * @see com.pelviza.mobile.android.serviceproviders.IMapProvider#createMapObject(android.app.Fragment)
     */
    @Override
    public Object createMapObject(Fragment f) {
       // No map object exists for this provider, so callers always get null.
       return null;
    }

    // No-op implementation
    /* (non-Javadoc)
     * @see com.pelviza.mobile.android.serviceproviders.IMapProvider#setMapView(java.lang.Object)
     */
    @Override
    public void setMapView(Object view) {
        // No-op
    }

    /* (non-Javadoc)
     * @see com.pelviza.mobile.android.serviceproviders.IMapProvider#dynamciallyCreatesMapView()
     */
    @Override
    public boolean dynamciallyCreatesMapView() {
        // Reports that no map view is created dynamically.
        return false;
    }

    /* (non-Javadoc)
     * @see com.pelviza.mobile.android.serviceproviders.IMapProvider#reloadMap()
     */
    @Override
    public void reloadMap() {
        
    }

    /**
     * Lets callers tell this provider apart from a working map. MapProviderFactory replaces it on
     * a later getProvider call when the maps library is found.
     */
    @Override
    public boolean isRealProvider() {
        return false;
    }
}
