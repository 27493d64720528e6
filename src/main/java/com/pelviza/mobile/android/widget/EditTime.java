package com.pelviza.mobile.android.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.InputType;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.pelviza.mobile.android.KronosMobile;
import com.pelviza.mobile.android.R;
import com.pelviza.mobile.android.bean.DateTimeFormatHelper;

import java.util.Calendar;
import java.util.Date;

import org.joda.time.LocalTime;

/**
 * EditText that shows a time and sets it only through a TimePickerFragment, never through the
 * keyboard. The field is either empty (timeSet false) or holds an hour and minute.
 */
public class EditTime extends EditText implements TimePickerFragment.TimePickerListener, TimePickerFragment.DismissListener {
	
	public static interface TimeFormatter {
		long parse(Context context, String time);
		String format(Context context, long millisecondsOfDay);
	}
	
	public static enum HourFormat {
		USER_PREFERENCE,
		_24_HOUR,
		_12_HOUR,
	}	
	
    public static final int MODE_USER_PREFERENCE = 0;
    public static final int MODE_24_HOUR = 1;

    private static final int MODE_12_HOUR = 2;

	private static final String DIALOG_FRAGMENT_TAG = EditTime.class.getSimpleName() + "_DIALOG_FRAGMENT";

	boolean timeSet;
	int hours;
	int minutes;
	int dialogHours;
	int dialogMinutes;
	private Calendar calendar;
	private int dialogId;
	private TimePickerFragment dialogFragment;
	private int errorLevel;
	private boolean readOnly;
	private boolean updatingText;
	private boolean showClearButton;
	private HourFormat hourFormat;
	private int normalTextColor;
	private int errorTextColor;
	private TimeFormatter formatter;
	private GestureDetector gestureDetector;

	public EditTime(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs, defStyle);
	}
	
	public EditTime(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The default time style is skipped in the layout editor.
		init(context, attrs, isInEditMode() ? 0 : R.style.EditBox_OneLine_Time);
	}

	private void init(Context context, AttributeSet attrs, int defStyle) {
		setLines(1);
		setSingleLine();
		
		if(isEnabled()) {
			// With no input type, focusing the field brings up no soft keyboard.
			setInputType(InputType.TYPE_NULL);
		}
		
		setCursorVisible(false);

		dialogFragment = null;
		showClearButton = false;
		hourFormat = HourFormat.USER_PREFERENCE;
		
		// -1 means no time was given; either value below zero leaves the field empty.
		int hours = -1;
		int minutes = -1;
		
		calendar = Calendar.getInstance();

		// In the layout editor, no styled attributes are read. The field shows the current time,
		// and its formatter's parse result is not used.
		if(isInEditMode()) {
			normalTextColor = context.getResources().getColor(R.color.text_color_default);
			errorTextColor = normalTextColor;
			
			LocalTime now = new LocalTime();
			hours = now.getHourOfDay();
			minutes = now.getMinuteOfHour();
			
			setFormatter(new TimeFormatter()
				{
					@Override
					public String format(Context context, long millisecondsOfDay) {
						return DateFormat.getTimeFormat(context).format(new Date(millisecondsOfDay));
					}

					@Override
					public long parse(Context context, String time) {
						return 0;
					}
				});
		} else {
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.EditTime);
			
			// Hours or minutes left out default to -1, which gives an empty field.
			normalTextColor = a.getColor(R.styleable.EditTime_defaultTextColor, context.getResources().getColor(R.color.text));
			errorTextColor = a.getColor(R.styleable.EditTime_warningTextColor, normalTextColor);
			
			hours = a.getInt(R.styleable.EditTime_hours, -1);
			minutes = a.getInt(R.styleable.EditTime_minutes, -1);
			
			a.recycle();
		}
		
		if(hours < 0 || minutes < 0) {
			setTime((LocalTime)null);
		} else {
			setTime(hours, minutes);
		}
		
		updatingText = true;
		// Picker gestures are wired only for an Activity context, because the picker is shown
		// through its FragmentManager.
		if(context instanceof Activity) {
			final Activity activity = (Activity)context;
			
			gestureDetector = new GestureDetector(context, new GestureDetector.OnGestureListener() {

				@Override
				public boolean onDown(MotionEvent e) {
					// Returning true on down makes the detector see the rest of the gesture, so
					// taps and long presses are recognised.
					return true;
				}

				@Override
				public void onShowPress(MotionEvent e) {
				}

				@Override
				public boolean onSingleTapUp(MotionEvent e) {
					if(hasFocus()) {
						// if the user touches the view and it already has
						// focus, then just open the picker
						showTimePicker(activity);
					} else { // if the view does not have focus then give focus to the view
						if(requestFocus()) {
							// only open the picker if there is no error
							if(getError() == null) {
								showTimePicker(activity);
							}
						}
					}
					return true;
				}

				@Override
				public boolean onScroll(MotionEvent e1, MotionEvent e2,
						float distanceX, float distanceY) {
					return false;
				}

				@Override
				public void onLongPress(MotionEvent e) {
					performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
					requestFocus();
					showTimePicker(activity);
				}

				@Override
				public boolean onFling(MotionEvent e1, MotionEvent e2,
						float velocityX, float velocityY) {
					return false;
				}
			});
			
			setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Because onDown returns true, the down event is reported as handled and the
					// EditText's own touch handling does not receive it.
					return gestureDetector.onTouchEvent(event);
				}
			});
			
			setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Opens the picker for clicks that do not come through the touch listener.
					showTimePicker(activity);
				}
			});
		}
	}
	
	@Override
	public void onClear() {
		setTime((LocalTime)null);
	}

	@Override
	public void onTimeSet(int hour, int minute) {
		setTime(hour, minute);
	}

	@Override
	public boolean shouldShowClearButton() {
		return showClearButton;
	}

	@Override
	public boolean onCheckIsTextEditor() {
		return false;
	}

	/**
	 * Gets the dialog ID for this EditTime. Defaults to the view ID if the dialog ID has not explicitly been set.
	 */
	public int getDialogId() {
		return dialogId == 0 ? getId() : dialogId;
	}

	public int getErrorLevel() {
		return errorLevel;
	}

	@Override
	public int getHourForDialog() {
		// An empty field opens the picker at the time given to setInitialDialogTime.
		return timeSet ? hours : dialogHours;
	}

	public int getHours() {
		return hours;
	}

	@Override
	public boolean getIs24HourFormat() {
		if(hourFormat == HourFormat.USER_PREFERENCE) {
			// USER_PREFERENCE follows the device's 12/24 hour setting.
			return DateFormat.is24HourFormat(KronosMobile.getInstance());
		} else {
			return hourFormat == HourFormat._24_HOUR;
		}
	}

	public int getMinutes() {
		return minutes;
	}

	@Override
	public int getMinutesForDialog() {
		return timeSet ? minutes : dialogMinutes;
	}

	/**
	 * Returns the time set on this field, or null if no time has been set.
	 */
	public LocalTime getTime() {
		if(timeSet) {
			return new LocalTime(getHours(), getMinutes());
		} else {
			return null;
		}
	}

	public boolean isTimeSet() {
		return timeSet;
	}

	@Override
	public void onDismiss() {
		dialogFragment = null;
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		
		if(focused) {
			ViewUtils.hideKeyboard(this);
		}
	}

	@Override
	public void onRestoreInstanceState(Parcelable state) {
		SavedState ss = (SavedState)state;
		
		// Time fields are restored before super restores the text. onTextChanged then parses that
		// text, and a parse failure falls back to these saved values.
		this.timeSet = ss.timeSet;
		this.hours = ss.hours;
		this.minutes = ss.minutes;
		this.dialogHours = ss.dialogHours;
		this.dialogMinutes = ss.dialogMinutes;
		
		super.onRestoreInstanceState(ss.getSuperState());
		
		readOnly = ss.readOnly;
		// Run after super so the background and text color match the restored timeSet and
		// readOnly.
		setErrorLevel(ss.errorLevel);
		// The ordinal is only valid while HourFormat keeps its declaration order.
		this.hourFormat = HourFormat.values()[ss.hourFormatOrdinal];
		this.showClearButton = ss.showClearButton;
		
		// The bundle is non-empty only if a picker was open when the state was saved. The callbacks
		// and dismiss listener are attached again so the picked time reaches this field and
		// dialogFragment is cleared when that picker closes.
		if(ss.dialogFragmentState.size() > 0) {
			dialogFragment = (TimePickerFragment) ((Activity)getContext()).getFragmentManager()
					.getFragment(ss.dialogFragmentState, DIALOG_FRAGMENT_TAG);
			dialogFragment.setCallbacks(this);
			dialogFragment.setDismissListener(this);
		}
	}

	// saves the error level so that it is maintained when the activity is recreated
	@Override
	public Parcelable onSaveInstanceState() {
		Parcelable superState = super.onSaveInstanceState();
		return new SavedState(superState, this);
	}
	
	/**
	 * Gives the dialog an initial time.
	 * @param milliseconds - milliseconds since previous midnight
	 */
	@SuppressWarnings("deprecation")
	public void setInitialDialogTime(long milliseconds) {
		calendar.clear();
		// The value is read as an instant in the default time zone. Seconds and milliseconds are
		// dropped.
		calendar.setTimeInMillis(milliseconds);
		dialogHours = calendar.get(Calendar.HOUR_OF_DAY);
		dialogMinutes = calendar.get(Calendar.MINUTE);
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int before, int after) {
		// updatingText is false while the setTime methods write their own text, so only text set
		// from outside is parsed back. It is cleared here as well, before parsing.
		if(updatingText) {
			String textString = text.toString().trim();
			updatingText = false;

			if(textString.length() == 0) {
				setTime((LocalTime)null);
			} else {
				try {
					if(formatter == null) {
						setTime(DateTimeFormatHelper.parseLocalTime(textString)); 						
					} else {
						// A formatter's parse result goes through setTime(long), so it must fit
						// what setTime(long) reads.
						setTime(formatter.parse(getContext(), textString));
					}
				} catch (Exception ex) {
					// if the text cannot be parsed into a time, then just set back
					// to the old time, if a time has been previously set
					if(timeSet) {
						// Any parse exception keeps the previous time, or the empty state.
						setTime(hours, minutes);
					} else {
						setTime((LocalTime)null);
					}
				}
			}

			updatingText = true;
		}
		
		super.onTextChanged(text, start, before, after);
	}

	public void setDialogId(int dialogId) {
		this.dialogId = dialogId;
	}
	
	public void setErrorLevel(int errorLevel) {
		this.errorLevel = errorLevel;
		
		if(timeSet) {
			// With a time set, the background level is 2 when read-only and 0 otherwise, and an
			// error shows only in the text color. With no time, the background level carries the
			// error level.
			getBackground().setLevel(readOnly ? 2 : 0);
			
			if(errorLevel > 0) {
				setTextColor(errorTextColor);
			} else {
				setTextColor(normalTextColor);
			}
		} else {
			Drawable bg = getBackground();
			if(bg != null) {
				bg.setLevel(errorLevel);
			}
			setTextColor(normalTextColor);
		}
	}
	
	public void setFormatter(TimeFormatter formatter) {
		this.formatter = formatter;
		// Re-applies the current time so the text and error state are refreshed.
		setTime(getTime());
	}

	public void setHourFormat(HourFormat hourFormat) {
		this.hourFormat = hourFormat;
	}

	// sets hours and minutes based on existing minutes
	public void setHours(int hours) {
		setTime(hours, minutes);
	}

	// sets hours and minutes based on existing hours
	public void setMinutes(int minutes) {
		setTime(hours, minutes);
	}

	/**
	 * Sets the field to readonly. Making it readonly only changes the background.
	 * @param readOnly - if true, then the background becomes the non-clickable error level
	 */
	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
		
		// to set the selector resource (if readOnly is true)
		setErrorLevel(errorLevel);
	}

	public void setShowClearTimeButton(boolean show) {
		showClearButton = show;
	}

	/**
	 * Sets the time of the EditTime from the given milliseconds.
	 * @param milliseconds - milliseconds since previous midnight
	 */
	@SuppressWarnings("deprecation")
	public void setTime(long milliseconds) {
		calendar.clear();
		calendar.setTimeInMillis(milliseconds);
		hours = calendar.get(Calendar.HOUR_OF_DAY);
		minutes = calendar.get(Calendar.MINUTE);
		
		timeSet = true;

		updatingText = false;
		// Writes through super with updatingText false, so onTextChanged does not parse this text
		// back.
		super.setText(formatTime(calendar.getTimeInMillis()));
		updatingText = true;

		setErrorLevel(errorLevel);
	}

	/**
	 * Sets the time to the time part of the LocalTime.
	 * If the parameter is null, then the EditTime is cleared.
	 */
	public void setTime(LocalTime time) {
		if(time != null) {
			setTime(time.getHourOfDay(), time.getMinuteOfHour());
		} else {
			timeSet = false;
			
			updatingText = false;
			super.setText("");
			updatingText = true;
			
			setErrorLevel(errorLevel);
		}
	}
	
	/**
	 * Sets hours and minutes. Hours must be between 0 and 23 (inclusive). Minutes must be between 0 and 59 (inclusive).
	 */
	@SuppressWarnings("deprecation")
	public void setTime(int hours, int minutes) {
		// Built first, so an out-of-range hour or minute throws before any field changes.
		LocalTime time = new LocalTime(hours, minutes);
		this.hours = hours;
		this.minutes = minutes;
		
		calendar.clear();
		calendar.set(Calendar.HOUR_OF_DAY, this.hours);
		calendar.set(Calendar.MINUTE, this.minutes);
		
		timeSet = true;
		updatingText = false;
		
		super.setText(formatter == null ? DateTimeFormatHelper.formatLocalTime(time) : formatTime(calendar.getTimeInMillis()));
		updatingText = true;
		
		setErrorLevel(errorLevel);
	}

	private String formatTime(long milliseconds) {
		if(formatter == null) {
			return DateTimeFormatHelper.formatLocalTime(new LocalTime(milliseconds));
		} else {
			return formatter.format(getContext(), milliseconds);
		}
	}
	
	/**
	 * Shows the time picker dialog fragment, unless one is already shown
	 * and has not been dismissed yet.
	 * @param activity
	 */
	private void showTimePicker(Activity activity) {
		setError(null, null); // clears the error if the user left an error on this field and then clicked on it

		// Only one picker at a time; onDismiss clears dialogFragment so the next tap can open a
		// new one.
		if(dialogFragment == null) {
			dialogFragment = new TimePickerFragment();
			dialogFragment.setCallbacks(this);
			dialogFragment.setDismissListener(this);
			dialogFragment.show(activity.getFragmentManager(), "TimePickerDialogFragment");
		}
	}

	/**
	 * Field order in writeToParcel must match the array indices read in SavedState(Parcel).
	 */
	public static class SavedState extends BaseSavedState {
		public static final Parcelable.Creator<SavedState> CREATOR
		= new Parcelable.Creator<SavedState>() {
			public SavedState createFromParcel(Parcel in) {
				return new SavedState(in);
			}

			public SavedState[] newArray(int size) {
				return new SavedState[size];
			}
		};

		private boolean timeSet;
		private int hours;
		private int minutes;
		private int dialogHours;
		private int dialogMinutes;
		private int errorLevel;
		private boolean readOnly;
		private int hourFormatOrdinal;
		private boolean showClearButton;

		private Bundle dialogFragmentState;

		public SavedState(Parcelable superState, EditTime editTime) {
			super(superState);

			timeSet = editTime.timeSet;
			hours = editTime.hours;
			minutes = editTime.minutes;
			dialogHours = editTime.dialogHours;
			dialogMinutes = editTime.dialogMinutes;
			errorLevel = editTime.errorLevel;
			readOnly = editTime.readOnly;
			hourFormatOrdinal = editTime.hourFormat.ordinal();
			showClearButton = editTime.showClearButton;
			
			// Always created, even when no picker is open, so onRestoreInstanceState can test its
			// size.
			dialogFragmentState = new Bundle();
			if(editTime.dialogFragment != null) {
				((Activity)editTime.getContext()).getFragmentManager()
					.putFragment(dialogFragmentState, DIALOG_FRAGMENT_TAG, editTime.dialogFragment);
			}
		}

		@SuppressWarnings("unchecked")
		public SavedState(Parcel in) {
			super(in);
			
			// The indices must match the order written in writeToParcel.
			Object[] array = in.readArray(getClass().getClassLoader());

			timeSet = (Boolean)array[0];
			hours = (Integer)array[1];
			minutes = (Integer)array[2];
			dialogHours = (Integer)array[3];
			dialogMinutes = (Integer)array[4];
			errorLevel = (Integer)array[5];
			readOnly = (Boolean)array[6];
			hourFormatOrdinal = (Integer)array[7];
			showClearButton = (Boolean)array[8];
			dialogFragmentState = (Bundle)array[9];
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel out, int flags) {
			super.writeToParcel(out, flags);

			// the data is stored as a single array
			out.writeArray(new Object[] {
					timeSet,
					hours,
					minutes,
					dialogHours,
					dialogMinutes,
					errorLevel,
					readOnly,
					hourFormatOrdinal,
					showClearButton,
					dialogFragmentState,
			});
		}
	}
}
