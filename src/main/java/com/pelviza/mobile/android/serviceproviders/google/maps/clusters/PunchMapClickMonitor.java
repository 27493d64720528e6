package com.pelviza.mobile.android.serviceproviders.google.maps.clusters;

import com.google.maps.android.clustering.Cluster;

/**
 * Something that knows the last clicked cluster and the last clicked cluster item on the punch map.
 *
 */
public interface PunchMapClickMonitor {
	
	/**
	 * These match the methods of the adapters' provider interfaces, so one object can serve both
	 * adapters.
	 */
	public Cluster<PunchClusterItem> lastClickedCluster();
	public PunchClusterItem lastClickedClusterItem();	

}
