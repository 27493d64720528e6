/*
 * Checks three geotagging rules under Robolectric: cutting the watched known places down to a
 * fixed number, a JSON round trip of an NFC place with no coordinates, and reading a named extra
 * from border-crossing XML.
 */
package com.pelviza.mobile.android.geotagging;

import static org.junit.Assert.assertEquals;

import android.location.Location;

import com.pelviza.mobile.android.bean.xml.autocontext.KnownPlace;
import com.pelviza.mobile.android.geotagging.model.BorderCrossing;

import org.junit.Test;
import org.restlet.representation.StringRepresentation;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import roboguice.RoboGuice;

import java.util.ArrayList;
import java.util.List;

/** Which known places the geotagging job watches, and how a border crossing's XML is read. */
@RunWith(RobolectricTestRunner.class)
public class GeotaggingRulesTest {

    /**
     * Every place sits on longitude -73.5 with a context radius of 100, so places differ only in
     * latitude; a non-null nfcId marks the place as NFC-tagged.
     */
    private static KnownPlace place(String id, double latitude, String nfcId) {
        KnownPlace kp = new KnownPlace();
        kp.id = id;
        kp.name = "Place " + id;
        kp.latitude = latitude;
        kp.longitude = -73.5;
        kp.contextRadius = 100;
        kp.NFC_ID = nfcId;
        return kp;
    }

    @Test
    public void watchesTheEighteenNearestPlacesAndNoNfcPlace() {
        // The manager comes from the app's RoboGuice injector, so it runs with the bindings the
        // app sets up.
        GeotaggingManager manager = (GeotaggingManager) RoboGuice.getInjector(RuntimeEnvironment.getApplication())
                .getInstance(GeotaggingManager2.class);
        Location here = new Location("test");
        here.setLatitude(45.0);
        here.setLongitude(-73.5);
        // The saved last location is where distances are measured from; place i lies i * 0.01
        // degrees of latitude north of it, so place 1 is nearest.
        new GeotaggingStateStore(RuntimeEnvironment.getApplication()).saveLastLocation(here);

        List<KnownPlace> places = new ArrayList<KnownPlace>();
        // The NFC place lies exactly on the saved location, so its removal cannot come from
        // distance.
        places.add(place("nfc", 45.0, "04:A2:19"));
        // Places are added from 20 down to 1, so the ascending result shows the list is reordered
        // and not just truncated.
        for (int i = 20; i >= 1; i--) {
            places.add(place(String.valueOf(i), 45.0 + i * 0.01, null));
        }

        // 21 places go in. The NFC one is dropped and the other 20 are cut to the nearest 18 in
        // the caller's own list, which then runs from place 1 to place 18.
        assertEquals(18, manager.limitKnownPlaces(places));
        assertEquals(18, places.size());
        assertEquals("1", places.get(0).id);
        assertEquals("18", places.get(17).id);
    }

    @Test
    public void savedNfcPlaceWithoutCoordinatesComesBackWhole() {
        KnownPlace nfc = place("nfc", 0, "04:A2:19");
        nfc.description = "Dock door";
        // Null coordinates are the case under test: the description, punch radius and NFC id must
        // survive listToJson and listFromJson with them, so equals holds on the whole place.
        nfc.latitude = null;
        nfc.longitude = null;
        nfc.punchRadius = 50;
        List<KnownPlace> back = KnownPlace.listFromJson(KnownPlace.listToJson(java.util.Collections.singletonList(nfc)).toString());
        assertEquals(nfc, back.get(0));
    }

    @Test
    public void borderCrossingReadsAnExtraThatHasAnEndTag() {
        // The Extra element is closed with an end tag rather than self-closed, and its value
        // attribute must still be read.
        BorderCrossing bc = BorderCrossing.fromXml(new StringRepresentation("<BorderCrossing><Direction>ENTER</Direction>"
                + "<Extras><Extra name=\"geolocation.current.server.time\" value=\"1700000000000\"></Extra></Extras>"
                + "<KnownPlaceID>12</KnownPlaceID></BorderCrossing>"));
        assertEquals("1700000000000", bc.getExtras().getExtra("geolocation.current.server.time"));
    }
}
