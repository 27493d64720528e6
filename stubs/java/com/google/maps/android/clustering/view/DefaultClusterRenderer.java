/*
 * Unlike the library renderer, which draws on a background thread with animated transitions and
 * bucketed cluster icons, this stub rebuilds every marker synchronously on each onClustersChanged
 * call. It marks a cluster only with its size as the marker title and ignores the context and map
 * arguments.
 */
package com.google.maps.android.clustering.view;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for android-maps-utils' DefaultClusterRenderer: puts one marker per cluster (in the
 * manager's cluster collection) or one per item (in its item collection), lets subclasses shape
 * the markers, and turns marker clicks into the manager's cluster and item click listeners.
 */
public class DefaultClusterRenderer<T extends ClusterItem> {
    private static final int MIN_CLUSTER_SIZE = 4;

    private final ClusterManager<T> clusterManager;
    private final Map<Marker, Cluster<T>> markerClusters = new HashMap<Marker, Cluster<T>>();
    private final Map<Marker, T> markerItems = new HashMap<Marker, T>();
    private ClusterManager.OnClusterClickListener<T> clusterClickListener;
    private ClusterManager.OnClusterItemClickListener<T> itemClickListener;

    public DefaultClusterRenderer(Context context, GoogleMap map, ClusterManager<T> clusterManager) {
        this.clusterManager = clusterManager;
    }

    protected boolean shouldRenderAsCluster(Cluster<T> cluster) {
        return cluster.getSize() >= MIN_CLUSTER_SIZE;
    }

    protected void onBeforeClusterItemRendered(T item, MarkerOptions markerOptions) {
    }

    protected void onBeforeClusterRendered(Cluster<T> cluster, MarkerOptions markerOptions) {
        markerOptions.title(String.valueOf(cluster.getSize()));
    }

    public void setOnClusterClickListener(ClusterManager.OnClusterClickListener<T> listener) {
        clusterClickListener = listener;
    }

    public void setOnClusterItemClickListener(ClusterManager.OnClusterItemClickListener<T> listener) {
        itemClickListener = listener;
    }

    /** Called by ClusterManager.setRenderer so listeners set before the swap stay. */
    public void takeListenersFrom(DefaultClusterRenderer<T> previous) {
        clusterClickListener = previous.clusterClickListener;
        itemClickListener = previous.itemClickListener;
    }

    /** Called by ClusterManager with each new clustering: the old markers go, new ones come. */
    public void onClustersChanged(Set<? extends Cluster<T>> clusters) {
        clusterManager.getMarkerCollection().clear();
        clusterManager.getClusterMarkerCollection().clear();
        markerClusters.clear();
        markerItems.clear();
        clusterManager.getClusterMarkerCollection().setOnMarkerClickListener(
                m -> clusterClickListener != null && clusterClickListener.onClusterClick(markerClusters.get(m)));
        clusterManager.getMarkerCollection().setOnMarkerClickListener(
                m -> itemClickListener != null && itemClickListener.onClusterItemClick(markerItems.get(m)));
        for (Cluster<T> cluster : clusters) {
            if (shouldRenderAsCluster(cluster)) {
                MarkerOptions options = new MarkerOptions().position(cluster.getPosition());
                onBeforeClusterRendered(cluster, options);
                markerClusters.put(clusterManager.getClusterMarkerCollection().addMarker(options), cluster);
            } else {
                for (T item : cluster.getItems()) {
                    MarkerOptions options = new MarkerOptions().position(item.getPosition())
                            .title(item.getTitle()).snippet(item.getSnippet());
                    onBeforeClusterItemRendered(item, options);
                    markerItems.put(clusterManager.getMarkerCollection().addMarker(options), item);
                }
            }
        }
    }
}
