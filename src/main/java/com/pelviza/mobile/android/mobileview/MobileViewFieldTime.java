/*
 * A form field that edits a time of day through an EditTime widget, converting between the
 * widget's LocalTime and the text form the field definition uses. One constructor builds the
 * external SimpleDateFormat from the definition's format and optional AM/PM strings; the other
 * takes an explicit pattern for both that format and a Joda-based formatter on the widget. Both
 * then run initTimeField, which sets the dialog id and hint, the initial or restored value, the
 * read-only and input-source UI, the text watcher and the dialog's starting time. The widget's own
 * state is also saved into and restored from a Bundle under a key built from a caller-supplied
 * qualifier.
 */
package com.pelviza.mobile.android.mobileview;

import android.content.Context;
import android.os.Bundle;

import com.pelviza.mobile.android.R;
import com.pelviza.mobile.android.bean.Formatting;
import com.pelviza.mobile.android.bean.mobileview.MobileViewFormField;
import com.pelviza.mobile.android.http.rest.activity.KMActivity;
import com.pelviza.mobile.android.widget.EditTime;

import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.LocalTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * @exclude
 */
public class MobileViewFieldTime extends MobileViewField<EditTime, LocalTime> {

    /**
     * Base of the Bundle key; getBundleKey appends the qualifier so several time fields can share
     * one Bundle.
     */
    private static final String EDIT_TIME_KEY = EditTime.class.getSimpleName() + "_EDIT_TIME";
    private SimpleDateFormat externalDateFormat;

    MobileViewFieldTime(MobileViewFormField formField, KMActivity activity) {
        super(formField, activity);
        DateFormatSymbols dateFormatSymbol = new DateFormatSymbols();
        String amString = formField.getAmString();
        if (amString != null && amString.length() > 0) {
            // Custom markers apply only when an AM string is given, and the PM string is paired
            // with it as is; otherwise the default-locale symbols stay.
            dateFormatSymbol.setAmPmStrings(new String[] {formField.getAmString(), formField.getPmString()});
        }
        externalDateFormat = new SimpleDateFormat(formField.getFormat(), Locale.getDefault());
        externalDateFormat.setDateFormatSymbols(dateFormatSymbol);
        initTimeField(formField);
    }

    /**
     * Here no custom AM/PM symbols are set, and the same pattern drives both parsing the
     * definition's value and the widget's display through CustomFormatter.
     */
    MobileViewFieldTime(MobileViewFormField formField, KMActivity activity, String pattern) {
        super(formField, activity);
        externalDateFormat = new SimpleDateFormat(pattern, Locale.getDefault());
        getField().setFormatter(new CustomFormatter(pattern));
        initTimeField(formField);
    }

    private void initTimeField(MobileViewFormField formField) {
        EditTime field = getField();
        // Set dialog id for the time field and use the hashcode of field name.
        field.setDialogId(formField.getName().hashCode());

        if (required) {
            field.setHint(R.string.required_field_hint);
        }

        setInitialValue(formField, field);
        applyUIChangesForReadOnlyField(formField);
        applyUIChangesAsPerInputSource(formField);
        field.addTextChangedListener(textWatcher);
        // The dialog starts at the current time; subclasses can override setInitialDialogTime to
        // choose another start.
        setInitialDialogTime(field);
    }

    protected void setInitialDialogTime(EditTime field) {
        field.setInitialDialogTime(new DateTime().getMillis());
    }

    private void setInitialValue(MobileViewFormField formField, EditTime field) {
        if (formField.savedInstanceData == null) {
            String str = formField.getValue();
            Date date;
            try {
                // Text that does not parse leaves the widget empty, since the ParseException is
                // swallowed.
                date = externalDateFormat.parse(str);
                field.setTime(Formatting.toLocalTime(date.getTime()));
            } catch (ParseException e) {
            }
        } else {
            setRestoreValue(formField.savedInstanceData);
        }
    }

    @Override
    public LocalTime getValue() {
        // validate treats a null result for non-blank text as an unrecognized time.
        return getField().getTime();
    }

    @Override
    public String getStringValue() {
        String str = null;
        LocalTime time = getField().getTime();
        if (time != null) {
            // The time goes through epoch millis so the external pattern can render it; with no
            // time set this returns null.
            Date date = new Date(Formatting.toMillis(time));
            str = externalDateFormat.format(date);
        }
        return str;
    }

    @Override
    public void showError(int errorCode, Object... args) {
        EditTime field = getField();
        if (errorCode != 0) {
            field.setError(appContext.getResources().getString(errorCode, args));
        }
    }

    @Override
    public boolean validate() {
        if (!super.validate())
            return false;

        // The raw widget text is checked rather than getValue, so blank input passes while
        // non-blank text that is not a time fails below.
        if (getField().getText().toString().trim().length() == 0) {
            // An empty field has nothing more to check.
            return true;
        }

        // Any entered text must be a recognized time.
        LocalTime time = getValue();
        if (time == null) {
            showError(R.string.mobileview_activity_err_msg_notatime);
            return false;
        }

        return true;
    }

    @Override
    protected String getRestoreValue() {
        // Raw text is saved, and setRestoreValue puts it back unchanged.
        return getField().getText().toString();
    }

    @Override
    protected void setRestoreValue(String restoreValue) {
        getField().setText(restoreValue);
    }

    @Override
    public void setFieldAsReadOnly() {
        super.setFieldAsReadOnly();
        setEditTextFieldUIAsReadOnly();
    }

    @Override
    public void activateField() {
        // Activation is a click performed on the text field.
        performClickEventonEditText();
    }

    @Override
    public CharSequence getError() {
        return getField().getError();
    }

    @Override
    public void showErrorIcon() {
        super.showErrorIcon();
        getField().setError(null, errorIndicator);
    }

    @Override
    public void removeError() {
        getField().setError(null);
    }

    @Override
    public void onSaveInstanceState(Bundle outState, String qualifier) {
        super.onSaveInstanceState(outState, qualifier);
        if (outState != null) {
            // The widget's state is stored as a Parcelable next to the parent's state;
            // onRestoreInstanceState must be given the same qualifier to find it.
            outState.putParcelable(getBundleKey(qualifier), getField().onSaveInstanceState());
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle state, String qualifier) {
        super.onRestoreInstanceState(state, qualifier);
        if (state != null) {
            getField().onRestoreInstanceState(state.getParcelable(getBundleKey(qualifier)));
        }
    }

    private String getBundleKey(String qualifier) {
        // e.g. qualifier "3" gives "EditTime_EDIT_TIME_3".
        return EDIT_TIME_KEY + "_" + qualifier;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.mobile_view_field_time;
    }

    // Formats and parses times with a custom Joda pattern.
    private static class CustomFormatter implements EditTime.TimeFormatter {

        private DateTimeFormatter durationFormatter;

        public CustomFormatter(String pattern) {
            // Built once from the pattern and reused for every format and parse call.
            durationFormatter = DateTimeFormat.forPattern(pattern);
        }

        @Override
        public String format(Context context, long millis) {
            return durationFormatter.print(millis);
        }

        @Override
        public long parse(Context context, String formattedTime) {
            // Joda throws IllegalArgumentException when the text does not match the pattern.
            return durationFormatter.parseMillis(formattedTime);
        }

    }

}
