package com.pelviza.mobile.android.serviceproviders.google.maps.clusters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.clustering.Cluster;
import com.pelviza.mobile.android.R;
import com.pelviza.mobile.android.punchmap.PunchMapViewWrapper;
import com.pelviza.mobile.android.serviceproviders.google.maps.util.PunchMapUtils;
import com.readystatesoftware.mapviewballoons.BalloonOverlayView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Wraps a google map marker or info window with additional functionality needed
 * for punches and the way we want to display these results to the employee.
 * 
 */
public class PunchClusterInfoWindowAdapter implements GoogleMap.InfoWindowAdapter, PunchMapViewWrapper.ScrollYProvider {
	
	private Context context;
	private PunchCluserProvider pcp;
	private PunchMapViewWrapper mapWrapper;
	private BalloonOverlayView lastCreatedCustomView;

	/**
	 * constructor
	 * @param pcp provider to give us the last clicked cluster
	 * @param mapWrapper that has the google map visible on display
	 * @param context from which we are working - needed for BalloonOverlayView context
	 */
	public PunchClusterInfoWindowAdapter(PunchCluserProvider pcp, PunchMapViewWrapper mapWrapper, Context context) {
		this.context = context;
		this.pcp = pcp;
		this.mapWrapper = mapWrapper;
	}
	
	/**
	 * Builds one balloon listing every item of the last clicked cluster, oldest punch first.
	 * Returns null when no cluster has been clicked, which makes the map call getInfoContents, and
	 * that also returns null.
	 */
	private BalloonOverlayView createCustomView(Marker marker) {
		BalloonOverlayView bov = null;
		Cluster<PunchClusterItem> lastCluster = pcp.lastClickedCluster();
		if (lastCluster != null) {
			// Copies the items into a list because Collections.sort needs a mutable List, and the
			// cluster only gives a Collection.
			List<PunchClusterItem> clustItemList = new ArrayList<PunchClusterItem>(lastCluster.getItems());
			Collections.sort(clustItemList, new PunchMapUtils.TimeBasedPunchComparator());

			// Build a new snippet with information from all of the cluster items, with time based ordering...
			String snippet = "";
			Iterator<PunchClusterItem> iter = clustItemList.iterator();
			while (iter.hasNext()) {
				PunchClusterItem pmi = iter.next();
				snippet += pmi.getSnippet();
				// The separator goes only between snippets, so three items get two separators and
				// none trails.
				if (iter.hasNext()) {
					snippet += "<br/><img/><br/><br/>";
				}
			}
			
			// The title is left empty so that setHideTitleBarWhenEmpty hides the balloon's title
			// bar. The balloon reads its data back from the marker.
			marker.setTitle("");
			marker.setSnippet(snippet);
			bov = new BalloonOverlayView(context, pcp.getInflater(), 0);
			bov.setData(marker.getTitle(), marker.getSnippet());
			bov.setHideTitleBarWhenEmpty(true);

		} else {
			bov = null;
		}
		
		return bov;
	}

	/**
	 * Remember the last custom BalloonOverlayView created here.
	 * 
	 * @param bov the custom balloon overlay view associated with the last marker clicked.
	 */
	private void setLastCreatedCustomView(BalloonOverlayView bov) {
		lastCreatedCustomView = bov;
	}
	
	@Override
	public View getInfoWindow(Marker marker) {
		if (mapWrapper.isForcedRefresh()) {
			// The info window is being redrawn on request of the map wrapper: clear the flag and
			// hand back the view that was created last.
			mapWrapper.setForcedRefresh(false);	
		} else {
			// The employee clicked a marker: build a new balloon view for the clicked cluster and
			// pass it to the map wrapper, together with the height of the cluster icon so that the
			// info window is placed above the icon.
			setLastCreatedCustomView(createCustomView(marker));
			mapWrapper.setInfoWindow(marker, lastCreatedCustomView, getHeightOfClusterIcon());
		}
		
		// On a forced refresh this returns the view built on an earlier call unchanged. It is null
		// if that earlier build found no cluster.
		return lastCreatedCustomView;
	}
	
	@Override
	public View getInfoContents(Marker marker) {
		return null;
	}

	/**
	 * Gets the current scroll position of the info window view's TEXT view.
	 * @param infoWindowView view to ask about the scroll Y position of.
	 * @return the scroll Y position of the snippet text view contained within that info window.  If we can't find
	 * one, return 0.
	 */
	@Override
	public int getScrollY(View infoWindowView) {
		int returnVal = 0;
		
		// Returns 0 when the view has no snippet text view.
		TextView snippetView = (TextView)infoWindowView.findViewById(R.id.balloon_item_snippet);

		if (snippetView != null) {
			returnVal = snippetView.getScrollY();
		}
		
		return returnVal;
	}
	
	/**
	 * This is a fixed value passed to the map wrapper as the icon height. The icon is not
	 * measured.
	 */
	private int getHeightOfClusterIcon() {
		return 91;
	}

	/**
	 * Thing that is able to provide us with instants of:
	 * 	--Cluster: the last clicked cluster
	 *  --Inflater: the inflater
	 */
	public interface PunchCluserProvider {
		public Cluster<PunchClusterItem> lastClickedCluster();
		public LayoutInflater getInflater();
	}
}
