package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Maps' MarkerOptions (Play services maps): what GoogleMap.addMarker draws.
 */
public final class MarkerOptions {
    private LatLng position;
    private String title;
    private String snippet;
    /**
     * getIcon gives a default-marker descriptor when no icon was set, unlike Play services maps,
     * which returns null.
     */
    private BitmapDescriptor icon = BitmapDescriptorFactory.defaultMarker();

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions snippet(String snippet) {
        this.snippet = snippet;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }
}
