/*
 * Shows a list of schedule items for a run of days from a chosen start date, and loads a new range
 * from a REST endpoint when the user picks a date, taps or presses left or right to move by one
 * span, or refreshes. onCreate wires the views, then handleIntent builds the adapter from the
 * Schedule delivered with the intent and takes the start date from the SCHEDULE_DATE_EXTRA string
 * or from today. Each navigation path works out a start and end date, calls requestSchedule and
 * marks the screen busy, which disables the list until setIdle runs. Subclasses supply the
 * adapter, title and item click behavior, and may change the day count or allow past dates.
 */
package com.pelviza.mobile.android;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;

import com.pelviza.mobile.android.adapter.ScheduleAdapter;
import com.pelviza.mobile.android.bean.DateTimeFormatHelper;
import com.pelviza.mobile.android.bean.ModuleList;
import com.pelviza.mobile.android.bean.Schedule;
import com.pelviza.mobile.android.bean.Timestamped;
import com.pelviza.mobile.android.http.rest.RESTResponse;
import com.pelviza.mobile.android.http.rest.RestRequest2;
import com.pelviza.mobile.android.http.rest.RestRequestFactory2;
import com.pelviza.mobile.android.http.rest.RestResultHandler;
import com.pelviza.mobile.android.http.rest.RestResultHandlerFactory;
import com.pelviza.mobile.android.http.rest.activity.ActivityRestCallback;
import com.pelviza.mobile.android.http.rest.activity.KMActivity;
import com.pelviza.mobile.android.preferences.AppPreferences;
import com.pelviza.mobile.android.widget.EditDate;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.joda.time.LocalDate;
import org.restlet.data.Method;
import org.restlet.data.Status;

public abstract class BaseScheduleActivity extends KMActivity {
    public static final int NO_ID = -1;
    public static final String RESPONSE_EXTRA = BaseScheduleActivity.class.getName() + ".response";
    public static final String SELECTED_ROW_ID_EXTRA = BaseScheduleActivity.class.getName() + ".selectedRowID";
    public static final String SCHEDULE_DATE_EXTRA = BaseScheduleActivity.class.getName() + ".scheduledate";
    public static final String EXTRA_SCHEDULE_LAUNCH = BaseScheduleActivity.class.getName() + ".launch";
    public static final String EXTRA_SCHEDULE_ID = BaseScheduleActivity.class.getName() + ".scheduleid";
    public static final int MAX_ITEMS = 100;
    /**
     * Used as today in demo mode, through getDefaultDate.
     */
    static final LocalDate DEMO_DATE = new LocalDate(2016, 6, 27);
    protected ScheduleAdapter scheduleAdapter;
    protected ImageView prevWeekButton;
    protected ImageView nextWeekButton;
    protected EditDate dateSelector;
    /**
     * Set when the activity is created, and replaced by getDefaultDate() in handleIntent when demo
     * mode is on. It is the lower bound for navigation unless allowsPastDates returns true.
     */
    protected LocalDate today = new LocalDate();
    protected LocalDate scheduleDate;
    ListView scheduleItemList;
    /**
     * Read from the intent in handleIntent. It must be set before requestSchedule runs, which
     * reads its widgetInstanceId and moduleId.
     */
    ModuleList.ScheduleEmployeeModule scheduleEmployee;
    /**
     * Each request gets a new ActivityRestCallback bound to this activity. It is the second
     * handler in the list passed to RestRequestFactory2.
     */
    private RestResultHandler createRestCallback() {

        return new ActivityRestCallback(this, true);
    }

    /**
     * Scrolls the list so the row whose id came in SELECTED_ROW_ID_EXTRA sits at the top. Nothing
     * happens when the extra is absent, which yields the NO_ID default, or when the adapter
     * returns -1 for an id it does not hold. It needs the adapter that handleIntent sets.
     */
    private void restoreSelection() {
        Long selectedId = getIntent().getLongExtra(SELECTED_ROW_ID_EXTRA, NO_ID);
        if (selectedId != NO_ID) {
            int position = scheduleAdapter.findPosition(selectedId);
            if (position != -1) {
                scheduleItemList.setSelectionFromTop(position, 0);
            }
        }
    }

    /**
     * Must run before handleIntent, which uses dateSelector, scheduleItemList and prevWeekButton.
     * One WeekNavListener serves both arrow buttons and tells them apart by view id.
     */
    private void setupViews() {
        scheduleItemList = (ListView) findViewById(R.id.schedule_item_list);
        setEmptyListView(scheduleItemList, 0, R.string.my_schedule_activity_empty_list_label);
        scheduleItemList.setOnItemClickListener(new ItemClickListener());
        dateSelector = (EditDate) findViewById(R.id.scheduledate_buton);
        dateSelector.setOnDateSetListener(new DatePickerListener());
        dateSelector.setOnKeyListener(keyListener);
        // Focus on the date selector lets keyListener receive D-pad left and right.
        dateSelector.requestFocus();
        WeekNavListener weekNav = new WeekNavListener();
        prevWeekButton = (ImageView) findViewById(R.id.schedule_prev_week);
        prevWeekButton.setOnClickListener(weekNav);
        nextWeekButton = (ImageView) findViewById(R.id.schedule_next_week);
        nextWeekButton.setOnClickListener(weekNav);
    }

    /**
     * Start date used in demo mode; subclasses may override it.
     */
    protected LocalDate getDefaultDate() {
        return DEMO_DATE;
    }

    /**
     * Sends both dates as ISO strings, along with the widget instance id, as query parameters. The
     * request bundle stores the start date under SCHEDULE_DATE_EXTRA, the key handleIntent reads,
     * and stores the employee module under its own module id.
     */
    protected void requestSchedule(LocalDate startDate, LocalDate endDate) {
        Map<String, Object> queryParams = new HashMap<>();
        String start = DateTimeFormatHelper.formatDateIso(startDate);
        String end = DateTimeFormatHelper.formatDateIso(endDate);
        queryParams.put("StartDate", start);
        queryParams.put("EndDate", end);
        queryParams.put("instanceId", scheduleEmployee.widgetInstanceId);

        Bundle reqData = new Bundle();
        reqData.putString(SCHEDULE_DATE_EXTRA, start);
        reqData.putParcelable(scheduleEmployee.moduleId, scheduleEmployee);

        // Handles only a 200 OK response of the schedule content type. The activity callback
        // follows it in the handler list.
        RestResultHandler schedHandler = RestResultHandlerFactory.createHandler(Status.SUCCESS_OK, R.string.content_type_schedule, 0, 0);
        // Create the request
        RestRequest2 req = RestRequestFactory2.executeXml(this,
                Method.GET,
                "/bridge/mobile/scheduleEmployee/rest/{apiversion}/scheduleinitialize?{_queryParams_}",
                null, null,
                queryParams,
                Arrays.asList(schedHandler, createRestCallback()),
                reqData);
        // A null result from the factory is skipped; any other request goes to
        // registerForAutoCancellation.
        if (req != null) {
            registerForAutoCancellation(req);
        }

    }

    @Override
    protected void handleIntent(Timestamped data) {
        // The cast requires the delivered data to be a Schedule.
        Schedule schedule = (Schedule) data;
        scheduleEmployee = getIntent().getParcelableExtra("com.pelviza.wfc.mobile.scheduleemployee");
        if (AppPreferences.isDemoMode(getApplicationContext())) {
            today = getDefaultDate();
        }
        EditDate.DateFormatter formatter = new EditDate.DateFormatter() {
            @Override
            public String format(Context ctx, long dateMillis) {
                return DateTimeFormatHelper.formatSystemDate(ctx, dateMillis);

            }

        };
        dateSelector.setFormatter(formatter);
        // A date carried in the intent takes precedence. Otherwise the range starts today, which
        // in demo mode is the default date.
        if (getIntent().hasExtra(SCHEDULE_DATE_EXTRA)) {
            scheduleDate = DateTimeFormatHelper.parseDateIso(getIntent().getStringExtra(SCHEDULE_DATE_EXTRA));
            dateSelector.setDate(scheduleDate);
        } else {
            scheduleDate = today;
            dateSelector.setDate(scheduleDate);
        }

        scheduleAdapter = createAdapter(this, schedule, scheduleDate);
        scheduleAdapter.refresh();
        scheduleItemList.setAdapter(scheduleAdapter);
        // When the range starts today and past dates are not allowed, there is nothing earlier to
        // show, so the back arrow is disabled. Any other start date enables it again.
        if (scheduleDate.equals(today) && !allowsPastDates()) {
            prevWeekButton.setEnabled(false);
        } else {
            prevWeekButton.setEnabled(true);
        }
        checkBusy();
    }

    /**
     * A failed response re-enables the list, undoing setBusy.
     */
    @Override
    public void handleStartActivityOnDefaultRESTResponseFailed(RESTResponse response, Intent request) {
        setIdle();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, RESPONSE_EXTRA);
        setContentView(R.layout.my_schedule);
        setTitle(MapStore.getInstance().getModuleTitle(getScreenTitle()));
        // Views are found before handleIntent uses them, and the selection is restored only after
        // handleIntent has created the adapter.
        setupViews();
        handleIntent();
        restoreSelection();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.base_schedule_menu, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onNewIntent(Intent startingIntent) {
        super.onNewIntent(startingIntent);
        scheduleItemList.startLayoutAnimation();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.app_menu_refresh:
                onRefresh();
                return true;
        }
        return super.onOptionsItemSelected(item);

    }

    /**
     * Reloads the range that starts at the current scheduleDate. With the default of 7 days, a
     * start of day 10 requests days 10 through 16.
     */
    @Override
    protected void onRefresh() {
        int dayCount = getDayCount();
        LocalDate end = scheduleDate.plusDays(dayCount - 1);
        requestSchedule(scheduleDate, end);
        setBusy();
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        // Any touch or key press clears the error shown on the date selector.
        dateSelector.setError(null, null);
    }

    /**
     * The list stays disabled while a request is pending, so rows cannot be clicked; setIdle
     * enables it again.
     */
    @Override
    protected void setBusy() {
        scheduleItemList.setEnabled(false);
        super.setBusy();
    }

    @Override
    protected void setIdle() {
        scheduleItemList.setEnabled(true);
        super.setIdle();
    }

    protected abstract ScheduleAdapter createAdapter(Context context, Schedule schedule, LocalDate start);

    /**
     * Length of each requested range, and also the step the week arrows move by.
     */
    protected int getDayCount() {
        return 7;
    }

    protected abstract String getScreenTitle();

    @Override
    protected int getRefreshButtonId() {
        return R.id.app_menu_refresh;
    }

    /**
     * When false, the picker refuses dates before today and the back arrow stops at today.
     */
    protected boolean allowsPastDates() {
        return false;
    }

    protected abstract void onScheduleItemClick(AdapterView<?> parent, View view, int position, long id);

    private final class DatePickerListener implements DatePickerDialog.OnDateSetListener {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

            int dayCount = getDayCount();
            // DatePicker months are zero-based while LocalDate expects 1 to 12, hence the +1.
            LocalDate startDate = new LocalDate(year, monthOfYear + 1, dayOfMonth);
            // Picking the date that is already shown does nothing.
            if (scheduleDate != null && scheduleDate.equals(startDate)) {
                return;
            }
            String dateError = null;
            // When past dates are not allowed, a date before today throws a RuntimeException
            // carrying the localized message, so no request is sent.
            if (startDate.compareTo(today) < 0) {
                if (!allowsPastDates()) {
                    dateError = getString(R.string.date_error_before_today);

                }
            }
            if (dateError != null) {
                throw new RuntimeException(dateError);
            }
            // The end date is inclusive, giving dayCount days starting at startDate.
            LocalDate endDate = startDate.plusDays(dayCount - 1);
            requestSchedule(startDate, endDate);
            setBusy();
        }
    }

    private class ItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            onScheduleItemClick(parent, view, position, id);
        }
    }

    private class WeekNavListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            LocalDate start = null, end = null;
            int dayCount = getDayCount();
            // The step is taken from the date shown in the selector, not from scheduleDate.
            LocalDate current = dateSelector.getDate();
            switch (id) {
                case R.id.schedule_prev_week:
                    LocalDate checkDate = current.minusDays(dayCount);
                    // Example with 7 days and past dates refused: today is day 8 and the shown
                    // date is day 10. Stepping back would reach day 3, which is before today, so
                    // the range becomes days 8 to 14. From day 20 the range would be days 13 to
                    // 19.
                    if (checkDate.isBefore(today) && !allowsPastDates()) {
                        start = today;
                        end = start.plusDays(dayCount - 1);
                    } else {
                        start = current.minusDays(dayCount);
                        end = current.minusDays(1);
                    }
                    break;
                case R.id.schedule_next_week:
                    // Moves forward by a whole span: from day 10 with 7 days, it requests days 17
                    // through 23.
                    start = current.plusDays(dayCount);
                    end = current.plusDays(dayCount + dayCount - 1);
            }
            requestSchedule(start, end);
            setBusy();

        }
    }

    private View.OnKeyListener keyListener = new View.OnKeyListener() {

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Only key-down events act, so each press moves once.
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                        // Left is ignored, and the key is not consumed, while the back arrow is
                        // disabled. Right always moves forward.
                        if (prevWeekButton.isEnabled()) {
                            prevWeekButton.performClick();
                            return true;
                        }
                        break;
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        nextWeekButton.performClick();
                        return true;
                }
            }
            return false;

        }
    };
}
