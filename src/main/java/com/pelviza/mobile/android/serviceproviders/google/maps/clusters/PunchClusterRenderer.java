package com.pelviza.mobile.android.serviceproviders.google.maps.clusters;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

/**
 * Renderer that shows ClusterItems with the resource image of their punch type, and renders two or more
 * of those items as a cluster.
 * 
 */
public class PunchClusterRenderer extends DefaultClusterRenderer<PunchClusterItem> {
	
	/**
	 * Two or more items are drawn as one cluster icon. A single item keeps its own punch-type
	 * marker.
	 */
	private static final int MIN_CLUSTER_SIZE = 2;

	/**
	 * Potential-cluster item renderer for the Google Maps API
	 * @param context context of the map
	 * @param map Google object for the map
	 * @param clusterManager what this renderer is servicing
	 */
	public PunchClusterRenderer(Context context, GoogleMap map,
			ClusterManager<PunchClusterItem> clusterManager) {
		super(context, map, clusterManager);
	}

	@Override
	protected boolean shouldRenderAsCluster(Cluster<PunchClusterItem> cluster) {
		boolean ret = false;
        if(cluster.getSize() >= MIN_CLUSTER_SIZE) {
        	ret = true;
        }
        
        return ret;
	}
	
	@Override
    protected void onBeforeClusterItemRendered(PunchClusterItem item, MarkerOptions markerOptions) {
         // Each single item's marker uses the icon resource of its punch type, so getType must not
         // return null.
         markerOptions.icon(BitmapDescriptorFactory.fromResource(item.getType().getIconRes()));
    }
}
