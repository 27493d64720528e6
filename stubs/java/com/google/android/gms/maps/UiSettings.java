package com.google.android.gms.maps;

/**
 * Stand-in for Google Maps' UiSettings (Play services maps): the map's control switches.
 */
public final class UiSettings {
    private boolean zoomControlsEnabled = true;

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }

    public boolean isZoomControlsEnabled() {
        return zoomControlsEnabled;
    }
}
