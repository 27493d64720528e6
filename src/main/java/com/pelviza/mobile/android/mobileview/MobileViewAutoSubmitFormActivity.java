/*
 * Shows the confirmation screen for an auto-submitted mobile-view form, reusing the parent's
 * layout and views. It fills them from local data rather than from the response bean: a fixed
 * title, the logged-on user's name from the stored logon settings, and the transaction time passed
 * in the intent.
 */
package com.pelviza.mobile.android.mobileview;

import android.view.View;

import com.pelviza.mobile.android.R;
import com.pelviza.mobile.android.bean.DateTimeFormatHelper;
import com.pelviza.mobile.android.bean.LogonResponse;
import com.pelviza.mobile.android.bean.mobileview.MobileViewDetailItem;
import com.pelviza.mobile.android.preferences.AppPreferences;

import org.joda.time.LocalDateTime;

public class MobileViewAutoSubmitFormActivity extends com.pelviza.mobile.android.mobileview.MobileViewResponseActivity
{
	/**
	 * Builds the time-and-date line from the compact local time and the formatted date of the
	 * timestamp, converted in the device's default time zone.
	 */
	private String formatSubmitTime() {
		// Falls back to the current time when the intent carries no TRANSACTION_TIME_EXTRA.
		long ts = getIntent().getLongExtra(MobileViewDetailActivity.TRANSACTION_TIME_EXTRA,System.currentTimeMillis());
		LocalDateTime now = new LocalDateTime(ts);
		return 
			getString(
					R.string.employee_punch_activity_msg_time_and_date,
					DateTimeFormatHelper.formatLocalTimeCompact(this, now.toLocalTime()),
					DateTimeFormatHelper.formatStartOfDay(this, now.toLocalDate(), true));
	}

	@Override
	protected void showResponse(MobileViewDetailItem response) {
		dialogFrame = findViewById(R.id.mobileview_dialog_frame);
		// Level 0 is the non-error look; the parent uses level 1 for error responses.
		dialogFrame.getBackground().setLevel(0);
		String message = getString(R.string.offline_mv_submit_title);
		messageView.setText(message);

		LogonResponse logon = AppPreferences.getLogonSettings(this);
		// Formats the name as "Last, First", for example "Smith, Ann"; when the first name is
		// null, only the last name is shown.
		String fullname = logon.firstName != null ? logon.lastName + ", "
				+ logon.firstName : logon.lastName;
		message = getString( R.string.offline_mv_submit_empname, fullname);
		fullNameView.setText(message);

		message = formatSubmitTime();
		dateTimeView.setText(message);
		
		// The extended message is hidden in every case, since this screen has no server message to
		// show.
		extMessageView.setVisibility(View.GONE);
	
	}
}
