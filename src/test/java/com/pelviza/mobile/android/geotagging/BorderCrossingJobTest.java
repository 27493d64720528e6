/*
 * Follows geotagging end to end. It logs on over https with location permissions granted and waits
 * for the alarm set before the next shift boundary. It fires that alarm and waits until the
 * injected GeotaggingManager2 has registered proximity alerts. It then delivers a proximity
 * broadcast for the first alert and runs the BorderCrossingService this starts. The crossing
 * recorded by the server is checked against the boundary type read from the alarm's intent, so the
 * test passes whether that boundary is a shift start or a shift end.
 */
package com.pelviza.mobile.android.geotagging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;
import static com.pelviza.mobile.android.JobTestSupport.*;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;
import android.location.LocationManager;

import com.pelviza.mobile.android.alarms.AlarmType;
import com.pelviza.mobile.android.geotagging.broadcastreceiver.ProximityAlertReceiver;
import com.pelviza.mobile.android.geotagging.service.BorderCrossingService;
import com.pelviza.mobile.android.location.DefaultLocationFeatureGate;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import roboguice.RoboGuice;

import stubserver.Rec;
import stubserver.WorkforceServer;

/**
 * Geotagging from the logon on: the module list's Extras set an alarm before the next shift
 * boundary; the alarm watches the known places; a crossing into (or out of) a place there reaches
 * the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class BorderCrossingJobTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private WorkforceServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void aCrossingAtAKnownPlaceAroundAShiftBoundaryReachesTheServer() throws Exception {
        // Feature-token calls such as the border crossing go over https only.
        server = WorkforceServer.startHttps(0);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.POST_NOTIFICATIONS);
        DefaultLocationFeatureGate.getInstance().setLocationAllowed(true);
        logOnAndGoHome(server.getUrl(), "aclark", "Clock-in1");

        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        // The alarm is scheduled only after logon work completes, so the test waits for it.
        waitFor(() -> alarms.peekNextScheduledAlarm() != null);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        // The boundary type is read before firing, because it decides the expected direction and
        // side.
        String boundary = shadowOf(alarm.operation).getSavedIntent().getStringExtra(GeotaggingManager2.EXTRA_SHIFT_BOUNDARY_TYPE);
        alarms.fireAlarm(alarm);
        GeotaggingManager2 geo = RoboGuice.getInjector(app).getInstance(GeotaggingManager2.class);
        waitFor(() -> !geo.getActiveProxAlertIds().isEmpty());

        // The device reports the first watched place (Store 12) crossed: entering for a shift start, leaving for its end.
        boolean entering = GeotaggingManager2.SHIFT_START.equals(boundary);
        int alertId = geo.getActiveProxAlertIds().get(0);
        Intent watched = new Intent(app, ProximityAlertReceiver.class).setAction(AlarmType.GEOTAGGING_BORDER_CROSSING.toString());
        // With FLAG_NO_CREATE, getBroadcast returns only an existing PendingIntent with the same
        // request code, action and component, so a non-null result shows an alert was registered
        // under this id. FLAG_MUTABLE lets send merge in the extra below.
        PendingIntent proximity = PendingIntent.getBroadcast(app, alertId, watched, PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_MUTABLE);
        assertNotNull(proximity);
        // The fill-in intent supplies KEY_PROXIMITY_ENTERING as the location manager would.
        proximity.send(app, 0, new Intent().putExtra(LocationManager.KEY_PROXIMITY_ENTERING, entering));
        waitFor(() -> shadowOf(app).peekNextStartedService() != null);
        Intent work = shadowOf(app).getNextStartedService();
        assertEquals(BorderCrossingService.class.getName(), work.getComponent().getClassName());
        // Robolectric only records started services, so the service is built here and given a
        // start command.
        Robolectric.buildService(BorderCrossingService.class, work).create().startCommand(0, 1);

        waitFor(() -> !server.data.root("places").all("crossing").isEmpty());
        Rec crossing = server.data.root("places").all("crossing").get(0);
        assertEquals("101", crossing.get("personId"));
        assertEquals("1", crossing.get("place"));
        // Entering maps to IN and START; leaving maps to OUT and END.
        assertEquals(entering ? "IN" : "OUT", crossing.get("direction"));
        assertEquals(entering ? "START" : "END", crossing.get("side"));
    }
}
