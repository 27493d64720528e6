/*
 * Checks three StaffingHelper rules: how a widget location setting string becomes a location id,
 * how a saved location path fills the selection held by a StaffingContext, and how resetting
 * stored StaffingPreferences brings back the default context. Robolectric supplies the application
 * context that StaffingPreferences needs.
 */
package com.pelviza.mobile.android.staffing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.pelviza.mobile.android.bean.StaffingContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** How the staffing module's location setting and the saved location reach the staffing context. */
@RunWith(RobolectricTestRunner.class)
public class StaffingRulesTest {

	@Test
	public void widgetLocationTypeOneMeansAllHomeLocationsThreeNamesANodeAnythingElseNone() {
		// Setting "1" maps to the all-home-locations id, and "3,42" yields the node id after the
		// comma. A bare path and null both yield the empty string.
		assertEquals(StaffingHelper.ALL_HOME_LOCATIONS_ID, StaffingHelper.extractLocationId("1"));
		assertEquals("42", StaffingHelper.extractLocationId("3,42"));
		assertEquals("", StaffingHelper.extractLocationId("./Northwind/Store 12"));
		assertEquals("", StaffingHelper.extractLocationId(null));
	}

	@Test
	public void savedLocationSelectsItsDeepestNodeAndAllHomeOnlySetsTheFlag() {
		StaffingContext context = new StaffingContext();
		// The second argument is the id path; its last segment, "20" in "/10/20", becomes the
		// selected node's id.
		StaffingHelper.setSelectedLocations("/Northwind/Store 12", "/10/20", context);
		assertFalse(context.selectedLocations.isAllHomeLocations);
		assertEquals("20", context.selectedLocations.selectedLocation.locationID);

		// The same context is reused, so switching to all home locations must also drop the node
		// chosen just before.
		StaffingHelper.setSelectedLocations("All Home Locations", StaffingHelper.ALL_HOME_LOCATIONS_ID, context);
		assertTrue(context.selectedLocations.isAllHomeLocations);
		assertNull(context.selectedLocations.selectedLocation);
	}

	@Test
	public void resetContextIsTheDefaultOne() {
		StaffingPreferences prefs = new StaffingPreferences(RuntimeEnvironment.getApplication());
		// A stored id path is enough to make the preferences differ from the default context.
		prefs.setLocationIds("/10/20");
		assertFalse(StaffingHelper.isDefaultContext(prefs));
		StaffingHelper.resetToDefaultContext(prefs, RuntimeEnvironment.getApplication());
		assertTrue(StaffingHelper.isDefaultContext(prefs));
	}
}
