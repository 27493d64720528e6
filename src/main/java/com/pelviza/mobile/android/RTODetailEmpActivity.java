/*
 * Shows a read-only detail screen for one of the employee's own time-off requests and lets the
 * user retract or cancel it. onCreate inflates the layout, caches the views in initViews and then
 * runs the inherited handleIntent flow. handleIntent(Timestamped) stores the request, binds its
 * fields and chooses between an action button and a coloured state bar. bindDurationViews,
 * getCurrentDate and onClick all read the stored request, so they rely on handleIntent having run
 * first. A click sends the edited request back with RESULT_OK; otherwise the result stays
 * RESULT_CANCELED.
 */
package com.pelviza.mobile.android;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.pelviza.mobile.android.bean.PayAmount.HourAmount;
import com.pelviza.mobile.android.bean.DateTimeFormatHelper;
import com.pelviza.mobile.android.bean.Timestamped;
import com.pelviza.mobile.android.bean.TimeOffRequest2;
import com.pelviza.mobile.android.bean.xml.ExceptionType;
import com.pelviza.mobile.android.bean.xml.request.TimeOffType.TimeOffSymbol;
import com.pelviza.mobile.android.preferences.AppPreferences;
import com.pelviza.mobile.android.timecard.TimeDisplayMode;
import com.pelviza.mobile.android.widget.ViewUtils;

import org.joda.time.LocalDate;

public class RTODetailEmpActivity extends RTOCommonActivity implements
		View.OnClickListener {

	private static final int REQUEST_KIND = 1;

	private View stateIndicator;

	private TextView requestTypeView;
	private TextView payCodeView;
	private TextView startTimeView;
	private TextView durationView;
	private TextView dateView;
	private TextView startDateView;
	private TextView endDateView;
	private TextView messageView;
	private TextView lengthView;
	private View textBar;
	private Button actionButton;
	private TextView stateText;

	/**
	 * Set only in handleIntent; until then it is null.
	 */
	private TimeOffRequest2 request;

	/**
	 * Binds the duration rows by request type. Hour requests show both duration and start time.
	 * Global requests show a symbolic amount name and show start time and length only when a start
	 * time exists. Any other type hides the duration row and leaves the start-time row as the
	 * layout set it.
	 */
	private void bindDurationViews() {

		View startTimeTagContainer = (View) startTimeView.getParent();
		TimeDisplayMode format;
		View durationTagContainer = (View) durationView.getParent();

		if (request.requestType == TimeOffSymbol.TIME_OFF_HOURS) {
			durationTagContainer.setVisibility(View.VISIBLE);
			startTimeTagContainer.setVisibility(View.VISIBLE);

			// Amounts of type HourAmount follow the user's time-format preference; any other
			// amount is shown as decimal hours.
			format = (request.amount instanceof HourAmount) ? AppPreferences
					.getTimeFormat(this) : TimeDisplayMode.HOURS_DECIMAL;

			durationView.setText(DateTimeFormatHelper.formatHours(this,
					request.amount, format));

			startTimeView.setText(DateTimeFormatHelper.formatLocalTimeCompact(
					this, request.startTime));

		} else if (request.requestType == TimeOffSymbol.GLOBAL_TIME_OFF) {
			durationTagContainer.setVisibility(View.VISIBLE);

			// The id is parsed as an integer, and its absolute value indexes
			// symbolic_amount_names, so "-2" and "2" both pick index 2. A non-numeric or null id
			// throws NumberFormatException.
			int symbolicAmountPosition = Integer.parseInt(request.symbolicAmountId);
			String[] names = getResources().getStringArray(
					R.array.symbolic_amount_names);

			String symbolicAmountName = names[Math.abs(symbolicAmountPosition)];

			durationView.setText(symbolicAmountName);

			if (request.startTime != null) {
				startTimeTagContainer.setVisibility(View.VISIBLE);
				startTimeTagContainer.getBackground().setLevel(0);

				View lengthTagContainer = (View) lengthView.getParent();
				lengthTagContainer.setVisibility(View.VISIBLE);

				startTimeView.setText(DateTimeFormatHelper
						.formatLocalTimeCompact(this, request.startTime));

				format = (request.amount instanceof HourAmount) ? AppPreferences
						.getTimeFormat(this) : TimeDisplayMode.HOURS_DECIMAL;

				lengthView.setText(DateTimeFormatHelper.formatHours(this,
						request.amount, format));

			} else {
				// With no start time, only the duration row is visible, and its background
				// switches to level 3.
				durationTagContainer.getBackground().setLevel(3);
			}
		} else {

			durationTagContainer.setVisibility(View.GONE);
		}
	}

	/**
	 * Each child of edit_screen that carries a tag gets its background drawable level from that
	 * tag, so a non-numeric tag throws NumberFormatException. The method then caches the field
	 * views and registers this activity for the action button, the only id onClick handles.
	 */
	private void initViews() {
		ViewGroup editScreen = (ViewGroup) findViewById(R.id.edit_screen);

		int level = 0;
		Object tag;

		View fieldBox;

		for (int i = 0; i < editScreen.getChildCount(); i++) {

			fieldBox = editScreen.getChildAt(i);

			tag = fieldBox.getTag();
			// the tag holds the background level of the row
			if (tag != null) {
				level = Integer.parseInt(tag.toString());
				fieldBox.getBackground().setLevel(level);
			}

		}
		stateIndicator = findViewById(R.id.tor_state_indicator);
		requestTypeView = (TextView) findViewById(R.id.tor_mgr_detail_requesttype);
		dateView = (TextView) findViewById(R.id.tor_mgr_detail_date);
		startDateView = (TextView) findViewById(R.id.tor_mgr_detail_startdate);
		endDateView = (TextView) findViewById(R.id.tor_mgr_detail_enddate);

		payCodeView = (TextView) findViewById(R.id.tor_mgr_detail_paycode);

		durationView = (TextView) findViewById(R.id.tor_mgr_detail_duration);

		startTimeView = (TextView) findViewById(R.id.tor_mgr_detail_starttime);

		lengthView = (TextView) findViewById(R.id.tor_mgr_detail_length);

		messageView = (TextView) findViewById(R.id.tor_mgr_detail_message);
		textBar = (View) findViewById(R.id.text_bar);
		actionButton = (Button) findViewById(R.id.tor_mgr_detail_button_action);
		stateText = (TextView) findViewById(R.id.tor_mgr_detail_text_state);
		actionButton.setOnClickListener(this);

	}

	@Override
	protected LocalDate getCurrentDate() {
		// Returns the request's start date if it is today or later, otherwise today. For example,
		// a start date of yesterday yields today.
		LocalDate curDate = new LocalDate();
		return (request.startDate != null && !request.startDate.isBefore(curDate)) ? request.startDate
				: curDate;
	}

	@Override
	protected void handleIntent(final Timestamped data) {
		int stateCode = 0;
		request = (TimeOffRequest2) data;
		setTitle(R.string.my_request_activity_title);
		// A missing state falls back to 0, which is used both as the indicator's drawable level
		// and as the index into request_state_names.
		stateCode = (request.currentState != null) ? request.currentState.code : 0;
		stateIndicator.getBackground().setLevel(stateCode);

		requestTypeView.setText(request.subTypeName);
		// A single-day request shows one date row; a range hides it and shows separate start and
		// end rows.
		if (request.startDate.equals(request.endDate)) {
			((View) startDateView.getParent()).setVisibility(View.GONE);
			((View) endDateView.getParent()).setVisibility(View.GONE);
			this.dateView
					.setText(DateTimeFormatHelper.formatDateTimeShort(
							this,
							request.startDate.toDateTimeAtStartOfDay().getMillis()));

			((View) this.dateView.getParent()).setVisibility(View.VISIBLE);

		} else {
			((View) this.dateView.getParent()).setVisibility(View.GONE);
			startDateView
					.setText(DateTimeFormatHelper.formatDateTimeShort(
							this,
							request.startDate.toDateTimeAtStartOfDay().getMillis()));
			endDateView
					.setText(DateTimeFormatHelper.formatDateTimeShort(
							this,
							request.endDate.toDateTimeAtStartOfDay().getMillis()));

			((View) startDateView.getParent()).setVisibility(View.VISIBLE);
			((View) endDateView.getParent()).setVisibility(View.VISIBLE);

		}
		payCodeView.setText(request.payCodeName);
		bindDurationViews();
		messageView.setText(request.commentText);
		// Retract wins over cancel when both apply, both for the button label here and for the
		// flags set in onClick.
		boolean retractMode = request.isRetractable() || request.isPendingGlobalTimeOff();
		boolean cancelMode = request.isCancelSubmittable();

		// When an action is possible, the button is shown and the state bar is hidden; otherwise
		// the bar's colour reflects whether the request was approved, refused or neither.
		if (retractMode || cancelMode) {
			actionButton.getBackground().setLevel(2);
			actionButton
					.setText((retractMode) ? R.string.my_request_activity_button_retract
							: R.string.my_request_activity_button_cancel);
			textBar.setVisibility(View.GONE);

		} else {
			textBar.setVisibility(View.VISIBLE);
			if (request.isApproved()) {

				textBar.setBackgroundResource(R.color.list_tor_approved_selector);
			}

			else if (request.isRefused()) {

				textBar.setBackgroundResource(R.color.list_tor_rejected_selector);

			} else {

				textBar.setBackgroundResource(R.color.screen_bg_bottom);

			}
			stateText.setText(getResources().getStringArray(
					R.array.request_state_names)[stateCode]);

		}
		// Defaults the result to cancelled, so leaving without pressing the button reports no
		// change.
		setResult(RESULT_CANCELED, null);
		checkBusy();
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.tor_mgr_detail_button_action:

			// Clears approved and refused, then sets at most one of retracted or
			// globalPendingChecked, since the second requires the first to be false. If neither
			// applies, the click does nothing.
			request.approved = false;
			request.refused = false;
			request.retracted = request.isRetractable()
					|| request.isPendingGlobalTimeOff();
			request.globalPendingChecked = !request.retracted
					&& request.isCancelSubmittable();
			if (request.retracted || request.globalPendingChecked) {

				Intent intent = new Intent();
				// The request goes back under the same extra key that onCreate passes to the
				// parent.
				intent.putExtra(TimeOffRequest2.EXTRA, request);

				setResult(RESULT_OK, intent);
				finish();
				ViewUtils.slideBackward(this);

			}
			break;

		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Display names are loaded before the parent's onCreate runs.
		ExceptionType.loadDisplayNames(this);
		super.onCreate(savedInstanceState, TimeOffRequest2.EXTRA);
		setContentView(R.layout.rto_emp_readonly_detail);
		// Views must be cached before handleIntent, because binding writes into them.
		initViews();
		handleIntent();

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.request_time_off_emp_detail_menu, menu);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {

		// Only the accruals item is handled here; every other item is passed to the parent.
		case R.id.app_menu_go_to_my_accruals:
			fetchAccruals();
			return true;

		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected int getPageSize() {
		return 1;
	}

}
