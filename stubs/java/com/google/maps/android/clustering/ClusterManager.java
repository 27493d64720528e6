package com.google.maps.android.clustering;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.MarkerManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for android-maps-utils' ClusterManager (the AAR needs Play services maps). Groups items
 * as the library's default distance-based algorithm does: each item not yet taken gathers the
 * untaken items within 100 px (at the camera's zoom, 256 px world at zoom 0) around it. Clustering
 * runs at once on cluster() and when the camera settles at another zoom.
 */
public class ClusterManager<T extends ClusterItem> implements GoogleMap.OnCameraIdleListener, GoogleMap.OnMarkerClickListener {
    private static final double MAX_DISTANCE_PX = 100;

    public interface OnClusterClickListener<T extends ClusterItem> {
        boolean onClusterClick(Cluster<T> cluster);
    }

    public interface OnClusterItemClickListener<T extends ClusterItem> {
        boolean onClusterItemClick(T item);
    }

    private final GoogleMap map;
    private final MarkerManager markerManager;
    private final MarkerManager.Collection markers;
    private final MarkerManager.Collection clusterMarkers;
    private final List<T> items = new ArrayList<T>();
    private DefaultClusterRenderer<T> renderer;
    private float clusteredZoom = -1;

    public ClusterManager(Context context, GoogleMap map) {
        this.map = map;
        this.markerManager = new MarkerManager(map);
        this.markers = markerManager.newCollection();
        this.clusterMarkers = markerManager.newCollection();
        this.renderer = new DefaultClusterRenderer<T>(context, map, this);
    }

    public MarkerManager getMarkerManager() {
        return markerManager;
    }

    public MarkerManager.Collection getMarkerCollection() {
        return markers;
    }

    public MarkerManager.Collection getClusterMarkerCollection() {
        return clusterMarkers;
    }

    /**
     * Neither clears the marker collections nor re-runs cluster(), unlike the library, which does
     * both when the renderer is swapped.
     */
    public void setRenderer(DefaultClusterRenderer<T> renderer) {
        renderer.takeListenersFrom(this.renderer);
        this.renderer = renderer;
    }

    public void setOnClusterClickListener(OnClusterClickListener<T> listener) {
        renderer.setOnClusterClickListener(listener);
    }

    public void setOnClusterItemClickListener(OnClusterItemClickListener<T> listener) {
        renderer.setOnClusterItemClickListener(listener);
    }

    public void addItem(T item) {
        items.add(item);
    }

    public void clearItems() {
        items.clear();
    }

    public void cluster() {
        CameraPosition camera = map.getCameraPosition();
        clusteredZoom = camera.zoom;
        // The fractional zoom is used here; the library floors it first. At zoom 2.5 the span is
        // 100/(256·2^2.5) ≈ 0.069 of the world, against 0.098 there.
        double span = MAX_DISTANCE_PX / (256.0 * Math.pow(2, camera.zoom));
        Set<Cluster<T>> clusters = new HashSet<Cluster<T>>();
        Set<T> taken = new HashSet<T>();
        for (T item : items) {
            if (taken.contains(item)) {
                continue;
            }
            double[] c = world(item.getPosition());
            List<T> members = new ArrayList<T>();
            for (T other : items) {
                double[] o = world(other.getPosition());
                // A taken item stays in its first cluster even when a later centre is nearer; the
                // library moves it to the nearer one.
                if (!taken.contains(other) && Math.abs(o[0] - c[0]) <= span / 2 && Math.abs(o[1] - c[1]) <= span / 2) {
                    members.add(other);
                    taken.add(other);
                }
            }
            clusters.add(new StaticCluster<T>(item.getPosition(), members));
        }
        renderer.onClustersChanged(clusters);
    }

    @Override
    public void onCameraIdle() {
        // Idle cameras are ignored until cluster() has run once, unlike the library, whose first
        // idle clusters.
        if (map.getCameraPosition().zoom != clusteredZoom && clusteredZoom >= 0) {
            cluster();
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        return markerManager.onMarkerClick(marker);
    }

    private static double[] world(LatLng p) {
        double sin = Math.max(-0.9999, Math.min(0.9999, Math.sin(Math.toRadians(p.latitude))));
        return new double[] {(p.longitude + 180.0) / 360.0, 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)};
    }

    private static class StaticCluster<T extends ClusterItem> implements Cluster<T> {
        private final LatLng position;
        private final List<T> members;

        StaticCluster(LatLng position, List<T> members) {
            this.position = position;
            this.members = members;
        }

        @Override
        public LatLng getPosition() {
            return position;
        }

        @Override
        public Collection<T> getItems() {
            return members;
        }

        @Override
        public int getSize() {
            return members.size();
        }
    }
}
