/*
 * Binds a date-typed form field to an EditDate widget. Dates are formatted and parsed with a
 * SimpleDateFormat built from the bean's format string in the default locale. The constructor
 * seeds the widget from the bean, either from its saved sourceId or by parsing its label. It then
 * applies the read-only and access styles and finally attaches the shared text watcher that clears
 * errors on edits. Validation runs the base required check first, accepts blank text, and rejects
 * non-blank text that yields no date. The widget's own instance state is saved and restored
 * alongside the base class's raw-value round trip.
 */
package com.pelviza.mobile.android.mobileview;

import android.os.Bundle;
import android.os.Parcelable;

import com.pelviza.mobile.android.R;
import com.pelviza.mobile.android.bean.DateTimeFormatHelper;
import com.pelviza.mobile.android.http.rest.activity.KMActivity;
import com.pelviza.mobile.android.widget.EditDate;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.joda.time.LocalDate;

public class MobileViewDateField extends MobileViewField<EditDate,LocalDate> {
    private SimpleDateFormat dateFormat;
    MobileViewDateField(com.pelviza.mobile.android.bean.mobileview.MobileViewField field, KMActivity activity) {
        super(field, activity);
        EditDate date = getFieldView();
        // Must be built before applyInitialValue, which parses the bean's label with it.
        dateFormat = new SimpleDateFormat(field.getFormat(), Locale.getDefault());
        // The picker's dialog id comes from the field code's hash, so the same code yields the
        // same id when the field is rebuilt.
        date.setDialogId(field.getCode().hashCode());
        if (required) {
            date.setHint(R.string.required_field_hint);
        }
        // Makes the picker open on the current day while no date is set.
        date.setInitialDialogDate(System.currentTimeMillis());
        applyInitialValue(field, date);
        applyReadOnlyIf(field);
        applyAccess(field);
        // Attached last, so the setText done during initialization does not trigger clearError.
        date.addTextChangedListener(textWatcher);
    }

    private static final String dateStateKey = EditDate.class.getSimpleName() + "_EDIT_DATE";
    
    /**
     * For key "f1" this gives "EditDate_EDIT_DATE_f1", so each caller key gets its own bundle
     * slot.
     */
    private String stateKey(String key) {
        return dateStateKey + "_" + key;
    }

    
    /**
     * With no saved sourceId, the label is parsed with the field's format. A label that fails to
     * parse throws ParseException, which is swallowed, so the widget is left empty. Otherwise the
     * saved raw text is reapplied through setText.
     */
    private void applyInitialValue(com.pelviza.mobile.android.bean.mobileview.MobileViewField field, EditDate date) {
        Date initialDate = null;
        String id = field.sourceId;
        if (id == null) {
            String text = field.getLabel();
            try {
                initialDate = dateFormat.parse(text);
                date.setDate(DateTimeFormatHelper.localDateFromMillis(initialDate.getTime()));
            } catch (ParseException e) {}
        } else {
            setText(id);
        }
    }
    @Override
    public void setReadOnly() {
        super.setReadOnly();
        // The base call only recolors the prompt, while makeReadOnly disables the widget, makes it
        // unfocusable and recolors its text.
        makeReadOnly();
    }
    @Override
    protected void setText(String text){
        getFieldView().setText(text);
    }
    
    @Override
    public void showError(int errorResourceId, Object... formatArgs) {
        EditDate date = getFieldView();
        // A zero resource id shows nothing and leaves any current error in place.
        if (errorResourceId != 0) {
            date.setError(context.getResources().getString(errorResourceId, formatArgs));
        }
        
    }
    
    @Override
    public void showErrorIndicator() {
        super.showErrorIndicator();
        // Passing a null message with the drawable shows only the icon. super must run first,
        // because it loads errorIndicator and sets its bounds.
        getFieldView().setError(null, errorIndicator);
    }
    @Override
    public boolean validate() {
        // The base required check reads getTextValue, which is null until a date is parsed. A
        // required field holding unparsable text therefore fails there with the required message,
        // not the not-a-date one.
        if (!super.validate()) {
            return false;
        }
        String text = getFieldView().getText().toString().trim();
        if (text.length() == 0) {
            return true;
        }
        if (getTypedValue() == null) {
            showError(R.string.mobileview_activity_err_msg_notadate);
            return false;
        }
        return true;
    }    
  
    @Override
    public LocalDate getTypedValue() {
        // Null when the widget holds no date.
        return getFieldView().getDate();
     }
   
    @Override
    public void onActivated() {
        // Opens the picker by simulating a click, but only while the field's text is empty.
        openIfEmpty();
    }
    
    @Override
    protected int getLayoutId(){
        return R.layout.mobile_view_field_date;
    }
    @Override
    public CharSequence getError() {
        
        return getFieldView().getError();
    }
    @Override
    protected String getRawValue() {
        // The unformatted text, which the base saveState stores in the bean's sourceId.
        return getFieldView().getText().toString();
    }

    @Override
    public String getTextValue() {
       LocalDate currentDate = getFieldView().getDate();
       if (currentDate != null) {
           // The date is turned into start-of-day millis before formatting, so formats that
           // include time fields show midnight.
           Date date = new Date(DateTimeFormatHelper.startOfDayMillis(currentDate));
           return dateFormat.format(date);
       }
       return null;
       
    }
    @Override
    public void restoreState(Bundle state, String key) {
        // The base call reapplies sourceId as text first, then the widget's parceled state
        // overrides it. A null bundle restores only the text.
        super.restoreState(state, key);
        if (state != null) {
            Parcelable parcelState = state.getParcelable(stateKey(key));
            getFieldView().onRestoreInstanceState(parcelState);
        }
    }

    @Override
    public void saveState(Bundle state, String key) {
        super.saveState(state, key);
        if (state != null) {
            // Stored under the key derived from the caller's key, matching what restoreState
            // reads.
            state.putParcelable(stateKey(key), getFieldView().onSaveInstanceState());
        }
    } 
    @Override
    public void clearError() {
        // A null error clears both the message and any indicator icon.
        getFieldView().setError(null);
    }

   
}
