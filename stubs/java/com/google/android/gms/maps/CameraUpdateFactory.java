/*
 * Makes camera updates as functions of the current camera and view size; bounds fitting takes the
 * largest zoom, up to 21, that fits both spans. Unlike the Maps SDK, which throws if maps were not
 * initialized first, nothing here checks that.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Stand-in for Google Maps' CameraUpdateFactory (Play services maps). Fitting bounds needs the map
 * view's size and throws IllegalStateException, as the real one does, while the map has no size or
 * the padding leaves no room.
 */
public final class CameraUpdateFactory {
    private static final float MAX_ZOOM = 21f;

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLng(final LatLng target) {
        return new CameraUpdate((current, w, h) -> new CameraPosition(target, current.zoom));
    }

    public static CameraUpdate newLatLngZoom(final LatLng target, final float zoom) {
        return new CameraUpdate((current, w, h) -> new CameraPosition(target, zoom));
    }

    public static CameraUpdate newCameraPosition(final CameraPosition position) {
        return new CameraUpdate((current, w, h) -> position);
    }

    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
        return new CameraUpdate((current, w, h) -> {
            if (w == 0 || h == 0) {
                throw new IllegalStateException("Map size can't be 0. Most likely, layout has not yet occured for the map view.");
            }
            int availW = w - 2 * padding;
            int availH = h - 2 * padding;
            if (availW <= 0 || availH <= 0) {
                throw new IllegalStateException("View size is too small after padding is applied.");
            }
            double[] sw = Projection.toWorld(bounds.southwest);
            double[] ne = Projection.toWorld(bounds.northeast);
            double dx = Math.abs(ne[0] - sw[0]) * 256;
            double dy = Math.abs(sw[1] - ne[1]) * 256;
            double zx = dx == 0 ? MAX_ZOOM : Math.log(availW / dx) / Math.log(2);
            double zy = dy == 0 ? MAX_ZOOM : Math.log(availH / dy) / Math.log(2);
            float zoom = (float) Math.max(0, Math.min(MAX_ZOOM, Math.min(zx, zy)));
            return new CameraPosition(bounds.getCenter(), zoom);
        });
    }
}
