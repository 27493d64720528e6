/*
 * Binds a mobile view field of kind time to an EditTime control and holds its value as a Joda
 * LocalTime. Each constructor first builds dateFormat, then initTimeField sets the dialog id,
 * hint, initial value, label and style, attaches the text watcher and seeds the picker with the
 * current time. The initial value is parsed from the field's label with dateFormat, and
 * getTextValue prints the chosen time with that same dateFormat, so both directions share one
 * pattern. Validation accepts a blank control and otherwise requires the control to yield a time.
 */
package com.pelviza.mobile.android.mobileview;

import android.content.Context;
import android.os.Bundle;

import com.pelviza.mobile.android.R;
import com.pelviza.mobile.android.bean.DateTimeFormatHelper;
import com.pelviza.mobile.android.bean.mobileview.MobileViewField;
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
 * Handler for representing objects of kind "time".
 */
public class TimeField extends com.pelviza.mobile.android.mobileview.MobileViewField<EditTime, LocalTime> {
    
    
    /**
     * Parses the initial label and formats the value returned by getTextValue; both constructors
     * set it before initTimeField runs, because applyInitialValue reads it.
     */
    private SimpleDateFormat dateFormat;

    @Override
    public void resetField()
    {
        super.resetField();
        resetInput();
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.mobile_view_field_time;
    }    
    @Override
    protected void setText(String value)
    {
        getFieldView().setText(value);
    }

    @Override
    protected String getRawValue()
    {
        return getFieldView().getText().toString();
    }

    @Override
    public String getTextValue()
    {
        // The text is rebuilt from the control's time, not its raw characters; the LocalTime is
        // turned into millis so SimpleDateFormat, which formats Dates, can print it, and no time
        // gives null.
        LocalTime t = getFieldView().getTime();
        if (t != null) {
            Date d = new Date(DateTimeFormatHelper.millisFromLocalTime(t));
            return dateFormat.format(d);
        }
        return null;
    }

    /**
     * Displays the error message with the given resource id on the control.
     * A resource id of zero shows nothing.
     */
    @Override
    public void showError(int resID, Object... args)
    {
        EditTime ctrl = getFieldView();
        if (resID != 0) {
            ctrl.setError(context.getResources().getString(resID, args));
        }
    }

    /** {@inheritDoc} */
    @Override
    public void clearError()
    {
        super.clearError();
        getFieldView().setError(null, errorIndicator);
    }


    @Override
    public boolean validateLength()
    {
        boolean myValid = super.validateLength();
        if (!myValid) {
            return myValid;
        }
        
        // Emptiness is judged on the trimmed raw text, so a blank control passes here and any
        // required-value check is left to the base class.
        String text = getFieldView().getText().toString().trim();
        int actualLength = text != null ? text.length() : 0;
        if(actualLength == 0){
            return true;
        }
        
        // Non-blank text from which the control yields no time gets the not-a-time error.
        if(this.getTypedValue() == null){
            showError(R.string.mobileview_activity_err_msg_notatime); 
            return false;
        }
        
        return true;
    }
    
    /**
     * returns the time represented by this control.
     * 
     * @returns the time entered in the control or null if the
     *  control isn't showing anything.
     */
    @Override
    public LocalTime getTypedValue()
    {
        return getFieldView().getTime();
    }
    
    @Override
    public CharSequence getError()
    {
        return getFieldView().getError();
    }
    

    private static final String STATE_KEY_PREFIX = EditTime.class.getSimpleName() + "_EDIT_TIME";
    
    private String stateKey(String key) {
        // With caller key "start" this gives "EditTime_EDIT_TIME_start", keeping the control's
        // parcelable apart from whatever the base class stores under the plain key.
        return STATE_KEY_PREFIX + "_" + key;
    }
    
    /** {@inheritDoc} */
    @Override
    public void restoreState(Bundle state, String key)
    {
        super.restoreState(state, key);
        
        // The base class is called first; a null bundle skips only the control's own state.
        if (state != null) {
            getFieldView().onRestoreInstanceState(state.getParcelable(stateKey(key)));
        }
    }

    /** {@inheritDoc} */
    @Override
    public void saveState(Bundle state, String key)
    {
        super.saveState(state, key);
        
        if (state != null) {
            state.putParcelable(stateKey(key), getFieldView().onSaveInstanceState());
        }
    }
    
    /** {@inheritDoc} */
    @Override
    public void clearErrorState() {
        getFieldView().setError(null);
    }

    protected void setInitialDialogTime(EditTime time) {
        // set initial picker time to the current time
        long today = new DateTime().getMillis();
        time.setInitialDialogTime(today);
    }

    TimeField(MobileViewField field, KMActivity caller) {
        super(field, caller);
        // Symbols use the default locale; when the field supplies a value string, it and the help
        // string replace the AM and PM markers, so an 'a' in the pattern prints and parses those
        // strings.
        DateFormatSymbols symbols = new DateFormatSymbols();
        String nativeFormat = field.getValue();
        if(nativeFormat != null && nativeFormat.length() > 0){
            // we specify what the native version should be, so
            // we can get 24-hour clocks and such.
            symbols.setAmPmStrings(new String[]{field.getValue(), field.getHelp()});
        }

        dateFormat = new SimpleDateFormat(field.getFormat(), Locale.getDefault());
        dateFormat.setDateFormatSymbols(symbols);
        initTimeField(field);
    }

    /**
     * One pattern drives both dateFormat and the Joda formatter set on the control, so the
     * displayed text and getTextValue agree; no AM/PM override applies here.
     */
    TimeField(MobileViewField field, KMActivity caller, String dateFormatString) {
        super(field, caller);
        dateFormat = new SimpleDateFormat(dateFormatString, Locale.getDefault());
        getFieldView().setFormatter(new JodaTimeFormatter(dateFormatString));
        initTimeField(field);
    }

    private void initTimeField(MobileViewField field) {
        EditTime ctrl = getFieldView(); 
        // Equal field codes give equal dialog ids, since the id is the code's hash.
        ctrl.setDialogId(field.getCode().hashCode());

        if(required){
            ctrl.setHint(R.string.required_field_hint);
        }
        
        applyInitialValue(field, ctrl);
        applyLabel(field);
        applyStyle(field);

        // only after we set up initial conditions do we start watching
        ctrl.addTextChangedListener(textWatcher);
        setInitialDialogTime(ctrl);
    }

    private void applyInitialValue(MobileViewField field, EditTime ctrl) {
        String value = field.sourceId;
        if (value == null) {
            String time = field.getLabel();
            try {
                                
                // A label that doesn't match the pattern throws ParseException and leaves the
                // control empty; otherwise the Date's millis become the LocalTime shown.
                Date date = dateFormat.parse(time);
                LocalTime lt = DateTimeFormatHelper.localTimeFromMillis(date.getTime());
                ctrl.setTime(lt);
            } catch (ParseException e) {
                // nothing happens; strings that we can't parse
                // can't be used
            }
        } else {
            // A sourceId takes precedence over the label and goes to the control as raw text,
            // unparsed.
            setText(value);
        }
    }

    /**
     * Just updates the display.
     */
    @Override
    public void refresh() {
        // Writing the control's own time back re-renders the display without changing the value.
        getFieldView().setTime(getFieldView().getTime());
    }

    /**
     * Adapts a Joda formatter to EditTime's formatter interface; parse relies on parseMillis,
     * which throws IllegalArgumentException for text not matching the pattern.
     */
    private static class JodaTimeFormatter implements EditTime.TimeFormatter {

        private DateTimeFormatter formatter;

        public JodaTimeFormatter(String dateFormat) {
            formatter = DateTimeFormat.forPattern(dateFormat);
        }

        @Override
        public String format(Context context, long timeInMillis) {
            return formatter.print(timeInMillis);
        }

        @Override
        public long parse(Context context, String value) {
            return formatter.parseMillis(value);
        }
    }
}
