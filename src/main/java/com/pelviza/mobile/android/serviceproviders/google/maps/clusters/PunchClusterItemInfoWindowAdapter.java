package com.pelviza.mobile.android.serviceproviders.google.maps.clusters;

import android.app.Fragment;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.readystatesoftware.mapviewballoons.BalloonOverlayView;

/**
 * This is like the implementation for a cluster of items, but this is for just 
 * one item: it shows the snippet of the last clicked cluster item in a balloon view.
 *
 */
public class PunchClusterItemInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {
	
	Context context;
	private Fragment frag;
	private PunchClusterItemProvider pci;	

	/**
	 * constructor
	 * @param pci provider to give us the last clicked cluster item
	 */
	public PunchClusterItemInfoWindowAdapter(PunchClusterItemProvider pci, Context context) {
		this.context = context;
		this.pci = pci;	
	}

	/**
	 * Builds a new balloon on every call from the last clicked item's snippet. Returns null when
	 * no item has been clicked.
	 */
	@Override
	public View getInfoWindow(Marker marker) {
		BalloonOverlayView ret = null;
		PunchClusterItem item = pci.lastClickedClusterItem();
		if (item != null) {
			// The title is emptied so the balloon hides its title bar. setData reads the title and
			// snippet back from the marker.
			marker.setTitle("");
			marker.setSnippet(item.getSnippet());
			ret = new BalloonOverlayView(context, pci.getInflater(), 0);
			ret.setData(marker.getTitle(), marker.getSnippet());
			ret.setHideTitleBarWhenEmpty(true);
		} 
		
		return ret;
	}

	@Override
	public View getInfoContents(Marker marker) {
		return null;
	}

	/**
	 * Thing that is able to provide us with instants of:
	 * 	--PunchClusterItem: the actual thing being viewed
	 *  --Inflater: the inflater
	 */
	public interface PunchClusterItemProvider {
		public PunchClusterItem lastClickedClusterItem();	
		public LayoutInflater getInflater();
	}

}
