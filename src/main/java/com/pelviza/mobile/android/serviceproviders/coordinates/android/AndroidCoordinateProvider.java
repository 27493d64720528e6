/*
 * Android implementation of the coordinate operations: distance comes from Location.distanceTo,
 * and both conversion methods return their argument unchanged, so coordinates and locations pass
 * through as they are.
 */
package com.pelviza.mobile.android.serviceproviders.coordinates.android;

import android.location.Location;

import com.pelviza.mobile.android.serviceproviders.Coordinate;
import com.pelviza.mobile.android.serviceproviders.coordinates.ICoordinateProvider;

/**
 * Implementation of {@link ICoordinateProvider} for Android.
 */
public class AndroidCoordinateProvider implements ICoordinateProvider {

    /*
     * (non-Javadoc)
     * @see com.pelviza.mobile.android.serviceproviders.coordinates.ICoordinateProvider#getDistance(android.location.Location, android.location.Location)
     */
    @Override
    public float getDistance(Location loc1, Location loc2) {
        // Location.distanceTo gives the approximate distance in meters between the two points on
        // the WGS84 ellipsoid; a null loc1 throws NullPointerException here.
        return loc1.distanceTo(loc2);
    }

    /*
     * (non-Javadoc)
     * @see com.pelviza.mobile.android.serviceproviders.coordinates.ICoordinateProvider#convertLocation(com.pelviza.mobile.android.serviceproviders.Coordinate)
     */
    @Override
    public Coordinate convertLocation(Coordinate coordinate) throws CoordinateConversionException {
        // No-op
        return coordinate;
    }

    /*
     * (non-Javadoc)
     * @see com.pelviza.mobile.android.serviceproviders.coordinates.ICoordinateProvider#getConvertedLocation(android.location.Location)
     */
    @Override
    public Location getConvertedLocation(Location location) {
        // No-op
        return location;
    }
}
