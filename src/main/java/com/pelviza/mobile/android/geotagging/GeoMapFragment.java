/*
 * Puts a pluggable map provider inside a fragment and passes map events on to the hosting
 * activity. onCreate takes the provider from the factory singleton. onCreateView inflates the
 * layout, finds or creates the map object and links the provider back to this fragment as host and
 * listener. onAttach requires the activity to implement both geo-map interfaces, and
 * onActivityCreated asks that host whether to show punch items before the map is initialised. Map
 * readiness and attachment can happen in either order, so three flags decide when the activity
 * hears about onMapReady.
 */
package com.pelviza.mobile.android.geotagging;

import android.app.Activity;
import android.app.Fragment;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelviza.mobile.android.R;
import com.pelviza.mobile.android.punchmap.PunchMapOptionsDialog;
import com.pelviza.mobile.android.serviceproviders.Coordinate;
import com.pelviza.mobile.android.serviceproviders.IMapHost;
import com.pelviza.mobile.android.serviceproviders.IMapListener;
import com.pelviza.mobile.android.serviceproviders.IMapProvider;
import com.pelviza.mobile.android.serviceproviders.MapProviderFactory;
import com.pelviza.mobile.android.serviceproviders.PunchMapInfo;

import java.util.ArrayList;
import java.util.List;

public class GeoMapFragment extends Fragment implements IMapHost, IMapListener {
    private IMapProvider mapProvider;
    private View mapContainerView;
    private boolean zoomed = false;
    private boolean zooming = false;
    /**
     * isAttached, mapReady and mapReadyCalled together record whether the activity's listener has
     * already been told the map is ready.
     */
    boolean isAttached;
    boolean mapReady;
    boolean mapReadyCalled;

    public GeoMapFragment() {
        mapReadyCalled = false;
        mapReady = false;
        isAttached = false;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        MapProviderFactory provider = MapProviderFactory.getInstance();
        mapProvider = provider.getProvider();
    }

    private List<PunchMapInfo> punchItems = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A provider that is not real gets the placeholder layout, and the null check below then
        // skips inflating the provider's own layout.
        if (!mapProvider.isRealProvider()) {
            mapContainerView = inflater.inflate(R.layout.nothing, container, false);
        }

        if (mapContainerView == null) {
            int viewResource = mapProvider.getViewResource();
            mapContainerView = inflater.inflate(viewResource, container, false);
        }

        Object mapObject;

        // Some providers build the map view in code; the rest supply a resource ID that may name a
        // plain view or a nested map fragment.
        if (mapProvider.dynamciallyCreatesMapView()) {
            mapObject = mapProvider.createMapObject(this);
        } else {
            int mapResourceID = mapProvider.getMapResourceID();
            mapObject = mapContainerView.findViewById(mapResourceID);

            if (mapObject == null)
                mapObject = getFragmentManager().findFragmentById(mapResourceID);
        }

        // The provider needs the map object, host and listener set here before initializeMap runs
        // in onActivityCreated.
        mapProvider.setMapView(mapObject);
        mapProvider.setHost(this);
        mapProvider.setListener(this);

        return mapContainerView;
    }


    private IGeoMapHost host;
    private IGeoMapListener listener;

    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Both casts target the same activity, so an activity missing either interface gets a
        // ClassCastException naming the activity.
        try {
            host = (IGeoMapHost) activity;
            listener = (IGeoMapListener) activity;
            isAttached = true;

            // The map reported ready before the fragment attached, so the activity is told now.
            if (mapReady && !mapReadyCalled) {
                listener.onMapReady();
            }
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement all fragment interfaces");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Relies on host being set in onAttach, which Android calls before onActivityCreated. When
        // punches are not shown, punchItems is an empty list rather than null.
        if (host.shouldDisplayPunches()) {
            punchItems = host.getPunchSummaryItems();
            mapProvider.displayPunchItems(punchItems);
        }
        else {
            punchItems = new ArrayList<PunchMapInfo>();
        }

        mapProvider.initializeMap();

    }


    public void updateMapWithMarker(Location loc) {
        // Location updates that arrive before attachment are dropped, because host is still null.
        if (!isAttached)
            return;

        if (host.shouldFocusOnCurrentLocation()) {
            mapProvider.updateMapWithMarker(loc);
        }
    }

    public void setUpMapOnLocation(Location location,  float zoom) {
    	mapProvider.focusMapOnLocation(location, zoom);
    }
    
    public void drawCircle(Coordinate c, double rad, int color) {
        mapProvider.drawCircle(c, rad, color);
    }
   
	@Override
    public void onMapReady() {
        // If the fragment is not attached yet, only mapReady is set, and onAttach sends the
        // notification later.
        mapReady = true;
        if (isAttached) {
            listener.onMapReady();
            mapReadyCalled = true;
        }
    }

    @Override
    public void onTouch(Coordinate c) {
        listener.onTouch(c);
    }
    
    public void showMapOptionsDialog() {
    	// Keeps a reference to this fragment so the dialog callback can reload the map after the
    	// options are saved.
    	final GeoMapFragment f = this;
    	
    	PunchMapOptionsDialog.OptionsCallback saveHandler = new PunchMapOptionsDialog.OptionsCallback() {
			@Override
			public void onOptionsSaved() {
				f.mapProvider.reloadMap();
			}
    	};
    	
    	PunchMapOptionsDialog dlg = new PunchMapOptionsDialog(getActivity(), saveHandler);
    	dlg.show();
    }
    
    public void refresh() {
    	mapProvider.reloadMap();
    }

}
