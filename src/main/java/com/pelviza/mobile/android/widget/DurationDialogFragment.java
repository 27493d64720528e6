/*
 * Shows a non-cancelable alert dialog with one hours:minutes text field, prefilled from a
 * DurationSource or from saved state, and hands an accepted duration of at most 168:00 to a
 * DurationCallback. The OK and Cancel handlers are attached to the dialog's buttons in onResume,
 * in place of the default click handling that would close the dialog, so OK runs submitDuration
 * and the dialog stays open on a range error. submitDuration normalizes the text, shows a toast if
 * the value is too large, and otherwise calls onTimeSet and dismisses. Text and numbers pass
 * through formatDuration, splitDuration and the parse methods. Each dismissal calls the callback's
 * onDismiss unless dismissWithoutCallback was used.
 */
package com.pelviza.mobile.android.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pelviza.mobile.android.R;
import com.pelviza.mobile.android.common.timecard.ExtendedDataView;
import com.pelviza.mobile.android.common.timecard.ExtendedEditText;
import com.pelviza.mobile.android.common.timecard.HoursMinutesInputField;
import com.pelviza.mobile.android.timecard.TimeDisplayMode;
import com.pelviza.mobile.android.timecard.TimecardRole;

public class DurationDialogFragment extends DialogFragment {

	/**
	 * Keys under which onSaveInstanceState stores the field's parsed hours and minutes and
	 * onCreateDialog reads them back.
	 */
	private static final String HOURS_KEY = TimePickerDialogFragment.class.getSimpleName() + "_HOURS";
	private static final String MINUTES_KEY = TimePickerDialogFragment.class.getSimpleName() + "_MINUTES";

	private DurationSource durationSource;
	private DurationCallback durationCallback;

	private Dialog dialog;
	private boolean silentDismiss;
	private CharSequence lastValue = "";
	/**
	 * Limits used by normalizeDuration (999, the largest three-digit count, and 60 minutes per
	 * hour) and by submitDuration (168 as the largest accepted hours).
	 */
	private final int maxHoursLimit = 999;
	private final int minutesPerHour = 60;
	private final int inputMaxDigits = 3;
	private final int minHours = 0;
	private final int maxHours = 168;

	/**
	 * Shown in the two hint labels and in the range error toast.
	 */
	private final String minValueText = "0:00";
	private final String maxValueText = "168:00";

	private HoursMinutesInputField inputField;

	private void bindFocusListener(final ExtendedEditText extendedEditText) {
		extendedEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				if (hasFocus) {
					extendedEditText.onFieldFocusLost();
				} else {
					extendedEditText.onFieldReady();
					// When the field loses focus, its text is kept in lastValue if it differs from
					// the stored one.
					if (!lastValue.toString().equals(extendedEditText.getText().toString())) {
						lastValue = extendedEditText.getText().toString();
					}
				}
			}
		});
	}

	private void setupInputField(final ExtendedEditText extendedInput, int hours, int minutes) {
		// Only ExtendedDataView inputs get the extended data and the click-to-focus listener.
		// Every input gets the focus listener and setupInput.
		if (extendedInput instanceof ExtendedDataView) {
			((ExtendedDataView) extendedInput).setExtendedData(this, null, TimeDisplayMode.HOURS_DECIMAL, TimecardRole.EMP);
			focusOnClick(extendedInput);
		}
		bindFocusListener(extendedInput);

		extendedInput.setupInput();
		// Zero or negative hours and minutes both leave the field blank, so a source value of 0:00
		// shows an empty field rather than "0:00".
		if (hours <= 0 && minutes <= 0) {
			extendedInput.setText("");
		} else {
			extendedInput.setText(formatDuration(hours, minutes));
		}

	}

	/*
	 * Requests focus for the view when it is clicked.
	 */
	private void focusOnClick(final View input) {
		input.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				input.requestFocus();
			}
		});
	}

	public DurationDialogFragment() {
		super();
	}

	public void dismissWithoutCallback() {
		silentDismiss = true;
		dismiss();
	}

	protected String formatDuration(int hours, int minutes) {
		String minutesStr;
		// Single-digit minutes are zero-padded: formatDuration(5, 7) gives "5:07", while
		// formatDuration(5, 30) gives "5:30".
		if (String.valueOf(minutes).length() < 2) {
			minutesStr = String.format("%02d", minutes);
		} else {
			minutesStr = String.valueOf(minutes);
		}
		return String.valueOf(hours) + ":" + minutesStr;
	}

	protected String[] splitDuration(String duration) {
		// Text without a colon yields one element, so parseMinutes then throws
		// ArrayIndexOutOfBoundsException. Non-numeric parts make Integer.parseInt throw
		// NumberFormatException.
		return duration.split(":");
	}

	protected int parseHours(String duration) {
		return Integer.parseInt(splitDuration(duration)[0]);
	}

	protected int parseMinutes(String duration) {
		return Integer.parseInt(splitDuration(duration)[1]);
	}

	protected void applyDuration(int hours, int minutes) {
		durationCallback.onTimeSet(hours, minutes);
	}

	public void setDurationSource(DurationSource source) {
		durationSource = source;
	}

	public void setDurationCallback(DurationCallback durationSetCallback) {
		durationCallback = durationSetCallback;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		int hours;
		int minutes;
		if (savedInstanceState == null) {
			hours = durationSource.getHour();
			minutes = durationSource.getMinute();
		} else {
			hours = savedInstanceState.getInt(HOURS_KEY);
			minutes = savedInstanceState.getInt(MINUTES_KEY);
		}

		// The null listeners here only create the buttons; onResume attaches the real handlers.
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
				.setPositiveButton(R.string.dialog_positive, null)
				.setNegativeButton(R.string.dialog_negative, null);

		LayoutInflater inflater = getActivity().getLayoutInflater();
		View v = inflater.inflate(R.layout.dialog_request_with_morethan_24_hour, null);
		
		TextView tvMinValueHint = (TextView) v.findViewById(R.id.tvMinValueHint);
		TextView tvMaxValueHint = (TextView) v.findViewById(R.id.tvMaxValueHint);		
		tvMinValueHint.setText(getString(R.string.min_value_hint, minValueText));
		tvMaxValueHint.setText(getString(R.string.max_value_hint, maxValueText));
		inputField = (HoursMinutesInputField) v.findViewById(R.id.etHourMinField);
		inputField.setEnabled(true);
		HoursMinutesInputField.setMaxIntegerDigits(inputMaxDigits);
		setupInputField(inputField, hours, minutes);
		inputField.setVisibility(View.VISIBLE);
		inputField.setFocusable(true);
		inputField.setFocusableInTouchMode(true);
		inputField.requestFocus();
		ViewUtils.showKeyboard(inputField);
		builder.setView(v);

		dialog = builder.create();
		// With both disabled, back presses and outside touches do not close the dialog. Only the
		// buttons or a dismiss call do.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		return dialog;

	}

	@Override
	public void onDismiss(DialogInterface dlg) {
		super.onDismiss(dlg);
		// Skip the callback when dismissed through dismissWithoutCallback().
		if (!silentDismiss) {
			durationCallback.onDismiss();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// By onResume the dialog has been shown, so getButton returns the buttons. Setting their
		// listeners here keeps AlertDialog from closing on every click.
		final AlertDialog mDialog = (AlertDialog) getDialog();
		Button okButton = mDialog.getButton(Dialog.BUTTON_POSITIVE);
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submitDuration(inputField.getText().toString());
			}
		});
		Button cancelButton = mDialog.getButton(Dialog.BUTTON_NEGATIVE);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel only dismisses and reports no value through onTimeSet.
				dialog.dismiss();
			}
		});

		if (inputField != null) {
			inputField.setFocusable(true);
			inputField.setFocusableInTouchMode(true);
			inputField.requestFocus();
		}
	}

	protected void submitDuration(String duration) {

		// The normalized text is written back before the range check, so after a rejected "168:60"
		// the field shows "169:00" together with the error toast.
		duration = normalizeDuration(duration);
		inputField.setText(duration);
		inputField.setSelection(duration.length());

		int hours = parseHours(duration);
		int minutes = parseMinutes(duration);

		// Up to 168:00 is accepted: 168:00 passes, while 168:01 and 169:00 are rejected.
		if (hours > maxHours || (hours == maxHours && minutes > 0)) {
			showRangeError();
			return;
		}
		applyDuration(hours, minutes);
		dialog.dismiss();

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// This parses the field text as "hours:minutes"; an empty field is saved as zero.
		String text = inputField.getText().toString();
		if (text.isEmpty()) {
			text = formatDuration(0, 0);
		}
		int newHours = parseHours(text);
		outState.putInt(HOURS_KEY, newHours);
		outState.putInt(MINUTES_KEY, parseMinutes(text));
	}

	/*
	 * carry 60 or more minutes over into the hours while hours are below 999
	 * for example:
	 * if 168:60 -> 169:00
	 * if 50:60 -> 51:00
	 * if 998:60->999:00
	 */
	protected String normalizeDuration(String duration) {		
		// Empty text becomes "0:00", the same value that setupInputField shows as a blank field.
		if (duration.isEmpty()) {
			return formatDuration(0, 0);
		}
		String[] values = splitDuration(duration);
		int hours = Integer.parseInt(values[0]);
		int minutes = Integer.parseInt(values[1]);
		// Only one hour is carried: "10:75" becomes "11:15", and "999:60" stays as it is because
		// 999 is not below the limit.
		if (hours < maxHoursLimit && minutes >= minutesPerHour) {
			duration = formatDuration(hours + 1, minutes - minutesPerHour);
		}
		
		return duration;
	}

	protected void showRangeError() {
		// Both hint texts fill the message. The dialog stays open, so the user can correct the
		// value.
		String errorMessage = getActivity().getResources().getString(R.string.extended_duration_dialog_error_message, minValueText, maxValueText);

		ViewUtils.showToast(getActivity(), errorMessage);
	}

	public interface DurationSource {
		public int getHour();

		public int getMinute();
	}

	public interface DurationCallback {

		void onTimeSet(int hours, int minutes);

		/**
		 * Called when dialog dismissed.
		 */
		void onDismiss();
	}
}
