package com.pelviza.mobile.android.serviceproviders;

/**
 * A latitude and longitude in degrees, as handed between the map providers, the coordinate
 * providers and their listeners.
 */
public class Coordinate {

    private final double lat;
    private final double lng;

    public Coordinate(double lat, double lng) {
        this.lat = lat;
        this.lng = lng;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }
}
