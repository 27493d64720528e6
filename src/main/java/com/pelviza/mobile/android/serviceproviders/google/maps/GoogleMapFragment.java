/*
 * Shows punch locations as clusters on a Google map, along with a marker for the user's current
 * location and filled circles. onCreate injects dependencies and makes an empty list for each
 * punch type. onCreateView wraps the map view in a PunchMapViewWrapper, and initializeMap asks for
 * the map once. When the map is ready, onMapReady sorts the list given to displayPunchItems into
 * the per-type lists, sets up clustering, adds the punch types the saved preferences allow, and
 * frames the camera. setListener and displayPunchItems must be called before the map is ready,
 * because onMapReady uses both.
 */
package com.pelviza.mobile.android.serviceproviders.google.maps;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.CancelableCallback;
import com.google.android.gms.maps.GoogleMap.OnMapClickListener;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.LatLngBounds.Builder;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.inject.Inject;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.ClusterManager.OnClusterClickListener;
import com.google.maps.android.clustering.ClusterManager.OnClusterItemClickListener;
import com.pelviza.mobile.android.KronosMobile;
import com.pelviza.mobile.android.R;
import com.pelviza.mobile.android.logging.AppLog;
import com.pelviza.mobile.android.punchmap.PunchMapViewWrapper;
import com.pelviza.mobile.android.punchmap.PunchMapPreferences;
import com.pelviza.mobile.android.serviceproviders.Coordinate;
import com.pelviza.mobile.android.serviceproviders.IMapHost;
import com.pelviza.mobile.android.serviceproviders.IMapListener;
import com.pelviza.mobile.android.serviceproviders.PunchMapInfo;
import com.pelviza.mobile.android.serviceproviders.google.maps.clusters.PunchClusterInfoWindowAdapter;
import com.pelviza.mobile.android.serviceproviders.google.maps.clusters.PunchClusterInfoWindowAdapter.PunchCluserProvider;
import com.pelviza.mobile.android.serviceproviders.google.maps.clusters.PunchClusterItem;
import com.pelviza.mobile.android.serviceproviders.google.maps.clusters.PunchClusterItemInfoWindowAdapter;
import com.pelviza.mobile.android.serviceproviders.google.maps.clusters.PunchClusterItemInfoWindowAdapter.PunchClusterItemProvider;
import com.pelviza.mobile.android.serviceproviders.google.maps.clusters.PunchClusterRenderer;
import com.pelviza.mobile.android.serviceproviders.google.maps.util.PunchMapUtils;
import com.pelviza.mobile.android.timecard.TimecardUtils.PunchType;
import com.pelviza.mobile.android.utils.IAppPermissionsMgr;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import roboguice.RoboGuice;

public class GoogleMapFragment extends MapFragment implements OnMapReadyCallback, PunchCluserProvider, PunchClusterItemProvider{
	
	/**
	 * Set by the injection in onCreate. Only focusMapOnLocation uses it.
	 */
	@Inject IAppPermissionsMgr appPermissionsMgr;
	
	private GoogleMap theMap;
	/**
	 * Only one current-location marker is kept. updateMapWithMarker removes the old one before
	 * adding a new one.
	 */
	private Marker personMarker;
	/**
	 * The list last passed to displayPunchItems. While it is null, onMapReady skips clustering and
	 * reloadMap does nothing.
	 */
	private List<PunchMapInfo> punchClusterItems;
	/**
	 * Holds one list for every PunchType value, each created empty in onCreate. onMapReady fills
	 * the lists, and every reload reads them.
	 */
	private Map<PunchType, List<PunchMapInfo>> punchItemsMap;
	/**
	 * zoomed becomes true once the first location zoom has started. zooming stays true only while
	 * that animation is running.
	 */
	private boolean zoomed = false;
	private boolean zooming = false;
	/**
	 * Makes initializeMap request the map at most once.
	 */
	private boolean initialized = false;
	private LayoutInflater inflater;
	private IMapHost host;
	private IMapListener listener;	
	private PunchMapViewWrapper mapWrapper;
	
	private ClusterManager<PunchClusterItem> clusterMgr;
	/**
	 * The cluster and item clicked most recently. The click listeners record them, and the info
	 * window adapters read them through lastClickedCluster and lastClickedClusterItem.
	 */
	private Cluster<PunchClusterItem> clickedCluster;
	private PunchClusterItem clickedClusterItem;
	
	
	private void centerAndZoomToPoint(LatLng point) {
		CameraUpdate center = CameraUpdateFactory.newLatLngZoom(point, 15.00f);
		theMap.animateCamera(center);
	}
	
	/**
	 * The animation runs from a global layout listener, so it fires once the view has been laid
	 * out. PunchMapUtils builds it.
	 */
	private void doCameraAnimation(View view, LatLngBounds bounds) {		
		Activity activity = getActivity();
		ViewTreeObserver.OnGlobalLayoutListener camAnim = PunchMapUtils.getCameraAnimation(view, theMap, bounds, activity);
		view.getViewTreeObserver().addOnGlobalLayoutListener(camAnim);
	}
	
	/**
	 * Returns, in PunchType declaration order, the per-type lists whose type the preferences
	 * allow. These are the live lists from punchItemsMap, not copies. The result is empty if every
	 * type is hidden.
	 */
	private List<List<PunchMapInfo>> getVisiblePunchCollections() {
		List<List<PunchMapInfo>> ret = new ArrayList<List<PunchMapInfo>>();
		PunchMapPreferences prefs = new PunchMapPreferences(getActivity());
		for (PunchType type : PunchType.values()) {
			if (prefs.shouldShowPunch(type)) {
				ret.add(punchItemsMap.get(type));
			}
		}
		return ret;
	}
	
	/**
	 * Needs theMap and mapWrapper, so it runs only from onMapReady. Camera-idle events go to the
	 * manager so it reclusters as the zoom changes. Marker clicks go to it so it can tell clusters
	 * from items. Info windows go through its marker manager so each collection uses its own
	 * adapter.
	 */
	private void initClusterManagement() {
		clusterMgr = new ClusterManager<PunchClusterItem>(getActivity() , theMap);
		PunchClusterRenderer renderer = new PunchClusterRenderer(getActivity(), theMap, clusterMgr);		 
		clusterMgr.setRenderer(renderer);
        theMap.setOnCameraIdleListener(clusterMgr);
        theMap.setOnMarkerClickListener(clusterMgr);
        theMap.setInfoWindowAdapter(clusterMgr.getMarkerManager());
        
        // Using custom 'InfoWindow' for punch cluster items
        clusterMgr.getMarkerCollection().setOnInfoWindowAdapter(new PunchClusterItemInfoWindowAdapter(this, getActivity()));
        
        // Using custom 'InfoWindow' for punch cluster
        PunchClusterInfoWindowAdapter markerWindowAdapter = new PunchClusterInfoWindowAdapter(GoogleMapFragment.this, mapWrapper, getActivity());
        clusterMgr.getClusterMarkerCollection().setOnInfoWindowAdapter(markerWindowAdapter);
        mapWrapper.setCustomViewInfoProvider(markerWindowAdapter);
         
        // Handling onClick of cluster and cluster item
        clickedCluster = null;
        clickedClusterItem = null;
        theMap.setOnMarkerClickListener(clusterMgr);
        clusterMgr.setOnClusterClickListener(new OnClusterClickListener<PunchClusterItem>() {
         
            @Override
            public boolean onClusterClick(Cluster<PunchClusterItem> cluster) {
                clickedCluster = cluster;
                // Returning false lets the default marker-click handling continue, so the info
                // window still opens.
                return false;
            }
        });
         
        clusterMgr.setOnClusterItemClickListener(new OnClusterItemClickListener<PunchClusterItem>() {
         
            @Override
            public boolean onClusterItemClick(PunchClusterItem punch) {
                clickedClusterItem = punch;
                return false;
            }
        });
		
	}
	
	private void initMarkersMap() {
		punchItemsMap = new HashMap<PunchType, List<PunchMapInfo>>();
		for (PunchType type : PunchType.values()) {
			punchItemsMap.put(type, new LinkedList<PunchMapInfo>());
		}
	}
	
	/**
	 * Stores each punch type's icon height (its intrinsic height) through setMarkerId. This runs
	 * in onCreate, before any marker is built.
	 */
	private void initPunchTypes() {
		for(PunchType type : PunchType.values()) {
			Drawable d = getResources().getDrawable(type.getIconRes(), null);
			int h = d.getIntrinsicHeight();
			type.setMarkerId(h);
		}
	}
	
	/**
	 * Adds one cluster item per visible punch. reloadPunchdMap clears the manager before this and
	 * reclusters after it.
	 */
	private void populateMapWithVisiblePunches() {
		List<List<PunchMapInfo>> punchCollections = getVisiblePunchCollections();
		for(List<PunchMapInfo> punchCollection : punchCollections) {
			for (PunchMapInfo p : punchCollection) {
				PunchClusterItem punch = new PunchClusterItem(p);
				clusterMgr.addItem(punch);
			}
		}
	}
	
	/**
	 * Example: three visible punches build bounds around all three, and the camera is fitted after
	 * layout. One punch centers the camera on it at zoom 15. No punches leave the camera where it
	 * is.
	 */
	private void setInitialCameraPositionForPunchMap() {
		Builder bounds = new LatLngBounds.Builder();
		int pointsFound = 0;
		PunchClusterItem lastPunch = null;
		
		List<List<PunchMapInfo>> punchCollections = getVisiblePunchCollections();
		for(List<PunchMapInfo> punchCollection : punchCollections) {
			for (PunchMapInfo p : punchCollection) {
				PunchClusterItem punchPoint = new PunchClusterItem(p);
				bounds.include(punchPoint.getPosition());
				lastPunch = punchPoint;
				pointsFound++;
			}
		}
		
		// Fit the camera to several punches, or center on a single one
		if (pointsFound > 1) {
			LatLngBounds bds = bounds.build();
			View container = getView();
			
			// The layout listener can only be registered on an observer that is still alive.
			// Otherwise no fitting takes place.
			if (container.getViewTreeObserver().isAlive()) {
				doCameraAnimation(container, bds);
			}
		} else if (pointsFound == 1) {
			centerAndZoomToPoint(lastPunch.getPosition());
		}
	}
	
	/**
	 * Only stores the list. The punches reach the map when onMapReady sorts them, so this call has
	 * to come before the map is ready.
	 */
	public void displayPunchItems(List<PunchMapInfo> punchItems) {
		punchClusterItems = punchItems;
	}
	
	/**
	 * The radius is in meters. The transparent stroke leaves only the fill visible.
	 */
	public void drawCircle(LatLng centerLatLng, double radius, int rgbFill) {
		CircleOptions circle = new CircleOptions();
		
		circle.center(centerLatLng);
		circle.radius(radius);
		circle.fillColor(rgbFill);
		circle.strokeColor(Color.TRANSPARENT);
		circle.strokeWidth(2);
		
		theMap.addCircle(circle);
	}
	
	public void focusMapOnLocation(Location location, float zoom) {
		// Returns early, with a debug log, if the map is not ready yet or no location is given.
		if (theMap == null) {
			AppLog.debug("TimeApp", "Attempt to call GoogleMapFragment.focusMapOnLocation before map is ready.");
			return;
		}
		if (location == null) {
			AppLog.debug("TimeApp", "Attempt to call GoogleMapFragment.focusMapOnLocation with a null location.");
			return;
		}
		CameraPosition cp = new CameraPosition.Builder().target(new LatLng(location.getLatitude(), location.getLongitude()))
				.zoom(zoom).build();
		theMap.animateCamera(CameraUpdateFactory.newCameraPosition(cp), null);
		// The my-location layer requires location permission, so it is switched on only when the
		// permission is granted.
		if (appPermissionsMgr.hasLocationPermission()) {
				theMap.setMyLocationEnabled(true);
		}
		theMap.getUiSettings().setZoomControlsEnabled(false);
	}
	
	@Override
	public LayoutInflater getInflater() {
		return this.inflater;
	}
	
	/**
	 * Later calls do nothing. The map arrives asynchronously through onMapReady.
	 */
	public void initializeMap() {
		if (!initialized) {
			zooming = false;
			zoomed = false;
			getMapAsync(this);
			initialized = true;
		}
	}
	
	@Override
	public Cluster<PunchClusterItem> lastClickedCluster() {
		return clickedCluster;
	}

	@Override
	public PunchClusterItem lastClickedClusterItem() {
		return clickedClusterItem;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Injection runs first so that appPermissionsMgr is set before anything uses it.
		RoboGuice.getInjector(KronosMobile.getInstance()).injectMembers(this);
		
		initPunchTypes();
		initMarkersMap();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflater is kept for getInflater, which the info window adapters use through this
		// fragment.
		this.inflater = inflater;
		View superView = super.onCreateView(inflater, container, savedInstanceState);
		// The wrapper becomes the fragment's root view, with the map's own view inside it.
		mapWrapper = new PunchMapViewWrapper(getActivity());
		mapWrapper.addView(superView);
		return mapWrapper;
	}
	
	@Override
	public void onMapReady(GoogleMap googleMap) {
		theMap = googleMap;
		// listener must already be set at this point. The steps that follow depend on their order:
		// clustering needs theMap, and the reload needs clusterMgr.
		listener.onMapReady();
		if (punchClusterItems != null) {
			for (PunchMapInfo info : punchClusterItems) {
				List<PunchMapInfo> typeItems = punchItemsMap.get( info.getType() );
				typeItems.add(info);
			}
            initClusterManagement();
            mapWrapper.setMap(theMap);
            reloadPunchdMap();
            setInitialCameraPositionForPunchMap();
            
            // Adding and removing a throwaway view makes the wrapper lay out again
            View mockView = new View(getActivity(), null);
            mapWrapper.addView(mockView);
            mapWrapper.removeView(mockView);
		}

		// Map taps are turned into a Coordinate and reported whether or not there are punches.
		theMap.setOnMapClickListener(new OnMapClickListener() {
			@Override
			public void onMapClick(LatLng l) {
				Coordinate c = new Coordinate(l.latitude, l.longitude);
				listener.onTouch(c);
			}
		});
	}
	
	public void reloadMap() {
		// clusterMgr exists only if onMapReady ran with a non-null punch list, so this guard keeps
		// a reload from running without it.
		if (punchClusterItems != null)
			reloadPunchdMap();
	}
	
	/**
	 * Rebuilds the clusters from scratch, so changes to the preferences take effect. Clearing
	 * first keeps items from being added twice. cluster() then redraws.
	 */
	public void reloadPunchdMap() {
		clusterMgr.clearItems();
		populateMapWithVisiblePunches();

		clusterMgr.cluster();
	}

	public void setHost(IMapHost host) {
		this.host = host;
	}
	
	public void setListener(IMapListener listener) {
		this.listener = listener;
	}

	/**
	 * Example: on the first fix the camera animates to zoom 16.25 over 2000 ms. Fixes that arrive
	 * during that animation only move the marker. Later fixes recenter the camera at once, keeping
	 * the current zoom.
	 */
	public void updateMapWithMarker(Location loc) {
		if (theMap == null || loc == null)
			return;
		LatLng llg = new LatLng(loc.getLatitude(), loc.getLongitude());
		
		if (personMarker != null)
			personMarker.remove();
		String personMarkerPrompt = 
				KronosMobile.getInstance().getResources().getString(R.string.map_marker_current_location);
		personMarker = theMap.addMarker(new MarkerOptions().
				position(llg).
				title(personMarkerPrompt));
		
		
		if (zoomed) {
			if (!zooming)
				theMap.moveCamera(CameraUpdateFactory.newLatLng(llg));
			
		} else {
			zoomed = true;
			zooming = true;
			// Both callbacks clear zooming, so a cancelled animation does not stop later
			// recentering.
			theMap.animateCamera(CameraUpdateFactory.newLatLngZoom(llg, 16.25f), 2000, new CancelableCallback() {
				@Override
				public void onCancel() {
					zooming = false;
				}

				@Override
				public void onFinish() {
					zooming = false;
				}
			});
		}
	}
}
