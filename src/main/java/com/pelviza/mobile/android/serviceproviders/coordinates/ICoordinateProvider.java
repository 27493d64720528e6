package com.pelviza.mobile.android.serviceproviders.coordinates;

import android.location.Location;

import com.pelviza.mobile.android.serviceproviders.Coordinate;

/**
 * Interface that provides ability to perform operations on locations and coordinates.
 */
public interface ICoordinateProvider {
    
    /**
     * @return Distance in meters.
     */
    float getDistance(Location location1, Location location2);

    /**
     * @return Converted coordinate.
     * @throws CoordinateConversionException
     */
    Coordinate convertLocation(Coordinate coordinate) throws CoordinateConversionException;
    
    /**
     * @return Converted location.
     */
    Location getConvertedLocation(Location location);

    /**
     * Declared inside the interface, so it is implicitly public and static and can be created
     * without an enclosing instance. It is a checked exception that callers of convertLocation
     * must handle.
     */
    public class CoordinateConversionException extends Exception {

        public CoordinateConversionException(String errMsg) {
            super(errMsg);
        }
    }
}
