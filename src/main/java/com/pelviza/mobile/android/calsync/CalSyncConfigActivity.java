/*
 * Screen for choosing a device calendar: after injection in onCreate it fills an account spinner
 * with one entry per distinct account name, and choosing an account refills a calendar spinner
 * with that account's calendars and records the chosen calendar's id. The demo button opens a
 * dialog whose editable text is parsed into start, end, title and description and inserted into
 * the selected calendar through the injected CalendarProvider. Apply only shows a short toast and
 * cancel closes the screen. The account list comes from calendars read once and cached.
 */
package com.pelviza.mobile.android.calsync;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.inject.Inject;
import com.google.inject.Key;
import com.pelviza.mobile.android.KronosMobile;
import com.pelviza.mobile.android.R;
import com.pelviza.mobile.android.calendar.CalendarInfo;
import com.pelviza.mobile.android.calendar.CalendarProvider;
import com.pelviza.mobile.android.logging.AppLog;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import roboguice.RoboGuice;
import roboguice.inject.InjectView;
import roboguice.util.RoboContext;

/**
 * Extends plain Activity and implements RoboContext itself, so it supplies the scoped object map
 * and runs injection by hand in onCreate.
 */
public class CalSyncConfigActivity extends Activity implements RoboContext {

    private String tag = this.getClass().getSimpleName() + ": ";

    /**
     * Injected in onCreate before the layout is set; every calendar read and write on this screen
     * goes through it.
     */
    @Inject CalendarProvider calProvider;

    @InjectView(R.id.account_spinner) Spinner accountSpinner;
    @InjectView(R.id.calendar_spinner) Spinner calendarSpinner;
    @InjectView(R.id.sync_period_edit_text) EditText syncPeriodEditText;
    @InjectView(R.id.enabled_check_box) CheckBox enabledCheckBox;
    @InjectView(R.id.cal_sync_cancel_button) Button cancelButton;
    @InjectView(R.id.cal_sync_apply_button) Button applyButton;
    @InjectView(R.id.cal_sync_demo_button) Button demoButton;

    /**
     * Filled on the first getCalendars call and not refreshed while the activity lives.
     */
    List<CalendarInfo> calendars = null;
    /**
     * Zero until the calendar spinner reports a selection; the demo dialog publishes to whatever
     * value is here.
     */
    long selectedCalendarId;

    /**
     * Backing store handed to RoboGuice through getScopedObjectMap.
     */
    protected HashMap<Key<?>, Object> scopedObjectMap = new HashMap<Key<?>, Object>();

    private void showTodoToast() {
        Toast.makeText(this, "TODO", Toast.LENGTH_SHORT).show();
    }

    private void setupButtons() {
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTodoToast();
            }
        });

        demoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFakeEventDialog();
            }
        });
    }

    /**
     * Queries the provider only while the cache is null, so later calls return the same list even
     * if device calendars change.
     */
    private List<CalendarInfo> getCalendars() {
        if (this.calendars == null) {
            this.calendars = calProvider.getCalendars(this);
        }

        return this.calendars;
    }

    /**
     * Each account name appears once, represented by its first calendar; that calendar's account
     * type is used later for filtering, so two accounts sharing a name but differing in type
     * collapse into one entry.
     */
    private void populateAccounts() {
        List<CalendarInfo> calendars = getCalendars();

        List<AccountItem> accounts = new ArrayList<AccountItem>();
        Set<String> accountsFound = new HashSet<String>();
        for (CalendarInfo calendar : calendars) {
            if (!accountsFound.contains(calendar.getAccountName())) {
                accountsFound.add(calendar.getAccountName());
                accounts.add(new AccountItem(calendar));
            }
        }

        // ArrayAdapter labels each row with the item's toString, which AccountItem builds from the
        // account name and type label.
        ArrayAdapter<AccountItem> spinnerArrayAdapter = new ArrayAdapter<AccountItem>(this, android.R.layout.simple_spinner_item, accounts);

        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        accountSpinner.setAdapter(spinnerArrayAdapter);
    }

    /**
     * The cast to CalendarInfo works because the account adapter holds AccountItem objects; every
     * selection calls populateCalendars again.
     */
    private void setupAccountSpinner() {
        final Context activity = this;
        accountSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                CalendarInfo item = (CalendarInfo) parent.getItemAtPosition(position);
                populateCalendars(activity, item);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    private void populateCalendars(Context activity, CalendarInfo selectedItem) {

        // Asks the provider afresh instead of using the cached list, so the calendar spinner
        // reflects calendars as they are when the account is chosen.
        List<CalendarInfo> calendars = calProvider.getCalendarsForAccount(activity, selectedItem.getAccountType(), selectedItem.getAccountName());

        List<CalendarItem> calItems = new ArrayList<CalendarItem>();
        for (CalendarInfo calendar : calendars) {
            calItems.add(new CalendarItem(calendar));
        }

        ArrayAdapter<CalendarItem> spinnerArrayAdapter = new ArrayAdapter<CalendarItem>(this, android.R.layout.simple_spinner_item, calItems);

        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        calendarSpinner.setAdapter(spinnerArrayAdapter);

        // Each account choice installs a new listener that replaces the previous one and only
        // stores the picked calendar's id.
        calendarSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                CalendarInfo item = (CalendarInfo) parent.getItemAtPosition(position);
                selectedCalendarId = item.getId();

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    private long getSelectedCalendarId() {
        return selectedCalendarId;
    }

    private void logDebug(String logline) {
        AppLog.info("UKGMobile", tag + logline);
    }

    /**
     * Parses "yyyy-MM-dd HH:mm" in the default time zone and locale; a single-digit hour such as
     * 9:00 still parses because numeric fields accept fewer digits than the pattern. On failure it
     * prints the stack trace and returns null, which publishFakeEvent reports as an invalid date.
     */
    private static Date parseDate(String dateString) {
        final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date date = null;
        try {
            date = dateFormat.parse(dateString);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * Expects at least four lines in the order start, end, title, description; the key text is
     * ignored and each value is the piece between the first and second "=", trimmed, so "Title =
     * Regular Shift" gives "Regular Shift". Fewer lines or a line without "=" throws
     * ArrayIndexOutOfBoundsException.
     */
    private void publishFakeEvent(String configLines, long calendarId) {
        String[] lines = configLines.split("\n");
        Date start = parseDate(lines[0].split("=")[1].trim());
        Date end = parseDate(lines[1].split("=")[1].trim());
        if (start == null || end == null) {
            Toast.makeText(this, "Invalid date", Toast.LENGTH_SHORT).show();
            return;
        }
        String title = lines[2].split("=")[1].trim();
        String desc = lines[3].split("=")[1].trim();
        // The event time zone is the fixed "America/New_York" string, not the device's zone.
        calProvider.insertEvent(this, calendarId, start, end, "America/New_York", title, desc);
    }

    private void showFakeEventDialog() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);

        alert.setTitle("Fake Event Details");
        // Set an EditText view to get user input
        final EditText input = new EditText(this);
        input.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        alert.setView(input);

        alert.setPositiveButton("Publish", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                // Uses the id last stored by the calendar spinner's listener, which is zero if
                // none was reported.
                long calendarId = getSelectedCalendarId();
                String value = input.getText().toString();
                Toast.makeText(getApplicationContext(), value, Toast.LENGTH_SHORT).show();

                publishFakeEvent(value, calendarId);
            }
        });

        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        });

        // Sample text in the exact four-line format that publishFakeEvent parses, placed in the
        // dialog's edit field.
        String body = "" +
                "Start = 2017-08-08 9:00\n" +
                "End = 2017-08-08 16:30\n" +
                "Title = Regular Shift\n" +
                "Description = Regular Shift, 9:00am - 4:30pm";

        input.setText(body);
        alert.show();
    }

    @Override
    public Map<Key<?>, Object> getScopedObjectMap() {
        return scopedObjectMap;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Non-view members are injected before setContentView and view members after it, because
        // the @InjectView fields can only be resolved once the layout is inflated.
        RoboGuice.getInjector(this).injectMembersWithoutViews(this);

        this.setContentView(R.layout.calsync_config);

        RoboGuice.getInjector(this).injectViewMembers(this);

        // Accounts are loaded first, then the listener that loads each account's calendars is
        // attached, then the buttons are wired.
        populateAccounts();
        setupAccountSpinner();

        setupButtons();
    }

    /**
     * Copy of a CalendarInfo whose toString is the display name, which the calendar spinner shows
     * as its label.
     */
    class CalendarItem extends CalendarInfo {
        public CalendarItem(CalendarInfo calendar) {
            super(calendar.getId(), calendar.getAccountType(), calendar.getDisplayName(), calendar.getAccountName(), calendar.isPrimary());
        }

        @Override
        public String toString() {
            return getDisplayName();
        }
    }

    /**
     * Copy of a calendar that labels an account entry in the account spinner.
     */
    class AccountItem extends CalendarInfo {

        public AccountItem(CalendarInfo calendar) {
            super(calendar.getId(), calendar.getAccountType(), calendar.getDisplayName(), calendar.getAccountName(), calendar.isPrimary());
        }

        /**
         * Maps the two recognized account types to localized labels from the KronosMobile
         * instance's resources and wraps them as " (label)"; any other type gives null, so
         * "com.google" yields the account name followed by the Google label in parentheses.
         */
        private String getCalendarTypeLabel(CalendarInfo calendar) {
            Context context = KronosMobile.getInstance();

            String type = null;

            if (calendar.getAccountType().equals("com.google")) {
                type = context.getResources().getString(R.string.calendar_type_google);
            } else if (calendar.getAccountType().equals("com.android.exchange")) {
                type = context.getResources().getString(R.string.calendar_type_exchange);
            }

            if (type != null) {
                type = " (" + type + ")";
            }

            return type;
        }

        @Override
        public String toString() {
            String type = getCalendarTypeLabel(this);
            // Falls back to the bare account name when the account type has no label.
            return getAccountName() + (type != null ? type : "");
        }
    }
}
