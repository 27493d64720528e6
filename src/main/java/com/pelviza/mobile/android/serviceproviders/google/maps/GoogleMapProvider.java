/*
 * Implements the app's map provider interface on top of GoogleMapFragment. Coordinates are
 * converted to LatLng, and most calls are handed straight to the fragment. createMapObject adds a
 * new fragment to the parent's child container and returns it. That object has to be passed to
 * setMapView before setHost, setListener or any delegating call, since each of them dereferences
 * mapFragment.
 */
package com.pelviza.mobile.android.serviceproviders.google.maps;

import android.app.Fragment;
import android.location.Location;

import com.google.android.gms.maps.model.LatLng;
import com.pelviza.mobile.android.R;
import com.pelviza.mobile.android.serviceproviders.Coordinate;
import com.pelviza.mobile.android.serviceproviders.IMapHost;
import com.pelviza.mobile.android.serviceproviders.IMapListener;
import com.pelviza.mobile.android.serviceproviders.IMapProvider;
import com.pelviza.mobile.android.serviceproviders.PunchMapInfo;

import java.util.List;

public class GoogleMapProvider implements IMapProvider {
	
	private GoogleMapFragment mapFragment;
	private IMapHost host;
	private IMapListener listener;
	
	@Override
	public Object createMapObject(Fragment parent) {
		GoogleMapFragment ret = new GoogleMapFragment();
		// commit only schedules the transaction. The fragment is attached later, and its onCreate
		// and onCreateView run at that point.
		parent.getChildFragmentManager().beginTransaction().add(R.id.google_map_fragment_container, ret).commit();
		return ret;
	}

	@Override
	public boolean dynamciallyCreatesMapView() {
		return true;
	}

	@Override
	public void displayPunchItems(List<PunchMapInfo> punches) {
		mapFragment.displayPunchItems(punches);
	}
	
	@Override
	public void drawCircle(Coordinate center, double radius, int rgbFill) {
		LatLng centerLatLng = new LatLng(center.getLat(), center.getLng());
		mapFragment.drawCircle(centerLatLng, radius, rgbFill);
	}
	
	@Override
	public void focusMapOnLocation(Location location, float zoom) {
		mapFragment.focusMapOnLocation(location, zoom);
	}

	@Override
	public int getMapResourceID() {
		return 0;
	}

	@Override
	public int getViewResource() {
		return R.layout.google_map_fragment;
	}
	
	@Override
	public void initializeMap() {
		mapFragment.initializeMap();
	}
	
	@Override
	public boolean isRealProvider() {
		return true;
	}

	@Override
	public void reloadMap() {
		mapFragment.reloadMap();
	}
	
	@Override
	public void setHost(IMapHost host) {
		this.host = host;
		// Besides keeping host and listener here, they are forwarded to the fragment, which needs
		// the listener before its map is ready.
		this.mapFragment.setHost(host);
	}
	
	@Override
	public void setListener(IMapListener listener) {
		this.listener = listener;
		this.mapFragment.setListener(listener);
	}
	
	@Override
	public void setMapView(Object map) {
		// The cast fails for any object that is not a GoogleMapFragment, such as anything other
		// than what createMapObject returned.
		mapFragment = (GoogleMapFragment) map;
	}
	
	@Override
	public void updateMapWithMarker(Location loc) {
		mapFragment.updateMapWithMarker(loc);
	}
}
