/*
 * Shows a map screen that draws each known place as a translucent circle, moves a location marker
 * whenever the location service reports an update, and refreshes two status texts about every two
 * seconds. onCreate adds a MapFragment2, binds to KronosLocationService with a listener, and
 * starts a background refresh loop. The fragment calls back into onMapReady and onTouch through
 * GeotaggingMapListener. lastLocation is shared state, written by the location callback and read
 * when the map becomes ready. onDestroy cancels the loop, removes the listener and unbinds the
 * service.
 */
package com.pelviza.mobile.android.geotagging;

import android.content.ServiceConnection;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.inject.Inject;
import com.pelviza.mobile.android.R;
import com.pelviza.mobile.android.bean.Timestamped;
import com.pelviza.mobile.android.bean.xml.autocontext.KnownPlace;
import com.pelviza.mobile.android.http.rest.activity.KMActivity;
import com.pelviza.mobile.android.location.KronosLocationService;
import com.pelviza.mobile.android.logging.AppLog;
import com.pelviza.mobile.android.serviceproviders.Coordinate;
import com.pelviza.mobile.android.serviceproviders.PunchMapInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import roboguice.inject.InjectView;

public class GeoMapActivity extends KMActivity implements GeotaggingStatus, GeotaggingMapListener {

    /**
     * Tag values stored on toggleButton record whether the status section is shown; toggleSection
     * compares the tag against OPEN_STATE.
     */
    private static final String OPEN_STATE = "open";
    private static final String CLOSED_STATE = "closed";

    @InjectView(R.id.toggle) ImageView toggleButton;
    @InjectView(R.id.cmw_label) TextView cmwLabel;
    @InjectView(R.id.cmw_value) TextView cmwValue;
    @InjectView(R.id.nmw_label) TextView nmwLabel;
    @InjectView(R.id.nmw_value) TextView nmwValue;

    @Inject private GeotaggingManager geoTaggingMgr;

    /**
     * Cancelled in onDestroy; the loop checks isCancelled only after each sleep.
     */
    private AsyncTask refreshTask;

    /**
     * Created in addMapFragment before location tracking starts, so a location callback that calls
     * updateMarker finds it set.
     */
    MapFragment2 mapFragment;

    private LocationChangeHandler locationListener;
    private ServiceConnection serviceConnection;
    /**
     * Seeded from the service in startLocationTracking and replaced on each update; onMapReady
     * reads it to place the first marker.
     */
    private Location lastLocation;

    private static final String TAG = GeoMapActivity.class.getSimpleName();

    @Override
    protected void handleIntent(Timestamped timeStamp) {
    }

    /**
     * Returns an empty list; MapFragment2 only asks for punch infos when isInShift is true, which
     * here it never is.
     */
    @Override
    public List<PunchMapInfo> getPunchMapInfos() {
        return new ArrayList<>();
    }

    @Override
    public boolean isInShift() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_geo_map);

        // setContentView must run first because the toggle and refresh loop use views from that
        // layout, and the fragment must exist before location tracking can trigger updateMarker.
        addMapFragment();
        startLocationTracking();
        startRefreshLoop();
    }

    @Override
    protected void onDestroy() {
        // refreshTask is null if onCreate stopped before startRefreshLoop; cancel(true) interrupts
        // the sleeping thread so the loop reaches its isCancelled check at once.
        if (refreshTask != null) {
            refreshTask.cancel(true);
        }

        KronosLocationService.removeListener(locationListener);
        KronosLocationService.unbindService(this, serviceConnection);

        super.onDestroy();
    }

    //
    // MAP STUFF
    //

    @Override
    public void onMapReady() {
        // The marker is placed from the last known location; then each known place with both
        // coordinates gets a circle in a new random colour, and places missing either coordinate
        // are skipped.
        updateMarker(lastLocation);

        List<KnownPlace> places = new GeotaggingStateStore(this).getKnownPlaces();

        for (KnownPlace place: places) {
            if (place.latitude != null && place.longitude != null) {
                Coordinate center = new Coordinate(place.latitude, place.longitude);
                drawContextCircle(center, place.contextRadius, randomColor());
            }
        }
    }

    @Override
    public void onTouch(Coordinate point) {
        // Joins the names of every place whose radius contains the touch, separated by a blank
        // line; touching where "Office" and "Lab" overlap shows "Office\n\nLab". No toast appears
        // when none match.
        String text = "";
        for (KnownPlace place: new GeotaggingStateStore(this).getKnownPlaces()) {
            if (isWithinContext(point, place)) {
                if (text.length() > 0) {
                    text += "\n\n";
                }
                text += place.name;
            }
        }

        if (text.length() > 0) {
            Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean isMonitoring() {
        // Always true, so MapFragment2.updateLocationMarker always forwards the location to the
        // map.
        return true;
    }

    private void addMapFragment() {
        mapFragment = new MapFragment2();
        getFragmentManager().beginTransaction()
                .add(R.id.geo_map_fragment_container, mapFragment)
                .commit();
    }

    private void updateMarker(Location location) {
        // The marker is drawn from the lastLocation field; both callers pass that same field.
        mapFragment.updateLocationMarker(lastLocation);
    }

    @Override
    public void onMapClosed() {
        // Does nothing in this activity.
    }

    //
    // WEDGETS
    //

    private void startRefreshLoop() {
        // The section starts in the open state, so the first tap hides it.
        toggleButton.setTag(OPEN_STATE);

        toggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSection();
            }
        });

        refreshTask = new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                // Publishes first, then sleeps 2000 ms, so values appear immediately and then
                // about every two seconds.
                while (true) {
                    publishProgress((Void[])null);
                    logMessage("Publishing progress.");

                    sleepQuietly(2000);

                    if (isCancelled()) {
                        logMessage("AsyncTask has been cancelled.");
                        break;
                    }
                }

                return null;
            }

            @Override
            protected void onProgressUpdate(Void... progress) {
                // Progress runs on the UI thread and can arrive after cancel; this check keeps
                // views from being updated then.
                if (!isCancelled()) {
                    updateValues();
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[])null);

    }

    private void updateValues() {
        String boundaryType = geoTaggingMgr.getShiftBoundaryType();
        // Null or empty text from the manager is shown as "N/A", for both values.
        String cmwText = TextUtils.isEmpty(boundaryType) ? "N/A" : boundaryType;
        cmwValue.setText(cmwText);

        String status = geoTaggingMgr.getStatusText();
        String nmwText = !TextUtils.isEmpty(status) ? status : "N/A";
        nmwValue.setText(nmwText);
    }

    private void toggleSection() {
        // The tag is always one of the two state constants, set in startRefreshLoop or below.
        String tag = (String) toggleButton.getTag();
        if (tag.equals(OPEN_STATE)) {
            toggleButton.setImageDrawable(getResources().getDrawable(R.drawable.toggle_up, null));
            toggleButton.setTag(CLOSED_STATE);
            // Closing leaves the first label INVISIBLE, still taking up its space, while the other
            // three views become GONE.
            cmwLabel.setVisibility(View.INVISIBLE);
            cmwValue.setVisibility(View.GONE);
            nmwLabel.setVisibility(View.GONE);
            nmwValue.setVisibility(View.GONE);
        } else {
            toggleButton.setImageDrawable(getResources().getDrawable(R.drawable.toggle_down, null));
            toggleButton.setTag(OPEN_STATE);
            cmwLabel.setVisibility(View.VISIBLE);
            cmwValue.setVisibility(View.VISIBLE);
            nmwLabel.setVisibility(View.VISIBLE);
            nmwValue.setVisibility(View.VISIBLE);
        }
    }

    //
    // CONTEXT STUFF
    //

    private void drawContextCircle(Coordinate center, double radius, int color) {
        mapFragment.addContextCircle(center, radius, color);
    }

    private boolean isWithinContext(Coordinate point, KnownPlace place) {
        if (place.latitude != null && place.longitude != null) {
            Coordinate center = new Coordinate(place.latitude, place.longitude);
            float distanceMeters = distanceMeters(point, center);

            // A point exactly on the edge counts as inside; the distance in meters is compared
            // straight against contextRadius.
            return distanceMeters <= place.contextRadius;
        }

        return false;
    }

    private float distanceMeters(Coordinate a, Coordinate b) {
        // Coordinates are copied into Location objects only because distanceBetween takes
        // Locations; the provider name serves as a label.
        Location locA = new Location(LocationManager.GPS_PROVIDER);
        Location locB = new Location(LocationManager.GPS_PROVIDER);

        locA.setLatitude(a.getLat());
        locA.setLongitude(a.getLng());

        locB.setLatitude(b.getLat());
        locB.setLongitude(b.getLng());

        return KronosLocationService.distanceBetween(locA, locB);
    }

    //
    // LOGGING & UTILS
    //

    private int randomColor() {
        Random rand = new Random();
        // Alpha 90 of 255 keeps circles translucent, so the map and overlapping circles show
        // through; each colour channel is 0 to 255.
        return Color.argb(90, rand.nextInt(256), rand.nextInt(256), rand.nextInt(256));
    }

    private void sleepQuietly(long time) {
        try {
            // An interrupt just ends the sleep early; the loop's isCancelled check is what stops
            // it.
            Thread.sleep(time);
        } catch (InterruptedException e) {
        }
    }

    private void logMessage(String msg) {
        AppLog.info("UKGMobile", TAG + "::" + msg);
    }

    //
    // LOCATION STUFF
    //

    private void startLocationTracking() {
        // The listener is created before registering it. The binding and listener are undone in
        // onDestroy, and lastLocation is seeded so onMapReady has a position before the first
        // update.
        locationListener = new LocationChangeHandler();
        serviceConnection = KronosLocationService.bindService(this);
        KronosLocationService.addListener(locationListener);

        lastLocation = KronosLocationService.getCurrentLocation(this);
    }

    /**
     * Each update re-reads the current location from the service instead of taking it from the
     * callback; the wasInVenue flag is not used.
     */
    private final class LocationChangeHandler extends KronosLocationService.LocationCallback {

        @Override
        public void onLocationUpdate(boolean wasInVenue) {
            GeoMapActivity.this.lastLocation = KronosLocationService.getCurrentLocation(GeoMapActivity.this);
            updateMarker(lastLocation);
        }
    }
}
