/*
 * Hosts a map from whatever provider MapProviderFactory supplies and relays calls and callbacks
 * between it and the owning activity, which must implement GeotaggingStatus and
 * GeotaggingMapListener. The provider is obtained in onCreate and wired up in onCreateView, so the
 * public map methods need onCreate to have run. The attached, mapReady and listenerNotified flags
 * let the map-ready signal reach the activity whichever comes first, onAttach or the provider's
 * callback.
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

public class MapFragment2 extends Fragment implements IMapHost, IMapListener {
    private View rootView;
    private IMapProvider mapProvider;

    private GeotaggingStatus host;
    private GeotaggingMapListener listener;

    private boolean started = false;
    private boolean visible = false;
    /**
     * True between onAttach and onDetach; gates marker updates and the ready notification.
     */
    boolean attached = false;
    boolean mapReady = false;
    /**
     * Cleared on detach, so a later attach resends onMapReady if the map is already ready.
     */
    boolean listenerNotified = false;

    private List<PunchMapInfo> punchItems = null;

    public void addContextCircle(Coordinate center, double radius, int color) {
        mapProvider.drawCircle(center, radius, color);
    }

    public void refreshMap() {
        mapProvider.reloadMap();
    }

    public void focusOnLocation(Location location, float zoomLevel) {
        mapProvider.focusMapOnLocation(location, zoomLevel);
    }

    /**
     * Shows the options dialog; the map reloads only when the user saves options.
     */
    public void loadPunchMap() {
        PunchMapOptionsDialog.OptionsCallback callback = new PunchMapOptionsDialog.OptionsCallback() {

            @Override
            public void onOptionsSaved() {
                mapProvider.reloadMap();
            }
        };

        PunchMapOptionsDialog punchMapOptionsDialog = new PunchMapOptionsDialog(getActivity(), callback);
        punchMapOptionsDialog.show();
    }

    public void updateLocationMarker(Location location) {
        // Let's not update the location marker on an unattached view:
        if (!attached) {
            return;
        }

        if (host.isMonitoring()) {
            mapProvider.updateMapWithMarker(location);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Punch items are fetched and displayed only while in a shift; otherwise punchItems
        // becomes an empty list, so it is never null after this. initializeMap runs after either
        // branch.
        if (host.isInShift()) {
            punchItems = host.getPunchMapInfos();
            mapProvider.displayPunchItems(punchItems);
        } else {
            punchItems = new ArrayList<>();
        }

        mapProvider.initializeMap();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // If the activity lacks either interface, the cast fails and is rethrown with a
            // message naming the activity.
            host = (GeotaggingStatus) activity;
            listener = (GeotaggingMapListener) activity;
            attached = true;

            // in case we missed the callback, or in the case where we were gone, then returned:
            if (mapReady && !listenerNotified) {
                listener.onMapReady();
            }
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement all fragment interfaces");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        attached = false;
        listenerNotified = false;
    }

    public MapFragment2() {
        listenerNotified = false;
        mapReady = false;
        attached = false;
    }

    /**
     * The provider must be obtained here, before onCreateView, which reads it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Acquire Map Service Provider:
        mapProvider = MapProviderFactory.getInstance().getProvider();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A provider that is not real gets the placeholder layout. Because rootView persists, a
        // later onCreateView reuses the view inflated first instead of inflating again.
        if (!mapProvider.isRealProvider()) {
            rootView = inflater.inflate(R.layout.nothing, container, false);
        }

        if (rootView == null) {
            rootView = inflater.inflate(mapProvider.getViewResource(), container, false);
        }

        Object mapObject = null;

        // Check to see if this provider dynamically creates the view itself:
        if (mapProvider.dynamciallyCreatesMapView()) {
            mapObject = mapProvider.createMapObject(this);
        } else {
            int resourceID = mapProvider.getMapResourceID();

            // Check for the presence of the map id in the freshly inflated view:
            mapObject = rootView.findViewById(resourceID);

            // If the id is not in the inflated view, the map may be a fragment, so the fragment
            // manager is searched for it.
            if (mapObject == null) {
                mapObject = getFragmentManager().findFragmentById(resourceID);
            }
        }

        // Registering this fragment as listener routes the provider's onMapReady and onTouch
        // callbacks through the methods below.
        mapProvider.setMapView(mapObject);
        mapProvider.setHost(this);
        mapProvider.setListener(this);

        return rootView;
    }

    //
    // CALLBACKS
    //

    @Override
    public void onMapReady() {
        // if we're attached to an activity, notify it.  if not, remember for when we attach.
        mapReady = true;
        if (attached) {
            listener.onMapReady();
            // Marks the activity as told, so onAttach does not repeat the notification while
            // attached.
            listenerNotified = true;
        }
    }

    @Override
    public void onTouch(Coordinate point) {
        // Forwarded without an attached check, so it reaches whichever activity attached last.
        listener.onTouch(point);
    }
}
