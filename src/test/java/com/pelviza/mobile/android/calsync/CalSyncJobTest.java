/*
 * Drives calendar sync through the settings screen against an in-memory calendar provider, which
 * is registered under CalendarContract's authority before each test. The CALSYNC flag is switched
 * on by writing into the FeatureFlags singleton's private map through reflection, and it is set
 * back to false after each test so that later tests see this build's value. One test checks that
 * the entry is absent. The other taps the entry, picks a calendar, publishes the demo shift and
 * reads back the event row the app inserted.
 */
package com.pelviza.mobile.android.calsync;

import static com.pelviza.mobile.android.JobTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.preference.Preference;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Events;
import android.widget.ListView;
import android.widget.Spinner;

import com.pelviza.mobile.android.R;
import com.pelviza.mobile.android.preferences.KronosMobilePreferencesActivity;
import com.pelviza.mobile.android.preferences.SettingsFragment;

import java.lang.reflect.Field;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.feature.FeatureFlags;

/**
 * Calendar sync from the settings screen into the device's calendars: the entry shows only with
 * the CALSYNC flag (off in this build); with it, the user picks an account and one of its calendars
 * and publishes a shift there.
 */
@RunWith(RobolectricTestRunner.class)
public class CalSyncJobTest {

	/** The device's calendar provider (the host's part): two accounts, three calendars. */
	public static class DeviceCalendar extends ContentProvider {
		private SQLiteDatabase db;

		@Override
		public boolean onCreate() {
			// A null path gives an in-memory database that lives only as long as this provider.
			db = SQLiteDatabase.create(null);
			db.execSQL("create table calendars (_id integer primary key, account_name text, calendar_displayName text, isPrimary integer, account_type text)");
			db.execSQL("create table events (_id integer primary key, calendar_id integer, dtstart integer, dtend integer, title text, description text, eventTimezone text)");
			// Two of the three calendars share one account name, so there are two accounts, and
			// picking the first lists its two calendars (ids 1 and 3).
			db.execSQL("insert into calendars values (1, 'aclark@example.com', 'aclark', 1, 'com.google'), (2, 'aclark@pelviza.com', 'Calendar', 1, 'com.android.exchange'), (3, 'aclark@example.com', 'Work', 0, 'com.google')");
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// The table is chosen by the URI's last path segment, so the calendars and events
			// content URIs each reach their own table.
			return db.query(uri.getLastPathSegment(), projection, selection, args, null, null, order);
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// The new row id is appended to the URI, as a content provider's insert returns.
			return ContentUris.withAppendedId(uri, db.insert(uri.getLastPathSegment(), null, values));
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			// Updates and deletes change nothing and report zero rows.
			return 0;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}
	}

	@Before
	public void device() {
		// Registered before each test so that CalendarContract URIs resolve to this provider.
		Robolectric.setupContentProvider(DeviceCalendar.class, CalendarContract.AUTHORITY);
	}

	@After
	public void buildFlags() throws Exception {
		// The flag map belongs to a singleton that outlives a single test, so CALSYNC is set back
		// to false after each one.
		flags().put("CALSYNC", false);
	}

	/** The flags as a build with FEATURE_CALSYNC set would read them. */
	@SuppressWarnings("unchecked")
	private static Map<String, Boolean> flags() throws Exception {
		// Reads the private featureMap field of the singleton; the live map is returned, so a put
		// takes effect at once.
		Field map = FeatureFlags.class.getDeclaredField("featureMap");
		map.setAccessible(true);
		return (Map<String, Boolean>) map.get(FeatureFlags.getInstance());
	}

	private static Preference calSyncEntry() {
		KronosMobilePreferencesActivity activity = Robolectric.buildActivity(KronosMobilePreferencesActivity.class).setup().get();
		// Idling the main looper commits the settings fragment before it is looked up by tag.
		shadowOf(Looper.getMainLooper()).idle();
		SettingsFragment settings = (SettingsFragment) activity.getFragmentManager().findFragmentByTag("KronosMobilePreferencesFragment");
		// Gives null when the settings screen has no calendar sync entry.
		return settings.findPreference(settings.getString(R.string.preferences_cal_sync_settings_key));
	}

	@Test
	public void thisBuildShowsNoCalendarSync() {
		assertNull(calSyncEntry());
	}

	@Test
	public void aShiftPublishedFromSettingsLandsInTheChosenCalendar() throws Exception {
		// The flag is set before the settings activity is built, since the entry is looked up only
		// when the screen is created.
		flags().put("CALSYNC", true);
		Preference entry = calSyncEntry();
		// Its row tapped in the settings list.
		ListView rows = (ListView) ((Activity) entry.getContext()).findViewById(android.R.id.list);
		// The entry's row is found by identity and tapped, as a user would tap it.
		for (int i = 0; i < rows.getCount(); i++) if (rows.getItemAtPosition(i) == entry) tapRow(rows, i);
		// The activity started by that tap is opened as CalSyncConfigActivity.
		CalSyncConfigActivity config = open(CalSyncConfigActivity.class, nextStarted());

		Spinner accounts = (Spinner) config.findViewById(R.id.account_spinner);
		Spinner calendars = (Spinner) config.findViewById(R.id.calendar_spinner);
		// The three calendars reduce to two distinct accounts; the second account's label carries
		// "(Exchange)", matching its account type.
		assertEquals(2, accounts.getCount());
		assertEquals("aclark@pelviza.com (Exchange)", accounts.getItemAtPosition(1).toString());
		// The calendar list is waited on until it holds the first account's two calendars, the
		// primary one and Work.
		waitFor(() -> calendars.getCount() == 2);
		assertEquals("Work", calendars.getItemAtPosition(1).toString());
		// Work is chosen, the calendar with id 3.
		choose(calendars, 1);

		// The demo button opens a confirmation dialog, and its positive button publishes the
		// shift.
		tap(((AlertDialog) tapForDialog(config.findViewById(R.id.cal_sync_demo_button))).getButton(AlertDialog.BUTTON_POSITIVE));

		Cursor events = config.getContentResolver().query(Events.CONTENT_URI,
				new String[] {Events.CALENDAR_ID, Events.TITLE, Events.DTSTART, Events.DTEND}, null, null, null);
		assertEquals(1, events.getCount());
		events.moveToFirst();
		// Calendar id 3 shows that the event went to the chosen Work calendar.
		assertEquals(3, events.getLong(0));
		assertEquals("Regular Shift", events.getString(1));
		// The shift lasts 7.5 hours, 7.5 × 3,600,000 = 27,000,000 ms between dtstart and dtend.
		assertEquals(7.5 * 3600000, events.getLong(3) - events.getLong(2), 0);
	}
}
