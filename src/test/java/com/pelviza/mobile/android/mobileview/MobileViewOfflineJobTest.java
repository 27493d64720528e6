package com.pelviza.mobile.android.mobileview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.pelviza.mobile.android.JobTestSupport.*;
import static com.pelviza.mobile.android.mobileview.MobileViewJobTest.*;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import java.util.List;

import com.pelviza.mobile.android.HomeActivity;
import com.pelviza.mobile.android.LaunchActivity;
import com.pelviza.mobile.android.R;
import com.pelviza.mobile.android.StandInServerTest;
import com.pelviza.mobile.android.bean.DateTimeFormatHelper;
import com.pelviza.mobile.android.bean.xml.MobileViewEntry;
import com.pelviza.mobile.android.common.data.MobileDatabase;
import com.pelviza.mobile.android.logon.OfflineLogonActivity;
import com.pelviza.mobile.android.logon.PreLogonActivity;
import com.pelviza.mobile.android.preferences.AppPreferences;

import org.joda.time.LocalDateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.WorkforceServer;

/**
 * A mobile-view form filled in after an offline logon (its class of its own: the app's statics
 * must be those of this run's first logon), kept on the device and sent at the next online logon.
 */
@RunWith(RobolectricTestRunner.class)
public class MobileViewOfflineJobTest extends StandInServerTest {

	@Test
	public void formFilledOfflineIsStoredAndSentWhenBackOnline() throws Exception {
		HomeActivity online = logOnAndGoHome(server.getUrl(), "aclark", "Clock-in1");
		String personId = AppPreferences.getLogonSettings(app).personId;
		// The logon's data gather keeps the views with what each shows offline.
		waitFor(() -> MobileDatabase.getDefaultInstance().getUriValue(personId,
				AppPreferences.getCapability(app, "/bridge/mobile/mobileview/rest/{apiversion}/mobileview")).contains("OfflineRepresentation"));
		// Logged off, so that the next online logon, on the server started again, takes the form.
		chooseMenuItem(online, R.id.app_menu_logoff);
		assertEquals(PreLogonActivity.class, resolve(nextStarted()));
		int port = java.net.URI.create(server.getUrl()).getPort();
		server.stop();

		// The app started again with the server down: the offline logon, then the form from Forms (offline-enabled).
		PreLogonActivity preLogon = openPreLogon();
		Intent started = nextStarted();
		OfflineLogonActivity logon = open(OfflineLogonActivity.class, started);
		enterCredentials(logon, "aclark", "Clock-in1");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(logon::isFinishing);
		returnResult(preLogon, started, logon);
		open(LaunchActivity.class, nextStarted());
		MobileViewDetailActivity form = openView(open(HomeActivity.class, nextStarted()), 0, "Report an incident");
		fillIn(form, "Spilled oil near dock 3");
		form.findViewById(R.id.mobile_view_form_done_button).performClick();

		Intent autoSubmit = nextStarted();
		List<MobileViewEntry> stored = MobileDatabase.getDefaultInstance().getMobileViewRequests(personId);
		assertEquals(1, stored.size());
		long time = autoSubmit.getLongExtra(MobileViewDetailActivity.TRANSACTION_TIME_EXTRA, -1);
		assertEquals(stored.get(0).getMvTimeMS() / 1000, time / 1000);
		MobileViewAutoSubmitFormActivity screen = open(MobileViewAutoSubmitFormActivity.class, autoSubmit);
		String shown = ((TextView) screen.findViewById(R.id.mobileview_datetime)).getText().toString();
		assertTrue(shown, shown.contains(DateTimeFormatHelper.formatLocalTimeCompact(screen, new LocalDateTime(time).toLocalTime())));

		// The server back: the app started again, its next online logon reaching home sends the stored form.
		server = WorkforceServer.start(port);
		shadowOf(app).clearNextStartedActivities();
		HomeActivity home = logOnAndGoHome(server.getUrl(), "aclark", "Clock-in1");
		waitFor(() -> MobileDatabase.getDefaultInstance().getMobileViewRequests(personId).isEmpty());
		assertTrue(reportedFirst(home).contains("Spilled oil near dock 3"));
	}
}
