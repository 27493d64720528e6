/*
 * Runs the punch checker's geofence rules against a controller built from access flags given as a
 * space-separated list. evaluate turns the list into FACP XML and adds one known place with a 150
 * m punch radius. It then selects the GEO_FENCING_UTILS mode and evaluates a punch at a given
 * location, or with none. Tests read the resulting action and fence status. The last test instead
 * overrides fetchLocation and expects no last record when the transfers are empty.
 */
package com.pelviza.mobile.android.geofencing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.location.Location;

import com.pelviza.mobile.android.bean.AccessPermissions;
import com.pelviza.mobile.android.bean.xml.autocontext.KnownPlace;
import com.pelviza.mobile.android.bean.xml.transfer.EmployeeTransfers;
import com.pelviza.mobile.android.punch.PunchCheckerFactory;
import com.pelviza.mobile.android.punch.PunchResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The geofence rules a punch passes before it is sent: inside a known place it goes, outside or
 * without a location it is refused unless the access flags let it go marked.
 */
@RunWith(RobolectricTestRunner.class)
public class GeofencePunchRulesTest {

	/**
	 * Base flags every case starts from. Tests append more after a space, so split(" ") in
	 * evaluate yields one flag per FACP.
	 */
	private static final String GEOFENCING = "EA_GEOFENCING EMPLOYEE_LOCATION_RECORD_DATA";

	@Test
	public void punchInsideAKnownPlaceGoesUnmarked() {
		// About 7 m from the place's center: 0.00005° of latitude is about 5.6 m, and 0.00005° of
		// longitude at 45.5° is about 3.9 m. That is well inside the 150 m radius.
		PunchResult result = evaluate(GEOFENCING, at(45.50175, -73.56725));
		assertEquals(PunchResult.PunchAction.FORWARD_PUNCH_TO_SERVER, result.punchAction);
		assertEquals(PunchResult.FenceStatus.NONE, result.fenceStatus);
	}

	@Test
	public void punchOutsideIsRefusedUnlessPunchingOutsideIsAllowedThenMarked() {
		// About 0.1° north and 0.13° west of the place, roughly 11 km and 10 km, so about 15 km
		// away and far outside the radius.
		Location away = at(45.60, -73.70);
		assertEquals(PunchResult.PunchAction.REJECT_PUNCH_OUTSIDE_FENCE, evaluate(GEOFENCING, away).punchAction);
		PunchResult allowed = evaluate(GEOFENCING + " ALLOW_PUNCHING_WHEN_NOT_IN_KNOWNPLACE", away);
		assertEquals(PunchResult.PunchAction.FORWARD_PUNCH_TO_SERVER, allowed.punchAction);
		assertEquals(PunchResult.FenceStatus.OUTSIDE_FENCE, allowed.fenceStatus);
	}

	@Test
	public void punchWithoutLocationNeedsBothNoDataAndOutsideFlags() {
		// Allowing punches outside a known place is not enough when there is no location at all.
		assertEquals(PunchResult.PunchAction.REJECT_PUNCH_LOCATION_INFO_MISSING,
				evaluate(GEOFENCING + " ALLOW_PUNCHING_WHEN_NOT_IN_KNOWNPLACE", null).punchAction);
		PunchResult allowed = evaluate(GEOFENCING + " ALLOW_PUNCHING_WHEN_NOT_IN_KNOWNPLACE EMPLOYEE_LOCATION_RECORD_MOBILE_PUNCH_NO_DATA", null);
		assertEquals(PunchResult.PunchAction.FORWARD_PUNCH_TO_SERVER, allowed.punchAction);
		assertEquals(PunchResult.FenceStatus.UNVERIFIED_LOCATION, allowed.fenceStatus);
	}

	@Test
	public void withoutAPrimaryLaborAccountNoRecentTransferIsSuggested() {
		final Location here = at(45.50175, -73.56725);
		// The anonymous subclass returns a fixed location instead of asking the device.
		GeofencePunchController controller = new GeofencePunchController() {
			@Override
			protected Location fetchLocation() {
				return here;
			}
		};
		controller.setPunchConfig(AccessPermissions.loadFromString(RuntimeEnvironment.getApplication(), "<FACPs>"
				+ "<FACP name=\"EA_GEOFENCING\"><action>ALLOWED</action></FACP>"
				+ "<FACP name=\"EMPLOYEE_LOCATION_RECORD_DATA\"><action>ALLOWED</action></FACP></FACPs>"));
		// Empty transfers carry no known places and no labor account.
		controller.setLocationRecord(new EmployeeTransfers());
		assertNull(controller.getLastRecord());
	}

	private static PunchResult evaluate(String allowed, Location location) {
		StringBuilder xml = new StringBuilder("<FACPs>");
		for (String flag : allowed.split(" ")) {
			xml.append("<FACP name=\"").append(flag).append("\"><action>ALLOWED</action></FACP>");
		}
		GeofencePunchController controller = new GeofencePunchController();
		controller.setPunchConfig(AccessPermissions.loadFromString(RuntimeEnvironment.getApplication(), xml + "</FACPs>"));
		KnownPlace store = new KnownPlace();
		store.id = "1";
		store.latitude = 45.50170;
		store.longitude = -73.56730;
		store.punchRadius = 150;
		EmployeeTransfers transfers = new EmployeeTransfers();
		transfers.knownPlaces.add(store);
		controller.setLocationRecord(transfers);
		controller.setPunchMode(GeofencePunchController.PunchMode.GEO_FENCING_UTILS);
		// PunchLocation wraps the location, which is null in the no-location cases.
		return PunchCheckerFactory.createPunchChecker(controller).evaluatePunch(null, new PunchLocation(location));
	}

	private static Location at(double latitude, double longitude) {
		Location location = new Location("gps");
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		// The accuracy of 10 m is small beside the 150 m radius.
		location.setAccuracy(10);
		return location;
	}
}
