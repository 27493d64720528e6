/*
 * Shows an employee's form for editing one time-off request and posts the edited request to the
 * server. onCreate binds the views and then handles the intent, and handleIntent(Timestamped)
 * chooses the request, shows or hides rows by request type and sets activeDateField. The paycode
 * and duration spinners write their selections straight into the shared request. The action button
 * runs validateForm, then submitRequest copies the field values into the request, writes it as XML
 * and POSTs it. LoadBeanErrorHandler parses the reply and either shows the server error or
 * finishes the activity with RESULT_OK and the parsed request.
 */
package com.pelviza.mobile.android;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.pelviza.mobile.android.adapter.AmountArrayAdapter;
import com.pelviza.mobile.android.adapter.CodeSelectionAdapter;
import com.pelviza.mobile.android.adapter.TypedItemAdapter;
import com.pelviza.mobile.android.bean.DateSpan;
import com.pelviza.mobile.android.bean.DateTimeFormatHelper;
import com.pelviza.mobile.android.bean.PayAmount;
import com.pelviza.mobile.android.bean.Timestamped;
import com.pelviza.mobile.android.bean.TimeOffRequest2;
import com.pelviza.mobile.android.bean.adapter.LazySpinnerAdapter;
import com.pelviza.mobile.android.bean.xml.ErrorResponse;
import com.pelviza.mobile.android.bean.xml.ExceptionType;
import com.pelviza.mobile.android.bean.xml.Paycode;
import com.pelviza.mobile.android.bean.xml.XmlBean;
import com.pelviza.mobile.android.bean.xml.request.AllowedAmount;
import com.pelviza.mobile.android.bean.xml.request.TimeOffType;
import com.pelviza.mobile.android.http.rest.RESTResponse;
import com.pelviza.mobile.android.http.rest.RestListenerAdapter;
import com.pelviza.mobile.android.http.rest.RestRequestFactory2;
import com.pelviza.mobile.android.http.rest.RestResultHandler;
import com.pelviza.mobile.android.http.rest.activity.KMActivity;
import com.pelviza.mobile.android.preferences.AppPreferences;
import com.pelviza.mobile.android.timecard.TimeDisplayMode;
import com.pelviza.mobile.android.widget.EditDate;
import com.pelviza.mobile.android.widget.EditTime;
import com.pelviza.mobile.android.widget.ScrollView;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.restlet.data.Method;
import org.restlet.data.Status;
import org.restlet.representation.Representation;

/**
 * Request time off form for employees. 
 */

public class RTOEditEmpActivity extends RTOCommonActivity implements View.OnClickListener, ScrollView.OnScrollUpAndDownListener {
	
	/**
	 * Hands the form type code, 1, to the base class as its page size value.
	 */
	@Override
	protected int getPageSize() {
		return FORM_TYPE_CODE;
	}
	
	private static final int FORM_TYPE_CODE = 1;
	
	/**
	 * The end date may be at most start plus 41 days, so a span covers 42 calendar days counting
	 * both ends: a start on day 1 allows an end on day 42 but not day 43.
	 */
	private static final int MAX_REQUEST_DAYS = 42;

	/**
	 * The request being edited; submitRequest overwrites its fields from the form before it is
	 * serialized.
	 */
	private TimeOffRequest2 request;
	/**
	 * Set only when the intent carries a DateSpan; its endDate then caps both the start and end
	 * dates. It is null when a single request was passed.
	 */
	private DateSpan requestSummary;
	/**
	 * Built only when the request has comments; setupDurationSpinner reads it to find the allowed
	 * amounts of the selected paycode.
	 */
	private CodeSelectionAdapter paycodeAdapter;
	private TypedItemAdapter timeUnitAdapter;
	private AmountArrayAdapter durationAdapter;
	/**
	 * True only while a non-TIME_OFF_HOURS request has an hourly duration selected, which makes
	 * validateDuration check lengthField and the start time.
	 */
	private boolean useLengthField;
	
	// Views
	private TextView requestTypeView;
	private EditDate endDateField;
	private EditDate dateField;
	private EditDate startDateField;
	/**
	 * Points at dateField for TIME_OFF_HOURS requests and at startDateField otherwise;
	 * handleIntent assigns it, and onBusyStateChanged, onClick and the validators dereference it.
	 */
	private EditDate activeDateField;
	private Spinner paycodeSpinner;
	private EditText durationField;
	private Spinner durationSpinner;
	private EditTime startTimeField;
	private EditText lengthField;
	private EditText messageField;
	private ScrollView scrollBar;

	private Button actionButton;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Display names are loaded before super.onCreate, which receives the extra key under which
		// the request arrives.
		ExceptionType.loadDisplayNames(this);
		super.onCreate(savedInstanceState, TimeOffRequest2.EXTRA);
		setContentView(R.layout.rto_emp_edit_detail);
		// bindViews has to run before handleIntent because the intent handling writes into the
		// bound views.
		bindViews();
		handleIntent();
	}
	
	private void bindViews() {
		// Each child of edit_screen that carries a tag gets that tag parsed as an integer and used
		// as its background drawable level; a non-numeric tag throws NumberFormatException.
		ViewGroup page = (ViewGroup) findViewById(R.id.edit_screen);
		for (int i=0; i < page.getChildCount(); i++) {
			View child = page.getChildAt(i);
			Object tag = child.getTag();
			if (tag != null) {
				int level = Integer.parseInt(tag.toString());
				child.getBackground().setLevel(level);
			}
		}
		
		requestTypeView = (TextView)findViewById(R.id.tor_mgr_detail_requesttype);
		dateField = (EditDate)findViewById(R.id.tor_mgr_detail_date);
		startDateField = (EditDate)findViewById(R.id.tor_mgr_detail_startdate);
		endDateField = (EditDate)findViewById(R.id.tor_mgr_detail_enddate);
		paycodeSpinner = (Spinner)findViewById(R.id.tor_mgr_detail_paycode);
		durationField = (EditText)findViewById(R.id.tor_mgr_detail_duration);
		startTimeField = (EditTime)findViewById(R.id.tor_mgr_detail_starttime);
		if (startTimeField != null) {
			DateTime dt = new DateTime();
			startTimeField.setInitialDialogTime(dt.getMillis());
		}
		messageField = (EditText)findViewById(R.id.tor_mgr_detail_message);
		durationSpinner = (Spinner)findViewById(R.id.tor_mgr_detail_duration_spinner);
		lengthField = (EditText)findViewById(R.id.tor_mgr_detail_length);
		scrollBar = (ScrollView)findViewById(R.id.tor_mgr_detail_scroll_bar);
		
		actionButton = (Button)findViewById(R.id.tor_mgr_detail_button_action);
		actionButton.setOnClickListener(this);
		
		// The keyboard offers time entry, but submitRequest still reads the length text as an
		// integer number of hours.
		lengthField.setRawInputType(InputType.TYPE_CLASS_DATETIME|InputType.TYPE_DATETIME_VARIATION_TIME);
		
		// set date field defaults
		long now = System.currentTimeMillis();
		// All three date pickers open on today until handleIntent sets the request's dates.
		dateField.setInitialDialogDate(now);
		startDateField.setInitialDialogDate(now);
		endDateField.setInitialDialogDate(now);
		// One formatter instance shared by all three date fields renders their dates with
		// formatDateTimeShort.
		EditDate.DateFormatter formatter = new EditDate.DateFormatter(){
			@Override
			public String format(Context context, long time) {
				return DateTimeFormatHelper.formatDateTimeShort(context, time);
			}
		};
		dateField.setFormatter(formatter);
		startDateField.setFormatter(formatter);
		endDateField.setFormatter(formatter);
		
		activeDateField = null;
		
		paycodeSpinner.setPrompt(getString(R.string.tor_details_activity_paycode_label));
		durationSpinner.setPrompt(getString(R.string.tor_details_activity_duration_label));
		
		scrollBar.setOnScrollUpAndDownListener(this);
	}

	@Override
	protected void onBusyStateChanged() {
		super.onBusyStateChanged();
		boolean enabled = !isBusy();
		
		activeDateField.setEnabled(enabled);
		endDateField.setEnabled(enabled);
		paycodeSpinner.setEnabled(enabled);
		durationField.setEnabled(enabled);
		durationSpinner.setEnabled(enabled);
		lengthField.setEnabled(enabled);
		startTimeField.setEnabled(enabled);
		messageField.setEnabled(enabled);
		actionButton.setEnabled(enabled);
	}
	
	@Override
	public void onScrollUpAndDown()
	{
		shiftScrollViewFocusToParent(scrollBar);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			// Old errors on both date fields are cleared first so only errors from this validation
			// pass remain visible.
			case R.id.tor_mgr_detail_button_action:
				activeDateField.setError(null, null);
				endDateField.setError(null, null);
				submitRequest();
				break;
		}
	}
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.request_time_off_emp_edit_menu, menu);
		return super.onCreateOptionsMenu(menu);
    }
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		final int id = item.getItemId();
		// The accruals item calls fetchAccruals from the base class; every other item goes to the
		// superclass.
		if (id == R.id.app_menu_go_to_my_accruals) {
			fetchAccruals();
			return true;
		} else {
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected void handleIntent(Timestamped data) {
		// A DateSpan contributes only the first request in its list, so an empty list throws
		// IndexOutOfBoundsException.
		if (data instanceof TimeOffRequest2) {
			requestSummary = null;
			request = (TimeOffRequest2)data;
		} else {
			requestSummary = (DateSpan)data;
			List<TimeOffRequest2> requests = requestSummary.requests;
			TimeOffRequest2 firstRequest = requests.get(0);
			request = firstRequest;
		}
		setTitle(R.string.my_new_request_activity_title);

		// set static request information
		requestTypeView.setText(request.subTypeName);
		
		// TIME_OFF_HOURS shows one date, a start time and an hours field. Every other type shows
		// the start and end date rows and hides the start time row. GLOBAL_TIME_OFF additionally
		// shows the duration spinner and the length field.
		if (request.requestType == TimeOffType.TimeOffSymbol.TIME_OFF_HOURS) {
			((View)durationField.getParent().getParent().getParent().getParent()).setVisibility(View.VISIBLE);
			durationSpinner.setVisibility(View.GONE);
			
			View tableView = (View)startTimeField.getParent().getParent();
			tableView.setVisibility(View.VISIBLE);
			durationField.setText(request.amount != null ? DateTimeFormatHelper.formatHours(this, request.amount, AppPreferences.getTimeFormat(this)) : "");
			startTimeField.setTime(request.startTime);

			View endView = (View)endDateField.getParent().getParent();
			endView.setVisibility(View.GONE);
			View startView = (View)startDateField.getParent().getParent();
			startView.setVisibility(View.GONE);
			View dateView = (View)dateField.getParent().getParent();
			dateView.setVisibility(View.VISIBLE);

			activeDateField = dateField;
		} else {
			if (request.requestType == TimeOffType.TimeOffSymbol.GLOBAL_TIME_OFF) {
				View tableView = (View)durationSpinner.getParent().getParent().getParent().getParent();
				tableView.setVisibility(View.VISIBLE);
				// Level 3 is also the level the duration listener gives this row when a non-hourly
				// amount is selected.
				tableView.getBackground().setLevel(3);
				
				// hourly amounts use the preferred time format, others are shown as decimal hours
				TimeDisplayMode displayMode;
				if (request.amount instanceof PayAmount.HourAmount)
					displayMode = AppPreferences.getTimeFormat(this);
				else
					displayMode = TimeDisplayMode.HOURS_DECIMAL;
				// A missing amount leaves the length field blank instead of showing zero.
				lengthField.setText(request.amount != null ? DateTimeFormatHelper.formatHours(this, request.amount, displayMode) : "");
				durationField.setVisibility(View.GONE);

			} else {
				View tableView = (View)durationField.getParent().getParent().getParent().getParent();
				tableView.setVisibility(View.GONE);
			}
			
			View tableView = (View)startTimeField.getParent().getParent();
			tableView.setVisibility(View.GONE);
			View endView = (View)endDateField.getParent().getParent();
			endView.setVisibility(View.VISIBLE);
			View startView = (View)startDateField.getParent().getParent();
			startView.setVisibility(View.VISIBLE);
			View dateView = (View)dateField.getParent().getParent();
			dateView.setVisibility(View.GONE);
			
			activeDateField = startDateField;
			
			// Without an end date the end defaults to the start date, or to today when both are
			// missing, so the range starts one day long.
			if (request.endDate == null) {
				endDateField.setDate(request.startDate == null ? new LocalDate() : request.startDate);
			} else {
				endDateField.setDate(request.endDate);
			}
			
			// A date picked in the start field's dialog is passed to EndDateSetListener, which
			// writes it into endDateField and clears that field's error.
			activeDateField.setOnDateSetListener(new EndDateSetListener());
		}

		// Runs for both branches; a missing start date shows today.
		activeDateField.setDate(request.startDate == null ? new LocalDate() : request.startDate);
		
		// Reset before the spinners are built, because the duration listener may set it to true
		// again.
		useLengthField = false;
		setupPaycodeSpinner();
		
		// The message row is visible only when the request has a commentId, and submitRequest
		// copies the text back under the same condition.
		if (request.commentId != null ) {
			View view = (View)messageField.getParent();
			view.setVisibility(View.VISIBLE);
			messageField.setText(request.commentText != null ? request.commentText : "");
		} else {
			View view = (View)messageField.getParent();
			view.setVisibility(View.GONE);
		}
		
		actionButton.setText(R.string.my_new_request_activity_button_submit);
		// Backing out reports RESULT_CANCELED; only finishWithResult replaces it with RESULT_OK.
		setResult(RESULT_CANCELED, null);
		checkBusy();
	}

	private void setupPaycodeSpinner() {
		// A request that is not visible still gets its paycode adapters built; only the row is
		// hidden.
		if (!request.visible) {
			View tableView = (View)paycodeSpinner.getParent().getParent();
			tableView.setVisibility(View.GONE);
		}
    	if (request.hasComments()) {
    		// the user selects from predetermined paycodes
        	paycodeAdapter = new CodeSelectionAdapter(this, R.layout.spinner_item, (ArrayList) request.comments, paycodeSpinner);
    		paycodeSpinner.setAdapter(paycodeAdapter);
    		paycodeAdapter.selectByValue(request.payCodeId);
    		
    		paycodeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
    			@Override
    			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
    				// Each paycode selection stores the code on the request and rebuilds the
    				// duration choices for it.
    				request.payCodeId = paycodeAdapter.getValue(position);
    				setupDurationSpinner();
    			}

    			@Override
    			public void onNothingSelected(AdapterView<?> parent) {
    			}
    		});
    		
    		// Builds the duration choices right away for the preselected paycode as well as on
    		// each later selection.
    		setupDurationSpinner();
    	} else {
    		// only 'time' or 'day' units are offered
    		timeUnitAdapter = new TypedItemAdapter(paycodeSpinner, Arrays.asList(Paycode.PaycodeValueType.TIME, Paycode.PaycodeValueType.DAY)) {
    			// With no placeholder rows, the spinner offers exactly the TIME and DAY entries;
    			// submitRequest reads the chosen item's id as the paycode.
    			@Override
    			protected int getPlaceholderCount() {
    				return 0;
    			}
    		};
    		if (request.payCodeId != null) {
    			timeUnitAdapter.setPendingSelection(request.payCodeId);
    		}
    	}
    }

	/**
	 * Does nothing without a paycode, or when the selected paycode has no allowed amounts, so the
	 * duration spinner keeps its previous adapter.
	 */
	private void setupDurationSpinner(){
		if (request.payCodeId != null) {
			int position = paycodeAdapter.selectByValue(request.payCodeId);
			ArrayList<AllowedAmount> amounts = paycodeAdapter.getAmounts(position);
			if (null != amounts && amounts.size() > 0) {
				
				durationAdapter = new AmountArrayAdapter(this, R.layout.spinner_item, amounts, durationSpinner);
				durationSpinner.setAdapter(durationAdapter);
				// A stored amount id that is not in the new list, where findPosition returns -1,
				// is replaced by the id at index 0, so the request always names an offered amount.
				if (durationAdapter.findPosition(request.symbolicAmountId) == -1) {
					request.symbolicAmountId = durationAdapter.getAmountId(0);
				}
				
				durationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
	    			@Override
	    			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
	    				request.symbolicAmountId = durationAdapter.getAmountId(position);
	    				
	    				// durationSpinnerContainer is the start time row two levels above
	    				// startTimeField; the length row is three levels above lengthField and the
	    				// spinner label row four above durationSpinner.
	    				View durationSpinnerContainer = (View)startTimeField.getParent().getParent();
	    				View lengthFieldContainer = (View)lengthField.getParent().getParent().getParent();
	    				View durationSpinnerLabelContainer = (View)durationSpinner.getParent().getParent().getParent().getParent();
	    				
	    				//The Time entry fields only applies to Hourly amounts
		    			durationSpinnerContainer.getBackground().setLevel(0);
		    			
	    				// Hourly amounts show the start time and length rows and enable their
	    				// validation; other amounts hide them and blank their text, so stale
	    				// values are neither validated nor submitted.
	    				if (request.isHourly()) {
	    					durationSpinnerLabelContainer.getBackground().setLevel(1);
	    					
	    					durationSpinnerContainer.setVisibility(View.VISIBLE);
	    					lengthFieldContainer.setVisibility(View.VISIBLE);
	    					useLengthField = true;
	    				} else {
	    					durationSpinnerLabelContainer.getBackground().setLevel(3);
	    					
	    					startTimeField.setText("");
	    					lengthField.setText("");
	    					durationSpinnerContainer.setVisibility(View.GONE);
	    	    			lengthFieldContainer.setVisibility(View.GONE);
	    					useLengthField = false;
	    				}
	    			}
	    			@Override
	    			public void onNothingSelected(AdapterView<?> parent) {
	    			}
	    		});
			}
		}
	}
	
	@Override
	protected LocalDate getCurrentDate() {
		LocalDate date = activeDateField.getDate();
		LocalDate now = new LocalDate();
		return date == null || now.isAfter(date) ? new LocalDate() : date;
	}
	
	@Override
	protected boolean isDateValid(LocalDate date) {
		return validateDateRange(date);
	}
	
	/**
	 * The lower bound is checked on activeDateField's own date and the upper bound on the
	 * startDate argument. The upper check runs only if the lower one passed, so at most one error
	 * is set.
	 */
	protected boolean validateDateRange(LocalDate startDate) {
		boolean result = true;
		
		// Exactly one year ago still passes, because only a date strictly before minDate fails.
		LocalDate minDate = new LocalDate().minusYears(1);
		if (!isNotBeforeDate(activeDateField, minDate)) {
			String errorText = getString(R.string.date_error_before, DateTimeFormatHelper.formatStartOfDay(this, minDate, true));
			activeDateField.setError(errorText);
			result = false;
		}
		if (result && requestSummary != null) {
			LocalDate maxDate = requestSummary.endDate;
			if (maxDate != null && startDate.isAfter(maxDate)) {
				String errorText = getString(R.string.date_error_after, DateTimeFormatHelper.formatStartOfDay(this, requestSummary.endDate, true));
				activeDateField.setError(errorText);
				result = false;
			}
		}
		
		return result;
	}
	
	/**
	 * Checks start date, end date and duration in that order and stops at the first group that
	 * fails, so later fields keep no error from this pass.
	 */
	protected boolean validateForm() {
		LocalDate startDate = activeDateField.getDate();
		if (!validateStartDate(null, startDate)) {
			return false;
		}
		if (!validateEndDate(null, startDate)) {
			return false;
		}
		if (!validateDuration(null)) {
			return false;
		}
		
		return true;
	}

	/**
	 * True when the field's date equals or follows minDate; the field must hold a date, because a
	 * null date would throw here.
	 */
	protected boolean isNotBeforeDate(EditDate field, LocalDate minDate) {
		return !field.getDate().isBefore(minDate);
	}

	protected boolean validateStartDate(String value, LocalDate startDate) {
		boolean errorFound = false;
		
		// An empty start date gets the required-field error before any range check, which keeps
		// null away from isNotBeforeDate.
		if (startDate == null) {
			String errorText = getString(R.string.required_field_error);
			activeDateField.setError(errorText);
			errorFound = true;
		} else {
			if (!validateDateRange(startDate)) {
				errorFound = true;
			}
		}
		
		return !errorFound;
	}

	protected boolean validateEndDate(String value, LocalDate startDate) {
		boolean errorFound = false;
		
		// Only types similar to TIME_OFF check the end date. The checks run in order, each only if
		// the one before passed: present, not before one year ago, not after the summary's end,
		// not before the start, and within MAX_REQUEST_DAYS.
		if (request.requestType.isSimilar(TimeOffType.TimeOffSymbol.TIME_OFF)) {
			LocalDate endDate = endDateField.getDate();
			if (endDate == null) {
				String errorText = getString(R.string.required_field_error);
				endDateField.setError(errorText);
				errorFound = true;
			} else {
				LocalDate minDate = new LocalDate().minusYears(1);
				if (!isNotBeforeDate(endDateField, minDate)) {
					String errorText = getString(R.string.date_error_before, DateTimeFormatHelper.formatStartOfDay(this, minDate, true));
					endDateField.setError(errorText);
					errorFound = true;
				} else {
					LocalDate maxDate = requestSummary != null ? requestSummary.endDate : null;
					if (maxDate != null && endDate.isAfter(maxDate)) {
						String errorText = getString(R.string.date_error_after, DateTimeFormatHelper.formatStartOfDay(this, requestSummary.endDate, true));
						endDateField.setError(errorText);
						errorFound = true;
					} else {
						if (endDate.isBefore(startDate)) {
							String errorText = getString(R.string.date_error_before, DateTimeFormatHelper.formatStartOfDay(this, startDate, true));
							endDateField.setError(errorText);
							errorFound = true;
						} else if (endDate.isAfter(startDate.plusDays(MAX_REQUEST_DAYS - 1))) {
							String errorText = getString(R.string.rto_error_too_long, MAX_REQUEST_DAYS);
							endDateField.setError(errorText);
							errorFound = true;
						}
					}
				}
			}
		}
		
		return !errorFound;
	}

	protected boolean validateDuration(String value) {
		boolean errorFound = false;
		
		// Applies to types similar to TIME_OFF_HOURS and to hourly global amounts. A missing start
		// time is reported first; otherwise the hours text is checked in lengthField when
		// useLengthField is set, else in durationField.
		if (request.requestType.isSimilar(TimeOffType.TimeOffSymbol.TIME_OFF_HOURS) || useLengthField) {
			if (startTimeField.getTime() == null) {
				String msg = getString(R.string.required_field_error);
				startTimeField.setError(msg);
				errorFound = true;
			} else {
				EditText field = useLengthField ? lengthField : durationField;
				if (!validateNumericField(field)) {
					errorFound = true;
				}
			}
		}
		
		return !errorFound;
	}

	/**
	 * Blank or whitespace-only text gets the required-field error. Any other text is invalid only
	 * if parsing throws, and then gets the format error; the parsed number itself is not range
	 * checked.
	 */
	protected boolean validateNumericField(EditText field) {
		String value = field.getText().toString().trim();
		
		boolean result = true;
		
		if (value.length() > 0) {
			try {
				Math.abs(DateTimeFormatHelper.parseIntOrZero(field.getText().toString()));
			} catch (Exception e) {
				result = false;
			}
			
			if (!result) {
				String errorText = getString(R.string.format_field_error);
				field.setError(errorText);
			}
		} else {
			String errorText = getString(R.string.required_field_error);
			field.setError(errorText);
			result = false;
		}
		
		return result;
	}
	
	/**
	 * onResponseInBackground also handles a 200 status by parsing the body into result. onSuccess then reports
	 * the stored error, or finishes with the parsed request.
	 */
	private final static class LoadBeanErrorHandler extends RestListenerAdapter {
		/**
		 * Starts as an empty ErrorResponse so onSuccess can read errorMessage without a null
		 * check; a parsed server error replaces the whole object.
		 */
		private ErrorResponse errorResponse = new ErrorResponse();
		/**
		 * Stays null unless a 200 reply parses into a request.
		 */
		private TimeOffRequest2 result;
		
		@Override
		public void onSuccess(final Context context,
				Class<? extends Context> activityClass, RESTResponse response) {
			// The reply goes to the topmost RTOEditEmpActivity; when none is on top it is dropped.
			final RTOEditEmpActivity activity = KMActivity.getTopActivity(RTOEditEmpActivity.class);
			if (activity == null)
				return;
			
			String msg = errorResponse.errorMessage;
			if (msg != null && msg.length() > 0) {
				activity.handleServerError(errorResponse);
			} else {
				activity.finishWithResult(result);
			}
		}

		@Override
		public boolean accepts(Status status) {
			// Every status is accepted.
			return true;
		}

		@Override
		public void onResponseInBackground(final Context context,
				Class<? extends Context> activityClass, RESTResponse response) {
			// A 200 that parses sets result, while a 200 that fails to parse or throws sets
			// client_error. A 5xx uses the parsed ErrorResponse, or server_error when none parses,
			// and any other status sets client_error.
			if (Status.SUCCESS_OK.equals(response.status)) {
				try {
					TimeOffRequest2 parsedBean = TimeOffRequest2.parseRequest(context, response.getRepresentation());
					if (parsedBean != null) {
						result = parsedBean;
					} else {
						errorResponse.errorMessage = context.getString(R.string.client_error);
					}
				} catch (Exception e) {
					errorResponse.errorMessage = context.getString(R.string.client_error);
				}
			} else {
				if (response.status.isServerError()) {
					ErrorResponse error = response.parseBean(context);
					if (error != null) {
						errorResponse = error;
					} else {
						errorResponse.errorMessage = context.getString(R.string.server_error);
					}
				} else {
					errorResponse.errorMessage = context.getString(R.string.client_error);
				}
			}
		}
	}
	
	private void submitRequest() {
		// Nothing is sent when validation fails; the failing field already shows its error.
		if (!validateForm()) {
			return;
		}
		
		if (!request.hasComments()) {
			// Without comments the paycode comes from the unit spinner's selected item, and no
			// selection clears it to null.
			LazySpinnerAdapter.SpinnerItem item = (LazySpinnerAdapter.SpinnerItem)paycodeSpinner.getSelectedItem();			
			request.payCodeId = (item != null) ? item.getId() : null;
		}
		
		request.startDate = activeDateField.getDate();
		if (request.requestType == TimeOffType.TimeOffSymbol.TIME_OFF_HOURS) {
			// The sign is dropped, so a parsed value of -8 is stored as an amount of 8 hours;
			// TIME_OFF_HOURS requests also clear their end date.
			int hours = DateTimeFormatHelper.parseIntOrZero(durationField.getText().toString());
			hours = Math.abs(hours);

			request.startTime = startTimeField.getTime();
			
			request.endDate = null;
			request.amount = new PayAmount.HourAmount(hours);
		} else if (request.requestType == TimeOffType.TimeOffSymbol.TIME_OFF) {
			request.startTime = null;
			
			request.endDate = endDateField.getDate();
			request.amount = null;
		} else if(request.requestType == TimeOffType.TimeOffSymbol.GLOBAL_TIME_OFF) {
			// A non-hourly global request keeps its previous start time and amount, and only its
			// end date is refreshed.
			request.endDate = endDateField.getDate();
			if(request.isHourly()) {
				request.startTime = startTimeField.getTime();
				int hours = DateTimeFormatHelper.parseIntOrZero(lengthField.getText().toString());
				hours = Math.abs(hours);
				request.amount = new PayAmount.HourAmount(hours);
			}
		}

		if (request.commentId != null) {
			request.commentText = messageField.getText().toString();
		}

		// 8192 bytes is only the initial capacity; the stream grows if the XML is larger.
		ByteArrayOutputStream buffer = new ByteArrayOutputStream(8192);
		request.writeXml(this, buffer);
		sendRequest(this, XmlBean.outputRepresentation(buffer));
	}

	/**
	 * Returns the request parsed from the server reply, not the locally edited one, under
	 * TimeOffRequest2.EXTRA.
	 */
	private void finishWithResult(TimeOffRequest2 result) {
		Intent intent = new Intent();
		intent.putExtra(TimeOffRequest2.EXTRA, result);
		setResult(RESULT_OK, intent);
		finish();
	}

	private static void sendRequest(RTOEditEmpActivity activity, Representation input) {
		// POSTs the XML with LoadBeanErrorHandler as the only result handler; {apiversion} stays a
		// template variable in the path.
		if (RestRequestFactory2.executeXml(activity, Method.POST, "/bridge/mobile/timeOffEmployee/rest/{apiversion}/request", input, 
				null, null, Arrays.asList(new RestResultHandler[]{new LoadBeanErrorHandler()}), null) != null) {
			// The form turns busy only when executeXml returns a non-null value, so a request that
			// is not started leaves the form enabled.
			activity.setBusy();
		}
	}
	
	private final class EndDateSetListener implements DatePickerDialog.OnDateSetListener
	{
		@Override
		public void onDateSet(DatePicker view, int year, int month, int day)
		{
			// DatePicker months count from 0 and LocalDate months from 1, so month 0 becomes
			// January, month 1.
			LocalDate date = new LocalDate(year, month + 1, day);
			endDateField.setDate(date);
			endDateField.setError(null, null);
		}
	}
}
