package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Maps' BitmapDescriptor (Play services maps): names the drawable resource a
 * marker is drawn with (0 = the default marker).
 */
public final class BitmapDescriptor {
    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    public int getResourceId() {
        return resourceId;
    }
}
