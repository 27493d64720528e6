/*
 * Saves one known place to GeotaggingStateStore and opens GeoMapActivity. Through the activity's
 * map fragment, it checks that one circle is drawn at the place with the place's context radius,
 * and that a tap inside the circle shows the place's name in a toast. The state is saved before
 * the activity is built.
 */
package com.pelviza.mobile.android.geotagging;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.pelviza.mobile.android.R;
import com.pelviza.mobile.android.bean.xml.autocontext.KnownPlace;
import com.pelviza.mobile.android.serviceproviders.google.maps.GoogleMapFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

/** The diagnostic geo map (from settings): a circle per known place, and a tap names the place. */
@RunWith(RobolectricTestRunner.class)
public class GeoMapActivityTest {

    @Test
    public void showsEachKnownPlaceAndNamesThePlaceTapped() {
        KnownPlace store = new KnownPlace();
        store.id = "1";
        store.name = "Store 12";
        store.description = "Front door";
        store.latitude = 45.5017;
        store.longitude = -73.5673;
        // The circle's radius is expected to equal this context radius of 150.
        store.contextRadius = 150;
        GeotaggingStateStore state = new GeotaggingStateStore(RuntimeEnvironment.getApplication());
        state.setKnownPlaces(Collections.singletonList(store));
        state.save();

        ActivityController<GeoMapActivity> controller = Robolectric.buildActivity(GeoMapActivity.class).setup();
        // Runs posted main-looper work so the map fragment is in place before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        GoogleMapFragment mapFragment = (GoogleMapFragment) controller.get().mapFragment.getChildFragmentManager()
                .findFragmentById(R.id.google_map_fragment_container);
        // A one-element array lets the callback lambda hand the map back to the test.
        final GoogleMap[] map = new GoogleMap[1];
        mapFragment.getMapAsync(m -> map[0] = m);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, map[0].getCircles().size());
        CircleOptions circle = map[0].getCircles().get(0);
        assertEquals(new LatLng(45.5017, -73.5673), circle.getCenter());
        assertEquals(150, circle.getRadius(), 0);

        // The tap is 0.0003° off in each direction, about 33 m north and 23 m east, so about 41 m
        // away and inside the 150 m circle.
        map[0].performMapClick(new LatLng(45.5020, -73.5670));
        assertEquals("Store 12", ShadowToast.getTextOfLatestToast());
        // Takes the activity through pause, stop and destroy so its lifecycle ends inside the
        // test.
        controller.pause().stop().destroy();
    }
}
