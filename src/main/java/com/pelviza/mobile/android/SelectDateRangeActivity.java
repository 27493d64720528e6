/*
 * Shows a start and an end date and lets the user change each one through a date picker dialog.
 * The starting range comes from the launching intent, or from the saved state when the screen is
 * recreated. Each picker keeps the start on or before the end by moving the other date when they
 * would cross. Apply and Cancel finish through the unsaved-data base class, and the range goes
 * back in the same "start,end" string format used on input.
 */
package com.pelviza.mobile.android;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import com.pelviza.mobile.android.bean.DateTimeFormatHelper;
import com.pelviza.mobile.android.bean.Timestamped;
import com.pelviza.mobile.android.common.unsaveddata.UnsavedDataActivity;
import com.pelviza.mobile.android.timecard.TimecardRole;
import com.pelviza.mobile.android.timecard.TimecardUtils;
import com.pelviza.mobile.android.widget.Button;

import java.util.Calendar;

import org.joda.time.LocalDate;

/**
 * Lets the user pick a start and end date for a date range.
 */
public class SelectDateRangeActivity extends UnsavedDataActivity {

	/**
	 * Bundle keys under which saveExtraState stores each date's ISO string; onCreate parses them
	 * back.
	 */
	private static final String END_DATE_KEY = "current_end_date";
	private static final String START_DATE_KEY = "current_start_date";
	/**
	 * Label views that show the formatted dates; setStartDate and setEndDate are the only writers
	 * of their text.
	 */
	protected TextView startDateView;
	protected TextView endDateView;
	protected Button cancelButton;
	protected Button applyButton;
	/**
	 * Current selection; handleIntent initializes both, and the pickers change them through the
	 * setters.
	 */
	protected LocalDate startDate;
	protected LocalDate endDate;
	/**
	 * Carries the range both ways as "start,end", each part a LocalDate.toString value; it is read
	 * by handleIntent and written by collectResult.
	 */
	public static final String DATE_RANGE_VALUE_EXTRA = "daterange.date_range_value";
	public final static String USER_MADE_CHANGES_EXTRA = "daterange.user_made_changes";

	/****************************************************************************
	 * Configure Activity UI, bind click listeners
	 ***************************************************************************/

	
	/**
	 * Initialize listeners on the date fields and buttons
	 */
	private void setupClickListeners() {
		
		// Tapping the start label opens a picker seeded with the current start date.
		startDateView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
            	// The label stays highlighted while the dialog is open, and the dismiss listener
            	// below restores the normal color.
            	startDateView.setTextColor(getResources().getColor(R.color.daterange_selected_date_text_color));
            	
            	// Only year, month and day are overwritten below; fromCalendarFields then reads
            	// just the date fields, so the time of day doesn't matter.
            	final Calendar calendar = Calendar.getInstance();
            	
            	DatePickerDialog datePickerDialog = new DatePickerDialog(SelectDateRangeActivity.this, 
            			R.style.DateTimePickerDialogTheme, 
            			new DatePickerDialog.OnDateSetListener() {  
            				@Override
            				public void onDateSet(DatePicker dp, int year, int monthOfYear, int dayOfMonth) {  
            					// DatePicker months are zero-based, matching Calendar, while Joda
            					// months are 1-based, hence the "- 1" when seeding the dialog
            					// (Joda month 3 opens the picker at month 2).
            					calendar.set(year, monthOfYear, dayOfMonth);  
            					setStartDate(LocalDate.fromCalendarFields(calendar));
            					// Keeps start <= end: with a range of the 5th to the 10th, picking
            					// the 12th as start also moves the end to the 12th.
            					if (startDate.isAfter(endDate)) {
            						setEndDate(LocalDate.fromCalendarFields(calendar));
            					}
            					// Runs after any clamping, so both dates are final when the
            					// unsaved state is refreshed.
            					refreshUnsaved();
            				}  
            			},
            			startDate.getYear(),
            			startDate.getMonthOfYear() - 1, 
            			startDate.getDayOfMonth()
            		);
            	
            	datePickerDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						startDateView.setTextColor(getResources().getColor(R.color.daterange_date_text_color));
					}
            	});
            	
            	datePickerDialog.show();
            }
		});

		// Mirror of the start-date picker, acting on the end date.
		endDateView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
            	endDateView.setTextColor(getResources().getColor(R.color.daterange_selected_date_text_color));
            	
            	final Calendar calendar = Calendar.getInstance();
            	
            	DatePickerDialog datePickerDialog = new DatePickerDialog(SelectDateRangeActivity.this, 
            			R.style.DateTimePickerDialogTheme, 
            			new DatePickerDialog.OnDateSetListener() {  
            				@Override
            				public void onDateSet(DatePicker dp, int year, int monthOfYear, int dayOfMonth) {  
            					calendar.set(year, monthOfYear, dayOfMonth);  
            					setEndDate(LocalDate.fromCalendarFields(calendar));
            					// A new end earlier than the start pulls the start back to the
            					// same date, so the range collapses to a single day.
            					if (startDate.isAfter(endDate)) {
            						setStartDate(LocalDate.fromCalendarFields(calendar));
            					}
            					refreshUnsaved();
            				}  
            			},
            			endDate.getYear(),
            			endDate.getMonthOfYear() - 1, 
            			endDate.getDayOfMonth()
            		);
            	
            	datePickerDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						endDateView.setTextColor(getResources().getColor(R.color.daterange_date_text_color));
					}
            	});
            	
            	datePickerDialog.show();
            }
		});
		
		applyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Apply passes true and Cancel passes false; collectResult builds the returned
				// extras.
				finishWithResult(true);
			}
		});
		
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The cancel result code is set before branching, so it is already in place
				// whichever path ends the screen.
				setResult(RESULT_CANCELED);
				
				// With changes pending the user is asked to confirm; otherwise the screen closes
				// at once.
				if (isUnsaved()) {
					confirmDiscard();
				} 
				else {
					finishWithResult(false);
				}
			}
		});
	}

	
	/**
	 * Updates the field and its label together so the two never disagree.
	 */
	private void setEndDate(LocalDate date) {
		endDate = date;
		endDateView.setText(DateTimeFormatHelper.formatDate(date));
		
	}

	private void setStartDate(LocalDate date) {
		startDate = date;
		startDateView.setText(DateTimeFormatHelper.formatDate(date));
		
	}

	@Override
	protected boolean shouldShowCheckmark() {
		return false;
	}
	

	/****************************************************************************
	 * Persist Activity state
	 ***************************************************************************/
	/**
	 * Save all the UI values
	 */
	@Override
	protected void saveExtraState(Bundle outState) {
		// ISO strings round-trip through LocalDate.parse in onCreate.
		outState.putString(START_DATE_KEY, startDate.toString());
		outState.putString(END_DATE_KEY, endDate.toString());

		super.saveExtraState(outState);
	}


	/****************************************************************************
	 * Put the selected date range back into the intent
	 ***************************************************************************/
	@Override
	protected boolean collectResult(Intent result) {
		// Produces the same "start,end" shape that handleIntent splits.
		String commaSeparatedDates = startDate.toString() + "," + endDate.toString();
		result.putExtra(DATE_RANGE_VALUE_EXTRA, commaSeparatedDates);
		// Reports whether the range differs from what the screen started with, as tracked by the
		// base class.
		result.putExtra(USER_MADE_CHANGES_EXTRA, isUnsaved());

		return true;
	}

	@Override
	protected void handleIntent(Timestamped ts) {
		Intent intent = getIntent();
		
		// Both dates default to today when the extra is missing or empty.
		startDate = LocalDate.now();
		endDate = LocalDate.now();
		
		String commaSeparatedDates = intent.getStringExtra(DATE_RANGE_VALUE_EXTRA);
		if ((commaSeparatedDates != null) && (!commaSeparatedDates.isEmpty())) {
			// Expects at least two comma-separated tokens; any beyond the second are ignored.
			String[] tokens = commaSeparatedDates.split(",");
			startDate = LocalDate.parse(tokens[0]);
			endDate = LocalDate.parse(tokens[1]);
		} 
	}

	/****************************************************************************
	 * Android Lifecycle methods
	 ****************************************************************************/
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		setContentView(R.layout.timeframe_dateranges_layout);
		setTitle(R.string.payperiod_daterange_info);

		// find views
		startDateView = (TextView) findViewById(R.id.start_date);
		endDateView = (TextView) findViewById(R.id.end_date);

		cancelButton = (Button) findViewById(R.id.cancel_button);
		applyButton = (Button) findViewById(R.id.apply_button);

		// The views must be bound first, because the setters called below write to them.
		handleIntent();
		
		// Saved state is applied after the intent, so a recreated screen keeps the user's picks
		// rather than the original range.
		if (icicle != null) {
			startDate = LocalDate.parse(icicle.getString(START_DATE_KEY));
			endDate = LocalDate.parse(icicle.getString(END_DATE_KEY));		
		}
		
		// Goes through the setters so the labels show the final dates.
		setStartDate(startDate);
		setEndDate(endDate);
		
		// add listeners to UI items
		setupClickListeners();
	}

	/**
	 * Display legend menu option
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.select_daterange_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		switch (itemId) {
			// Opens the legend for the manager role.
			case R.id.app_menu_legend: {
				TimecardUtils.openLegend(this, TimecardRole.MGR);
				return true;
			}
		}
		return super.onOptionsItemSelected(item);
	}
}
