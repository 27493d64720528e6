/*
 * Hosts GoogleMapProvider's map in a fragment on a bare activity and feeds it three punches. Two
 * share a coordinate and one is elsewhere. The test checks that the listener reports the map
 * ready, that the map holds two markers, and that clicking the shared marker shows a balloon
 * listing IN before OUT, although OUT was passed first. The main looper is idled after each step
 * that posts work, so fragment and map callbacks have run before the next check.
 */
package com.pelviza.mobile.android.serviceproviders.google.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.pelviza.mobile.android.R;
import com.pelviza.mobile.android.bean.xml.timecard.GeoLocation;
import com.pelviza.mobile.android.serviceproviders.Coordinate;
import com.pelviza.mobile.android.serviceproviders.IMapListener;
import com.pelviza.mobile.android.serviceproviders.PunchMapInfo;
import com.pelviza.mobile.android.timecard.TimecardUtils.PunchType;

import java.util.Arrays;

import org.joda.time.LocalDate;
import org.joda.time.LocalTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The punch map: punches at one place cluster, and the cluster's balloon lists them oldest first. */
@RunWith(RobolectricTestRunner.class)
public class PunchMapTest {

    /** Holds the provider's map, as the punch and timecard screens' map fragment does. */
    public static class Host extends Fragment {
        /**
         * Only inflates the layout. The provider's map fragment is later found under
         * R.id.google_map_fragment_container in this fragment's child manager.
         */
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.google_map_fragment, container, false);
        }
    }

    /**
     * Every punch gets the same date, so only the time orders them. The label, such as "IN 08:00",
     * is the text searched for in the snippet.
     */
    private static PunchMapInfo punch(PunchType type, String time, double latitude, double longitude) {
        GeoLocation at = new GeoLocation();
        at.latitude = latitude;
        at.longitude = longitude;
        return new PunchMapInfo(type, new LocalDate(2026, 12, 16), LocalTime.parse(time), at, type + " " + time, true);
    }

    @Test
    public void punchesAtOnePlaceClusterAndTheirBalloonListsThemOldestFirst() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Host host = new Host();
        // commitNow attaches the fragment at once, so its view exists before the provider builds
        // its map object.
        activity.getFragmentManager().beginTransaction().add(android.R.id.content, host).commitNow();
        GoogleMapProvider provider = new GoogleMapProvider();
        provider.setMapView(provider.createMapObject(host));
        // A one-element array lets the anonymous listener record the callback.
        final boolean[] ready = {false};
        provider.setListener(new IMapListener() {
            @Override
            public void onMapReady() {
                ready[0] = true;
            }

            @Override
            public void onTouch(Coordinate coordinate) {
            }
        });
        // Passed before initializeMap. OUT 12:00 precedes IN 08:00 at the same point, so the
        // balloon order has to come from the times, not the input order.
        provider.displayPunchItems(Arrays.asList(punch(PunchType.OUT, "12:00", 45.5017, -73.5673),
                punch(PunchType.IN, "08:00", 45.5017, -73.5673), punch(PunchType.XFER, "10:00", 45.6, -73.4)));
        shadowOf(Looper.getMainLooper()).idle();
        provider.initializeMap();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ready[0]);

        GoogleMapFragment mapFragment = (GoogleMapFragment) host.getChildFragmentManager()
                .findFragmentById(R.id.google_map_fragment_container);
        final GoogleMap[] map = new GoogleMap[1];
        // The callback runs through the main looper, so map[0] is set only after the idle that
        // follows.
        mapFragment.getMapAsync(m -> map[0] = m);
        shadowOf(Looper.getMainLooper()).idle();
        // One marker is expected for the two punches sharing a point and one for the transfer.
        assertEquals(2, map[0].getMarkers().size());
        Marker cluster = null;
        for (Marker m : map[0].getMarkers()) {
            // 45.55 lies between the two latitudes: 45.5017 picks the shared marker, and 45.6 does
            // not.
            if (m.getPosition().latitude < 45.55) {
                cluster = m;
            }
        }
        map[0].performMarkerClick(cluster);
        String snippet = ((TextView) map[0].getInfoWindowView().findViewById(R.id.balloon_item_snippet)).getText().toString();
        // A missing OUT gives indexOf -1, and a missing IN gives -1 too, so both cases fail the
        // check.
        assertTrue(snippet, snippet.indexOf("IN 08:00") >= 0 && snippet.indexOf("IN 08:00") < snippet.indexOf("OUT 12:00"));
    }
}
