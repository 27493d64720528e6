package com.pelviza.mobile.android;

import static com.pelviza.mobile.android.JobTestSupport.chooseMenuItem;
import static com.pelviza.mobile.android.JobTestSupport.fix;
import static com.pelviza.mobile.android.JobTestSupport.labels;
import static com.pelviza.mobile.android.JobTestSupport.logOnAndGoHome;
import static com.pelviza.mobile.android.JobTestSupport.nextStarted;
import static com.pelviza.mobile.android.JobTestSupport.open;
import static com.pelviza.mobile.android.JobTestSupport.openModule;
import static com.pelviza.mobile.android.JobTestSupport.returnResult;
import static com.pelviza.mobile.android.JobTestSupport.tapRow;
import static com.pelviza.mobile.android.JobTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.location.LocationManager;
import android.preference.Preference;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.pelviza.mobile.android.common.data.MobileDatabase;
import com.pelviza.mobile.android.extensions.ExtensionModuleActivity;
import com.pelviza.mobile.android.location.KronosLocationService;
import com.pelviza.mobile.android.preferences.KronosMobilePreferencesActivity;
import com.pelviza.mobile.android.preferences.configuration.AbstractListCache;
import com.pelviza.mobile.android.preferences.configuration.KnownPlacesConfiguration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubserver.Rec;
import stubserver.WorkforceServer;

/**
 * I'm Here: a location fix reaching a screen with the I'm Here item is matched against the known
 * places, once they are loaded (no server error for a fix that came while they loaded); the item
 * names the place, and I'm Here saves the user's mapping for it; an extension
 * module shows the item only where it attaches I'm Here. Its own class:
 * the location service keeps the first LocationManager it meets for the JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class ImHereJobTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private WorkforceServer server;

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void theKnownPlaceTheDeviceIsAtIsNamedAndItsMappingSaved() throws Exception {
		server = WorkforceServer.start(0);
		AbstractListCache.clearAll();
		JobTestSupport.releaseDevice();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		HomeActivity home = logOnAndGoHome(server.getUrl(), "eortiz", "Here-5");
		// The user turns on Settings → Use my location (not the punch screen's prompt: that screen loads the known places).
		waitFor(() -> MobileDatabase.getDefaultInstance().getCachedPunchFacps("104") != null);
		chooseMenuItem(home, R.id.app_menu_settings);
		ListView rows = (ListView) open(KronosMobilePreferencesActivity.class, nextStarted()).findViewById(android.R.id.list);
		for (int i = 0; i < rows.getCount(); i++) {
			if ("Use my location".equals(String.valueOf(((Preference) rows.getItemAtPosition(i)).getTitle()))) tapRow(rows, i);
		}

		// The GPS knows where the device is, away from every known place, before Exceptions opens and loads them.
		LocationManager gps = app.getSystemService(LocationManager.class);
		shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(gps).simulateLocation(fix(45.60, -73.70));
		openModule(home, "Exceptions");
		ActivityController<ExceptionsEmployeesActivity> opening =
				Robolectric.buildActivity(ExceptionsEmployeesActivity.class, nextStarted()).create().start().postCreate(null).resume();
		// The system creates the location service the screen bound: its fixes come while the places load.
		assertFalse(KnownPlacesConfiguration.getInstance(app).hasItems());
		Robolectric.buildService(KronosLocationService.class).create();
		ExceptionsEmployeesActivity exceptions = opening.visible().topActivityResumed(true).get();
		MenuItem imHere = shadowOf(exceptions).getOptionsMenu().findItem(R.id.app_menu_location_context);

		// Once they are loaded no "Server error" covers the list, and the fix is matched: the item says
		// the device is at no known place, and I'm Here can't be opened.
		waitFor(() -> KnownPlacesConfiguration.getInstance(app).hasItems());
		assertEquals("dialogs over the list", 0, ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing).count());
		String away = app.getString(R.string.app_menu_auto_location_default_text);
		waitFor(() -> imHere.isVisible() && away.equals(String.valueOf(imHere.getTitle())));
		assertFalse(imHere.isEnabled());

		shadowOf(gps).simulateLocation(fix(45.50175, -73.56725));
		waitFor(() -> "Store 12".equals(String.valueOf(imHere.getTitle())) && imHere.isEnabled());
		chooseMenuItem(exceptions, R.id.app_menu_location_context);
		IMHereActivity here = open(IMHereActivity.class, nextStarted());
		assertEquals("Store 12", ((TextView) here.findViewById(R.id.textview_city_name)).getText().toString());
		// The user picks another hyperfind for the place: its context is saved too, and Done still closes.
		tapRow((ListView) here.findViewById(R.id.param_list), 0);
		Intent search = nextStarted();
		CodeListSearchActivity codes = open(CodeListSearchActivity.class, search);
		ListView hyperfinds = (ListView) codes.findViewById(R.id.code_search_list);
		waitFor(() -> labels(hyperfinds).contains("Front End"));
		tapRow(hyperfinds, labels(hyperfinds).indexOf("Front End"));
		returnResult(here, search, codes);
		Button done = (Button) here.findViewById(R.id.im_here_button_done);
		assertEquals("Done", done.getText().toString());
		done.performClick();
		waitFor(here::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(here).getResultCode());
		Rec mapping = server.data.root("places").all("mapping").get(0);
		assertEquals("1", mapping.get("knownPlace"));
		assertEquals("104", mapping.get("personId"));
		assertEquals("2", mapping.get("hyperfind"));

		// A module whose menu has no I'm Here item attached shows no location item; one with it, the place.
		// Likewise the context item: none on Team Board, which has no module context; Team Timecards' shows.
		openModule(home, "Team Board");
		Activity board = open(ExtensionModuleActivity.class, nextStarted());
		assertFalse(shadowOf(board).getOptionsMenu().findItem(R.id.app_menu_location_context).isVisible());
		assertFalse(shadowOf(board).getOptionsMenu().findItem(R.id.app_menu_app_context).isVisible());
		openModule(home, "Team Timecards");
		Menu timecards = shadowOf(open(ExtensionModuleActivity.class, nextStarted())).getOptionsMenu();
		MenuItem location = timecards.findItem(R.id.app_menu_location_context);
		waitFor(() -> location.isVisible() && "Store 12".equals(String.valueOf(location.getTitle())));
		assertTrue(timecards.findItem(R.id.app_menu_app_context).isVisible());
	}

}
