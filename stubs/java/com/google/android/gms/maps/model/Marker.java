/*
 * Holds a marker's options and passes removal and info-window calls to the map; unlike the real
 * Marker its icon is fixed at creation, since there is no setIcon.
 */
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

/**
 * Stand-in for Google Maps' Marker (Play services maps): a marker on a GoogleMap stand-in. Showing
 * its info window asks the map's InfoWindowAdapter for the view, as the real map does.
 */
public final class Marker {
    private final GoogleMap map;
    private LatLng position;
    private String title;
    private String snippet;
    private final BitmapDescriptor icon;
    private boolean removed;

    public Marker(GoogleMap map, MarkerOptions options) {
        this.map = map;
        this.position = options.getPosition();
        this.title = options.getTitle();
        this.snippet = options.getSnippet();
        this.icon = options.getIcon();
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSnippet() {
        return snippet;
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void remove() {
        if (!removed) {
            removed = true;
            map.removeMarker(this);
        }
    }

    public void showInfoWindow() {
        if (!removed) {
            map.showInfoWindow(this);
        }
    }

    public void hideInfoWindow() {
        map.hideInfoWindow(this);
    }

    public boolean isInfoWindowShown() {
        return map.getInfoWindowMarker() == this;
    }
}
