/*
 * Draws punches on a Google Map through the clustering library, giving each single punch a marker
 * icon chosen by its punch type and drawing any group of two or more punches as a cluster.
 */
package com.pelviza.mobile.android.punchmap.clusters;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

public class PunchClusterRenderer extends DefaultClusterRenderer<PunchClusterItem>
{
    /**
     * For example, two punches grouped together show as one cluster, while a group of one is drawn
     * as its own pin.
     */
    private static final int MIN_CLUSTER_SIZE = 2;

    public PunchClusterRenderer(Context context, GoogleMap map, ClusterManager<PunchClusterItem> clusterManager)
    {
        super(context, map, clusterManager);
    }

    @Override
    protected void onBeforeClusterItemRendered(PunchClusterItem punch, MarkerOptions markerOptions)
    {
        // The icon resource comes from the punch type, so different kinds of punch are told apart
        // on the map.
        markerOptions.icon(BitmapDescriptorFactory.fromResource(punch.getType().getIconRes()));
    }

    @Override
    protected boolean shouldRenderAsCluster(Cluster<PunchClusterItem> cluster)
    {
        // Render as a cluster once it holds at least two items.
        return cluster.getSize() >= MIN_CLUSTER_SIZE;
    }
}
