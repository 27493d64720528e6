package com.pelviza.mobile.android.serviceproviders;

import android.app.Fragment;
import android.location.Location;

import java.util.List;

/**
 * An interface for use by service provider factories to create anonymous implementations for service retrieval 
 */
public interface IMapProvider {

    /**
     * Initialize the map
     */
    void initializeMap();
    
    /**
     * @return The layout resource
     */
    int getViewResource();
    
    /**
     * @return The view resource
     */
    int getMapResourceID();
    
    /**
     * @return If map provider dynamically creates the
     * map view.
     */
    boolean dynamciallyCreatesMapView();
    
    /**
     * @return The map object created for the given fragment
     */
    Object createMapObject(Fragment fragment);
    
    /**
     * Update the map with the location
     * 
     * @param loc The location
     */
    void updateMapWithMarker(Location loc);
    
    /**
     * Diplay punch information on the map
     * 
     * @param punches A {@link java.util.List} of objects
     */
    void displayPunchItems(List<PunchMapInfo> punches);
    
    /**
     * Draws a circle on the map 
     * 
     * @param coordinate The current {@link Coordinate}
     * @param radius The circle's radius
     * @param color The color.
     */
    void drawCircle(Coordinate coordinate, double radius, int color);

    /**
     * Focus the map to the location with the given zoom ratio
     * 
     * @param lastKnownLocation The last known location
     * @param zoom The zoom setting
     */
    void focusMapOnLocation(Location lastKnownLocation, float zoom);
    
    /**
     * Set the listener
     * 
     * @param listener The {@link IMapListener} to set
     */
    void setListener(IMapListener listener);
    
    /**
     * Set the host
     * 
     * @param host The {@link IMapHost} to set
     */
    void setHost(IMapHost host);
    
    /**
     * Set the map view
     * 
     * @param view The view
     */
    void setMapView(Object view);
    
    /**
     * Performs a reload of the current map
     */
    void reloadMap();

    /**
     * Determines if this instance is a real provider used for actually retrieving map objects.
     * @return True if this is a real provider, false if this is a null provider.
     */
    boolean isRealProvider();
}
