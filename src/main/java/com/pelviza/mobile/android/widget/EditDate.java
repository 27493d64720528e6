/*
 * Read-only date field that stores a year, a zero-based month and a day, shows them formatted, and
 * opens a DatePickerFragment when tapped, long-pressed or clicked inside an Activity. The fragment
 * reads its starting date from the getDialog methods and reports back through onDateSet and
 * onDismiss, which store the picked date or forget the fragment. Text assigned from outside is
 * parsed as an ISO date, while every internal write clears the updatingText flag so the formatted
 * text is not parsed back. The date, the fallback picker date and any open fragment survive
 * recreation through EditDateSavedState.
 */
package com.pelviza.mobile.android.widget;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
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
import android.widget.DatePicker;
import android.widget.EditText;

import com.pelviza.mobile.android.R;
import com.pelviza.mobile.android.bean.DateTimeFormatHelper;

import java.util.Calendar;
import java.util.Date;

import org.joda.time.LocalDate;

public class EditDate extends EditText implements DatePickerFragment.DatePickerCallback, DatePickerFragment.DatePickerSource {

    /**
     * Lets callers replace the default formatting of the shown date; format receives the
     * millisecond instant built from the stored fields.
     */
    public interface DateFormatter {

        /**
         * Provides a formatted version of the provided time stamp.
         *
         * @param context the context from which strings can be loaded
         * @param time the time to format.
         */
        String format(Context context, long time);
    }

    /**
     * State container.
     */
    public static class EditDateSavedState extends BaseSavedState {
        /**
         * Mirrors the view's fields one to one so a recreated view shows the same date and the
         * same picker start date.
         */
        private boolean dateSet;
        private int year;
        private int month;
        private int day;
        private int dialogYear;
        private int dialogMonth;
        private int dialogDay;

        /**
         * Holds the open fragment stored under DIALOG_FRAGMENT_TAG; it stays empty when no picker
         * is showing, which onRestoreInstanceState tests with size().
         */
        private Bundle fragmentState;

        public EditDateSavedState(Parcelable superState, EditDate editDate) {
            super(superState);
            dateSet = editDate.dateSet;
            year = editDate.year;
            month = editDate.month;
            day = editDate.day;
            dialogYear = editDate.dialogYear;
            dialogMonth = editDate.dialogMonth;
            dialogDay = editDate.dialogDay;

            fragmentState = new Bundle();
            // The Activity cast is only reached with a fragment present, and a fragment is only
            // created from the gesture and click handlers, which exist only for an Activity
            // context.
            if (editDate.dialogFragment != null) {
                ((Activity) editDate.getContext()).getFragmentManager().putFragment(fragmentState, DIALOG_FRAGMENT_TAG, editDate.dialogFragment);
            }
        }

        public int describeContents() {
            return 0;
        }

        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            // Element order here must match the indexes read back in the Parcel constructor; the
            // primitives are boxed into Boolean and Integer.
            dest.writeArray(new Object[]{
                    dateSet,
                    year,
                    month,
                    day,
                    dialogYear,
                    dialogMonth,
                    dialogDay,
                    fragmentState
            });
        }

        public static final Parcelable.Creator<EditDateSavedState> CREATOR = new Parcelable.Creator<EditDate.EditDateSavedState>() {
            public EditDateSavedState createFromParcel(Parcel source) {
                return new EditDateSavedState(source);
            }

            public EditDateSavedState[] newArray(int size) {
                return new EditDateSavedState[size];
            }
        };

        /**
         * Reads the array written by writeToParcel and casts each slot back by its position.
         */
        public EditDateSavedState(Parcel in) {
            super(in);
            Object[] values = in.readArray(getClass().getClassLoader());
            dateSet = (Boolean)values[0];
            year = (Integer)values[1];
            month = (Integer)values[2];
            day = (Integer)values[3];
            dialogYear = (Integer)values[4];
            dialogMonth = (Integer)values[5];
            dialogDay = (Integer)values[6];
            fragmentState = (Bundle)values[7];
        }
    }

    /**
     * Key for the fragment inside the saved Bundle; the tag passed to the fragment manager when
     * showing is a different string.
     */
    private static final String DIALOG_FRAGMENT_TAG = EditDate.class.getSimpleName() + "_DIALOG_FRAGMENT";

    int year;
    /**
     * Zero-based like Calendar.MONTH; getDate adds one, so a stored 11 becomes LocalDate month 12.
     */
    int month;
    int day;
    /**
     * Starting date for the picker while no date is set, filled by setInitialDialogDate and zero
     * until then.
     */
    int dialogYear;
    int dialogMonth;
    int dialogDay;

    /**
     * Zero means unset, and getDialogId then falls back to the view id.
     */
    private int dialogId;
    boolean dateSet;
    private DateFormatter formatter;

    private Calendar calendar;
    private GestureDetector gestureDetector;
    /**
     * False while this class writes its own text and before init finishes, so onTextChanged only
     * parses text set from outside; text applied by the superclass constructor arrives while it is
     * still false and calendar is still null.
     */
    private boolean updatingText;
    private DatePickerFragment dialogFragment;

    DatePickerDialog.OnDateSetListener dateSetListener;

    public EditDate(Context context, AttributeSet attrs) {
        super(context, attrs);
        // In the layout editor no default style is passed.
        init(context, attrs, isInEditMode() ? 0 : R.style.EditBox_OneLine_Date);
    }

    public EditDate(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    private void showDatePicker(Activity activity) {
        setError(null, null);
        // Only one picker at a time: further taps do nothing until onDismiss clears the reference.
        if (dialogFragment == null) {
            dialogFragment = new DatePickerFragment();
            dialogFragment.setDateSource(this);
            dialogFragment.setDateCallback(this);
            dialogFragment.show(activity.getFragmentManager(), "DatePickerDialogFragment");
        }
    }

    private String formatDate(long timestamp) {
        // The default path converts the timestamp to a LocalDate for the helper; a custom
        // formatter gets the raw timestamp and the context.
        return formatter == null ? DateTimeFormatHelper.formatDate(new LocalDate(timestamp)) : formatter.format(getContext(), timestamp);
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        setLines(1);
        setSingleLine();
        // TYPE_NULL, the hidden cursor and onCheckIsTextEditor returning false stop the text from
        // being typed into directly.
        setInputType(InputType.TYPE_NULL);
        setCursorVisible(false);
        dialogFragment = null;


        calendar = Calendar.getInstance();

        // -1 marks an attribute that was not given; a date is applied only when year, month and
        // day are all non-negative, otherwise the field starts empty.
        int year = -1;
        int month = -1;
        int day = -1;

        if (isInEditMode()) {
            // The layout editor shows today in the platform's locale date format.
            LocalDate date = new LocalDate();
            year = date.getYear();
            month = date.getMonthOfYear() - 1;
            day = date.getDayOfMonth();
            setFormatter(new DateFormatter() {
                @Override
                public String format(Context context, long time) {
                    java.text.DateFormat format = DateFormat.getDateFormat(context);
                    return format.format(new Date(time));
                }
            });
        } else {
            TypedArray attrArray = context.obtainStyledAttributes(attrs, R.styleable.EditDate);
            year = attrArray.getInt(R.styleable.EditDate_year, -1);
            month = attrArray.getInt(R.styleable.EditDate_month, -1);
            day = attrArray.getInt(R.styleable.EditDate_day, -1);
            attrArray.recycle();
        }

        if (year >= 0 && month >= 0 && day >= 0) {
            setDate(year, month, day);
        } else {
            setDate((LocalDate)null);
        }
        updatingText = true;


        // The date picker dialog fragment can only be shown when the context is an activity.
        if (context instanceof Activity) {
            final Activity activity = (Activity) context;
            gestureDetector = new GestureDetector(context, new GestureDetector.OnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    // A tap on an unfocused field first takes focus; the picker then opens only if
                    // no error is shown, so a visible error can be read before a second tap opens
                    // the picker, which clears it.
                    if (hasFocus()) {
                        showDatePicker(activity);
                    } else if (requestFocus()) {
                        if (getError() == null) {
                            // only show the date picker on focus when no error is displayed.
                            showDatePicker(activity);
                        }
                    }
                    return true;
                }

                @Override
                public void onShowPress(MotionEvent e) {
                }

                @Override
                public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                    return false;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                    requestFocus();
                    showDatePicker(activity);
                }

                @Override
                public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                    return false;
                }

                @Override
                public boolean onDown(MotionEvent e) {
                    // Returning true here keeps the detector receiving the rest of the gesture;
                    // since onTouch returns its result, touch taps are consumed and the click
                    // listener below covers clicks that do not come through touch, such as
                    // performClick.
                    return true;
                }
            });

            setOnTouchListener(new OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return gestureDetector.onTouchEvent(event);
                }
            });


            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDatePicker(activity);
                }
            });
        }

    }

    public boolean isDateSet() {
        return dateSet;
    }

    /**
     * Retrieve the currently entered date. If the date has not been set,
     * <tt>null</tt> will be returned.
     */
    public LocalDate getDate() {
        // Returns null when no date is set; one is added to the zero-based month for LocalDate.
        return dateSet ? new LocalDate(getYear(), getMonth() + 1, getDay()) : null;
    }

    public int getDay() {
        return day;
    }

    /**
     * @inheritDoc
     */
    @Override
    public int getDialogDay() {
        // The picker starts at the set date if there is one, otherwise at the values from
        // setInitialDialogDate.
        return dateSet ? day : dialogDay;
    }

    public int getDialogId() {
        return dialogId == 0 ? getId() : dialogId;
    }

    /**
     * @inheritDoc
     */
    @Override
    public int getDialogMonth() {
        return dateSet ? month : dialogMonth;
    }

    /**
     * @inheritDoc
     */
    @Override
    public int getDialogYear() {
        return dateSet ? year : dialogYear;
    }

    public int getMonth() {
        return month;
    }

    public int getYear() {
        return year;
    }

    /**
     * @inheritDoc
     */
    @Override
    public boolean onCheckIsTextEditor() {
        // Tells the input method framework this view is not a text editor.
        return false;
    }

    /**
     * @inheritDoc
     */
    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // The listener sees the picked date first; if it throws a RuntimeException, its message
        // becomes the field's error and the date is not stored.
        if (dateSetListener != null) {
            try {
                dateSetListener.onDateSet(view, year, monthOfYear, dayOfMonth);
                setDate(year, monthOfYear, dayOfMonth);
            } catch (RuntimeException e) {
                 setError(e.getMessage(), null);
            }
        } else {
            setDate(year, monthOfYear, dayOfMonth);
        }
    }

    /**
     * Forget the dialog fragment once it is dismissed.
     */
    @Override
    public void onDismiss() {
        dialogFragment = null;
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        if (focused) {
            // Calls ViewUtils.hideKeyboard each time the field gains focus.
            ViewUtils.hideKeyboard(this);
        }
    }

    /**
     * @inheritDoc
     */
    @Override
    public void onRestoreInstanceState(Parcelable state) {
        EditDateSavedState savedState = (EditDateSavedState) state;
        dateSet = savedState.dateSet;
        year = savedState.year;
        month = savedState.month;
        day = savedState.day;
        dialogYear = savedState.dialogYear;
        dialogMonth = savedState.dialogMonth;
        dialogDay = savedState.dialogDay;

        // A non-empty bundle means a picker was open at save time; the fragment manager returns
        // the recreated fragment, and its callback is pointed at this new view.
        if (savedState.fragmentState.size() > 0) {
            dialogFragment = (DatePickerFragment) ((Activity)getContext()).getFragmentManager().
                    getFragment(savedState.fragmentState, DIALOG_FRAGMENT_TAG);
            dialogFragment.setDateCallback(this);
        }
        // The superclass state is restored only after the fields are set.
        super.onRestoreInstanceState(savedState.getSuperState());
    }

    /**
     * @inheritDoc
     */
    @Override
    public Parcelable onSaveInstanceState() {
        return new EditDateSavedState(super.onSaveInstanceState(), this);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int before, int after) {
        // Runs only for text set from outside; the setDate calls below write formatted text with
        // the flag cleared, so they do not start another parse.
        if (updatingText) {
            String dateStr = text.toString().trim();
            updatingText = false;
            if (dateStr.length() == 0) {
                setDate((LocalDate) null);
            } else {
                try {
                    setDate(DateTimeFormatHelper.parseDateIso(dateStr));
                } catch (Exception e) {
                    // Unparseable text is replaced by the previous date if one was set, otherwise
                    // the field is cleared.
                    if (dateSet) {
                        setDate(year, month, day);
                    } else {
                        setDate((LocalDate) null);
                    }
                }
            }
            updatingText = true;
        }
        super.onTextChanged(text, start, before, after);
    }

    public void setDate(long timeStamp) {
        // Splits the instant into fields using the calendar's default time zone.
        calendar.clear();
        calendar.setTimeInMillis(timeStamp);
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);

        dateSet = true;
        // Cleared around setText so onTextChanged does not try to parse the formatted text as ISO.
        updatingText = false;
        super.setText(formatDate(timeStamp));
        updatingText = true;
    }

    /**
     * Changes one component and keeps the others; with no date set, the others still hold earlier
     * values, zero on a fresh view.
     */
    public void setDay(int day) {
        setDate(year, month, day);
    }

    public void setDialogId(int callbackId) {
        this.dialogId = callbackId;
    }

    public void setFormatter(DateFormatter formatter) {
        this.formatter = formatter;
    }

    /**
     * Only changes where the picker opens while no date is set; the shown text stays as it is.
     */
    public void setInitialDialogDate(long timeStamp) {
        calendar.clear();
        calendar.setTimeInMillis(timeStamp);
        dialogYear = calendar.get(Calendar.YEAR);
        dialogMonth = calendar.get(Calendar.MONTH);
        dialogDay = calendar.get(Calendar.DAY_OF_MONTH);
    }

    public void setMonth(int month) {
        setDate(year, month, day);
    }

    public void setOnDateSetListener(DatePickerDialog.OnDateSetListener onDateSetListener) {
        this.dateSetListener = onDateSetListener;
    }

    public void setYear(int year) {
        setDate(year, month, day);
    }

    /**
     * Set the date (nullable). This will clear the date state if <tt>date</tt> is null.
     *
     * @param date the date to set.
     */
    public void setDate(LocalDate date) {
        if (date != null) {
            setDate(date.getYear(), date.getMonthOfYear() - 1, date.getDayOfMonth());
        } else {
            // Year, month and day keep their old values; only dateSet marks them as absent.
            dateSet = false;
            updatingText = false;
            super.setText("");
            updatingText = true;
        }
    }

    public void setDate(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;

        // The default Calendar is lenient, so out-of-range values roll over in the shown text:
        // month 0 with day 32 formats as day 1 of month 1, while the fields keep 0 and 32.
        calendar.clear();
        calendar.set(Calendar.YEAR, this.year);
        calendar.set(Calendar.MONTH, this.month);
        calendar.set(Calendar.DAY_OF_MONTH, this.day);

        dateSet = true;
        updatingText = false;
        super.setText(formatDate(calendar.getTimeInMillis()));
        updatingText = true;
    }

}
