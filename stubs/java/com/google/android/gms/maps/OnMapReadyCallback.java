package com.google.android.gms.maps;

/**
 * Stand-in for Google Maps' OnMapReadyCallback (Play services maps).
 */
public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
