package com.pelviza.mobile.android.mobileview;

import android.text.InputType;
import android.widget.EditText;

import com.pelviza.mobile.android.R;
import com.pelviza.mobile.android.bean.mobileview.MobileViewField;
import com.pelviza.mobile.android.http.rest.activity.KMActivity;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.util.Locale;

/**
 * Numeric text field. Input is read with inputFormat, and getTextValue rewrites it with outputFormat,
 * which for FLOAT fields uses the decimal separator taken from the field's placeholder.
 */
public class NumberField extends TextFieldBase<Number> {

    NumberField(MobileViewField field, KMActivity activity){
        super(field, activity);

        // we configure the field and then set its initial value and then
        // watch its field for further changes to ensure control over
        // the inputs.  This allows the watcher to control the value
        // as it changes.
        String fmtDesc = configureInputType(field);

        // configureInputType has already run, so minValue may be 0 here; when it is, the mask is
        // never consulted for a lower bound.
        EditText ctrl = getFieldView();
        // Bounds are parsed with outputFormat, so they must use the field's decimal separator. A
        // null or unparsable string leaves the bound null, meaning unbounded.
        if(minValue == null){
            minValue = parseNumber(field.getMask());
        }

        if(maxValue == null){
            maxValue = parseNumber(field.getEmptyMessage());
        }

        // fmtDesc is non-empty only for FLOAT fields with a precision above zero; for precision 2
        // the hint gains "(#.##)".
        if(fmtDesc.length() > 0){
            String hint = ctrl.getHint() != null ? ctrl.getHint().toString() : "";
            hint = hint + "("+fmtDesc+")";
            ctrl.setHint(hint);
        }
        applyInitialValue(field, ctrl);
        ctrl.addTextChangedListener(textWatcher);
    }

    /**
     * A sourceId is written as given. Otherwise the label is parsed with outputFormat and shown
     * with inputFormat, which uses the default locale's separator.
     */
    private void applyInitialValue(MobileViewField field, EditText ctrl){
        String value = field.sourceId;
        if (value == null) {
            String text = field.getLabel();

            if(text != null && text.trim().length() > 0){
                try{
                    Number n = parseNumber(text);
                    // When parseNumber returns null, format throws and the catch leaves the
                    // control empty.
                    ctrl.setText(inputFormat.format(n));
                }catch(Exception ex){
                    // ignore; don't set the value.
                }
            }
        } else {
            setText(value);
        }
    }
    /**
     * Configures the component to allow for entry of numbers.
     * This sets the input type and the number formats from the
     * settings in the field.
     *
     * @param field MobileView spec defined for this control.
     *
     * @return the number pattern when a fixed number of decimal places
     *  is given, otherwise an empty string.
     */
    private String configureInputType(MobileViewField field){
        EditText ctrl = getFieldView();

        int flags;

        // Only a non-badge field whose choices equal "N" or "B" gets signed input. Any other
        // choices value, including null, falls to the unsigned branch with a zero minimum.
        if(!field.getFieldType().equals(MobileViewField.FieldType.BADGE)
                && ("N".equals(field.getChoices()) ||  "B".equals(field.getChoices()))){
            // signed numbers without a lower bound
            flags = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED;
        }else{
            // badges and all other numbers may not be negative
            minValue = 0;
            flags = InputType.TYPE_CLASS_NUMBER;
        }

        String fmtDesc = "";
        if(field.getFieldType().equals( MobileViewField.FieldType.FLOAT)){
            flags |= InputType.TYPE_NUMBER_FLAG_DECIMAL;

            // -1 means no precision was given, which is treated differently from an explicit 0.
            int decPlaces = -1; //sentinel value; not set.
            if(field.getPrecision() != null){
                decPlaces = field.getPrecision();
            }

            // we "lift" this format string into a variable since we're going to
            // make multiple number formatters based on the single definition.
            //
            StringBuffer numFmtStr = new StringBuffer("#");
            // Precision 2 gives the pattern "#.##". Precision 0 or none keeps "#" and adds no
            // hint.
            if(decPlaces > 0){
                // if we have decimal places, then we can
                // fix the format to include them.
                //
                numFmtStr.append('.');
                for(int i = 0; i < decPlaces; i++){
                    numFmtStr.append('#');
                }
                fmtDesc = numFmtStr.toString();
            }

            // These are two separate instances because outFormat's symbols are changed below, and
            // inputFormat must keep the locale's separator.
            inputFormat = new DecimalFormat(numFmtStr.toString());
            DecimalFormat outFormat = new DecimalFormat(numFmtStr.toString());

            // No precision was given, so the number of decimal places
            // written back isn't limited.
            if(decPlaces == -1){
                // With the pattern "#" the limit is zero fraction digits, so 1.5 would be written
                // back as "2".
                outFormat.setMaximumFractionDigits(340);
            }

            // The written-back form uses the decimal separator given by the field.
            DecimalFormatSymbols dfs = outFormat.getDecimalFormatSymbols();
            // The placeholder must be non-empty; only its first character is used.
            dfs.setDecimalSeparator(field.getPlaceholder().charAt(0));
            outFormat.setDecimalFormatSymbols(dfs);
            outputFormat = outFormat;

            // With zero decimal places only whole numbers are parsed.
            if(decPlaces == 0){
                // Parsing stops at the separator, so "2.5" yields 2 at index 1, and parseValue
                // then rejects it.
                inputFormat.setParseIntegerOnly(true);
                outputFormat.setParseIntegerOnly(true);
            }

        }else{ //must be integer
            // Integer fields share one locale formatter for both reading and writing back.
            inputFormat = outputFormat = NumberFormat.getInstance(Locale.getDefault());
        }

        // We don't support grouping characters like commas and such.  Once the
        // user has something with a grouping character, our validation routine
        // will begin failing.  As such, we don't allow it.  Instead, the user
        // just needs to put the numbers in sequence, sans grouping chars.
        inputFormat.setGroupingUsed(false);
        // With grouping off, 12345 is written back as "12345", not "12,345".
        outputFormat.setGroupingUsed(false);

        // This replaces the input type set in the TextFieldBase constructor.
        ctrl.setInputType(flags);
        return fmtDesc;
    }

    /**
     * Attempts to parse the string into a number.  On errors
     * or if the string is not a number, then this method will
     * return null.
     *
     * @param value string to convert to a number.  May be null.
     * @return number represented by the string or null.
     */
    private Number parseNumber(String value){
        // parse(String) needs only a leading number, so "12abc" yields 12. Text that doesn't start
        // with a number gives null.
        Number n = null;
        if(value != null){
            try{
                n = outputFormat.parse(value.trim());
            }catch(ParseException e){}
        }
        return n;
    }

    @Override
    public boolean validateLength(){
        // calls the TFB impl which checks the
        // required flags and such.
        boolean results = super.validateLength();
        if (!results) {
            return results;
        }

        // This reads the base class's trimmed raw text, not the reformatted value.
        if(super.getTextValue().length() == 0){
            // As nothing has been entered, we treat this
            // as a "valid" condition.  the TFB impl should
            // have caught a required value error by now.
            return true;
        }

        Number value = getTypedValue();
        if (value == null) {
            showError(R.string.mobileview_activity_err_msg_notanumber);
            results =  false;
        }
        else if(minValue != null && value.floatValue() < minValue.floatValue()){
            showError(R.string.mobileview_activity_err_msg_minvalue, minValue);
            results = false;
        }
        else if(maxValue != null && value.floatValue() > maxValue.floatValue()){
            showError(R.string.mobileview_activity_err_msg_maxvalue, maxValue);
            results = false;
        }

        return results;
    }

    /**
     * Parses the text from the component into a number.
     *
     * @return a number or null if the whole text isn't a number.
     */
    @Override
    public Number getTypedValue() {
        String text = getFieldView().getText().toString().trim();
        // This parse does not throw; on failure it returns null. Requiring the index to reach the
        // end rejects trailing text, so "12a" yields null.
        ParsePosition p = new ParsePosition(0);
        Number number = inputFormat.parse(text, p);
        if(p.getIndex() != text.length()){
            number = null;
        }

        return number;
    }

    /** The lowest value allowed; if null, then it's unbounded. */
    Number minValue;

    /** The highest value allowed; if null, then it's unbounded */
    Number maxValue;

    /** how we format our input */
    NumberFormat inputFormat;

    /** the representation when written back */
    NumberFormat outputFormat;

    /**
     * Overridden to return the number in its written-back format.
     */
    @Override
    public String getTextValue(){
        try{
            Number n = getTypedValue();
            // When the text is not a number, format(null) throws, and the raw trimmed text is
            // written back as typed.
            return outputFormat.format(n);
        }catch(Exception ex){
            return super.getTextValue();
        }

    }


}
