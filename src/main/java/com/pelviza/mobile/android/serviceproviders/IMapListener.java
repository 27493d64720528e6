/*
 * Callbacks for when the map is ready and when it is touched at a coordinate.
 */
package com.pelviza.mobile.android.serviceproviders;

public interface IMapListener {
    void onMapReady();
    void onTouch(Coordinate coordinate);

}
