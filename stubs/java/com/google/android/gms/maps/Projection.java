package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

/**
 * Stand-in for Google Maps' Projection (Play services maps): Web Mercator between LatLng and the
 * map view's pixels, for the camera it was taken at (256 px world at zoom 0).
 */
public final class Projection {
    private final CameraPosition camera;
    private final int width;
    private final int height;

    Projection(CameraPosition camera, int width, int height) {
        this.camera = camera;
        this.width = width;
        this.height = height;
    }

    /** x and y in [0, 1) of the whole world. */
    static double[] toWorld(LatLng p) {
        double sin = Math.sin(Math.toRadians(p.latitude));
        sin = Math.max(-0.9999, Math.min(0.9999, sin));
        return new double[] {(p.longitude + 180.0) / 360.0, 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)};
    }

    public Point toScreenLocation(LatLng location) {
        double scale = 256.0 * Math.pow(2, camera.zoom);
        double[] p = toWorld(location);
        double[] c = toWorld(camera.target);
        return new Point((int) Math.round((p[0] - c[0]) * scale + width / 2.0),
                (int) Math.round((p[1] - c[1]) * scale + height / 2.0));
    }
}
