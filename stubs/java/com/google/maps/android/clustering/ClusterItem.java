package com.google.maps.android.clustering;

import com.google.android.gms.maps.model.LatLng;

/**
 * Stand-in for android-maps-utils' ClusterItem: something the ClusterManager stand-in places. Title
 * and snippet are optional, as in the library's versions before they were added.
 */
public interface ClusterItem {
    LatLng getPosition();

    default String getTitle() {
        return null;
    }

    default String getSnippet() {
        return null;
    }
}
