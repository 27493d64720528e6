/*
 * Runs the location service against Robolectric's location manager to check that a real fix
 * becomes the current location, and that a mock fix is reported to listeners and closes the
 * location gate. A second test checks GeofencePunchController.isWithinPlace with a fix about 60 m
 * north of a place, changing only the fix accuracy and the place's NFC id.
 */
package com.pelviza.mobile.android.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.pelviza.mobile.android.bean.xml.autocontext.KnownPlace;
import com.pelviza.mobile.android.geofencing.GeofencePunchController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** The location service's fixes, its mock-location rule, and the geofence distance rule. */
@RunWith(RobolectricTestRunner.class)
public class LocationRulesTest {

    /**
     * Builds a GPS-provider fix stamped with the current time; accuracy is in metres, as Location
     * defines it.
     */
    private static Location fix(double latitude, double longitude, float accuracy) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(latitude);
        l.setLongitude(longitude);
        l.setAccuracy(accuracy);
        l.setTime(System.currentTimeMillis());
        return l;
    }

    @Test
    public void aFixIsKeptAndAMockFixTurnsLocationOff() {
        Application app = RuntimeEnvironment.getApplication();
        // Permissions, an enabled GPS provider and an open gate are all in place before the
        // service is created, so it can listen from its start.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = app.getSystemService(LocationManager.class);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        DefaultLocationFeatureGate.getInstance().setLocationAllowed(true);
        final boolean[] mockReported = {false};
        KronosLocationService.LocationCallback callback = new KronosLocationService.LocationCallback() {
            @Override
            public void onMockLocation() {
                mockReported[0] = true;
            }
        };
        // The listener is added before the service starts, so the mock report cannot arrive before
        // it.
        KronosLocationService.addListener(callback);
        ServiceController<KronosLocationService> service = Robolectric.buildService(KronosLocationService.class).create();

        shadowOf(lm).simulateLocation(fix(45.5017, -73.5673, 10));
        shadowOf(Looper.getMainLooper()).idle();
        // Fixes are delivered on the main looper, so it is idled before the current location is
        // read.
        assertEquals(45.5017, KronosLocationService.getCurrentLocation(app).getLatitude(), 1e-9);
        assertFalse(mockReported[0]);

        Location spoofed = fix(48.8566, 2.3522, 5);
        // Only the mock flag distinguishes this fix in kind from the first one.
        spoofed.setMock(true);
        shadowOf(lm).simulateLocation(spoofed);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(mockReported[0]);
        assertFalse(DefaultLocationFeatureGate.getInstance().isLocationAllowed());
        service.destroy();
    }

    @Test
    public void aPunchIsInsideAPlaceWithinItsRadiusLessTheFixAccuracy() {
        KnownPlace store = new KnownPlace();
        store.latitude = 45.5017;
        store.longitude = -73.5673;
        // The rule is that distance must not exceed the punch radius less the fix accuracy. With
        // accuracy 30: 60 <= 100 - 30 = 70, inside. With 50: 60 > 100 - 50 = 50, outside.
        store.punchRadius = 100;
        // about 60 m north of the place
        Location here = fix(45.50224, -73.5673, 30);
        assertTrue(GeofencePunchController.isWithinPlace(here, store));
        here.setAccuracy(50);
        assertFalse(GeofencePunchController.isWithinPlace(here, store));
        // Accuracy 0 would put the fix inside (60 <= 100), so the last false comes from the NFC id
        // alone.
        here.setAccuracy(0);
        store.NFC_ID = "04:A2:19";
        assertFalse(GeofencePunchController.isWithinPlace(here, store));
    }
}
