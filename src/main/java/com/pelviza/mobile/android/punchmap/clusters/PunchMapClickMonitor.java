package com.pelviza.mobile.android.punchmap.clusters;

import com.google.maps.android.clustering.Cluster;

//exposes the last clicked cluster or item to the info window adapters.
public interface PunchMapClickMonitor
{
    /**
     * The last cluster clicked
     */
    Cluster<PunchClusterItem> lastClickedCluster();

    /**
     * The last item clicked
     */
    PunchClusterItem lastClickedClusterItem();
}
