package com.pelviza.mobile.android.mobileview;

import android.text.InputType;
import android.widget.EditText;

import com.pelviza.mobile.android.R;
import com.pelviza.mobile.android.bean.mobileview.MobileViewFormField;
import com.pelviza.mobile.android.http.rest.activity.KMActivity;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.util.Locale;

/**
 * @exclude
 */
public class MobileViewFieldNumber extends MobileViewFieldString<Number> {

    Number minValue, maxValue;

    NumberFormat externalNumberFormat;

    NumberFormat internalNumberFormat;

    MobileViewFieldNumber(MobileViewFormField formField, KMActivity activity) {
        super(formField, activity);
        String formatDisplay = determineFormatAndType(formField);
        EditText field = getField();
        // An unsigned field already has minValue set to 0 by determineFormatAndType, so the form's
        // own minimum is ignored for it. A bound that fails to parse stays null and is not
        // checked.
        if (minValue == null)
            minValue = getExternalValue(formField.getMinValue());
        if (maxValue == null)
            maxValue = getExternalValue(formField.getMaxValue());
        // The hint gets the display mask appended in brackets, e.g. precision 2 turns a hint of
        // "Amount" into "Amount(#.##)". No mask is appended for precision 0 or unset.
        if (formatDisplay.length() > 0) {
            StringBuilder hint = new StringBuilder(field.getHint() != null ? field.getHint().toString() : "");
            hint.append("(");
            hint.append(formatDisplay);
            hint.append(")");
            field.setHint(hint.toString());
        }

        // Reformats the stored external value with the internal format, e.g. "1,5" with a ','
        // delimiter shows as "1.5". A value that cannot be parsed leaves the field empty.
        setInitialValue(formField, field);
        field.addTextChangedListener(textWatcher);
    }

    private void setInitialValue(MobileViewFormField formField, EditText field) {
        if (formField.savedInstanceData == null) {

            String value = formField.getValue();
            if (value != null && (value.trim().length() > 0)) {
                try {
                    Number number = getExternalValue(value);
                    field.setText(internalNumberFormat.format(number));
                } catch (Exception e) {
                    // ignore errors
                }
            }
        } else {
            setRestoreValue(formField.savedInstanceData);
        }
    }

    /**
     * Returns null for null or unparseable input rather than throwing.
     */
    private Number getExternalValue(String str) {

        try {
            return str == null ? null : externalNumberFormat.parse(str.trim());
        } catch (ParseException e) {
            return null;
        }
    }

    @Override
    public Number getValue() {

        String s = getField().getText().toString().trim();

        ParsePosition position = new ParsePosition(0);
        // Blank text gives a null number with index 0, which equals the length, so null is
        // returned.
        Number number = internalNumberFormat.parse(s, position);

        // The whole text must be consumed by the parser, otherwise it is not a valid number
        if (position.getIndex() != s.length())
            return null;
        else
            return number;
    }

    @Override
    public String getStringValue() {
        String s;
        try {
            // When getValue() is null, format throws, and the raw trimmed text is returned
            // instead.
            s = externalNumberFormat.format(getValue());
        } catch (Exception e) {
            s = super.getStringValue();
        }
        return s;
    }

    @Override
    public boolean validate() {

        // Runs the length checks first. For this class they measure the formatted string from
        // getStringValue().
        if (!super.validate())
            return false;

        // If the string value is blank, we assume the field is optional and is validated.
        if (super.getStringValue().length() == 0)
            return true;

        // Otherwise the value should be valid number
        Number number = getValue();
        if (number == null) {
            showError(R.string.mobileview_activity_err_msg_notanumber);
            return false;
        }

        // And the number must be within the legal min and max range.
        if (minValue != null && number.floatValue() < minValue.floatValue()) {
            showError(R.string.mobileview_activity_err_msg_minvalue, minValue);
            return false;
        } else if (maxValue != null && number.floatValue() > maxValue.floatValue()) {
            showError(R.string.mobileview_activity_err_msg_maxvalue, maxValue);
            return false;
        }

        return true;
    }

    private String determineFormatAndType(MobileViewFormField formField) {

        EditText field = getField();
        String formatDisplay = "";

        // default the input type to an unsigned integer or signed number
        int inputType;
        // Badge fields are always unsigned. Other fields accept a sign only for sign codes "N" or
        // "B". Unsigned fields get a lower bound of 0.
        if (!formField.getMobileviewFieldType().equals(MobileViewFormField.MobileViewFiledTypes.BADGE)
                && ("N".equals(formField.getFieldSign()) || "B".equals(formField.getFieldSign()))) {
            inputType = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED;
        } else {
            inputType = InputType.TYPE_CLASS_NUMBER;
            minValue = 0;
        }

        if (formField.getMobileviewFieldType().equals(MobileViewFormField.MobileViewFiledTypes.FLOAT)) {
            // If the field type is float then adjust the input type to show the appropriate keypad
            inputType |= InputType.TYPE_NUMBER_FLAG_DECIMAL;

            // determine the precision
            int fieldPrecision = formField.getFieldPrecision() != null ? formField.getFieldPrecision() : -1;
            // determine the scale (and mask) of the provided number based on the precision
            StringBuffer mask = new StringBuffer("#");
            // Builds a mask with one '#' per fraction digit, e.g. precision 3 gives "#.###".
            // Precision 0 or unset keeps "#".
            if (fieldPrecision > 0) {
                mask.append('.');
                for (int x = 0; x < fieldPrecision; x++) {
                    mask.append('#');
                }
                formatDisplay = mask.toString();
            }
            internalNumberFormat = new DecimalFormat(mask.toString());

            // The external format uses the field's delimiter as decimal separator.
            DecimalFormat externalFormat = new DecimalFormat(mask.toString());
            // If precision not specified (-1) allow an unlimited number of fraction digits
            if (fieldPrecision == -1) {
                // Without this, the "#" mask would round external values to whole numbers.
                externalFormat.setMaximumFractionDigits(340);
            }
            DecimalFormatSymbols symbols = externalFormat.getDecimalFormatSymbols();
            // Requires a non-empty delimiter. Only the external format uses it, while the field
            // text keeps the default separator.
            symbols.setDecimalSeparator(formField.getDelimiter().charAt(0));
            externalFormat.setDecimalFormatSymbols(symbols);
            externalNumberFormat = externalFormat;


            // If the precision is zero, we may get values with no decimal places, so adjust the number formats to cater for this.
            if (fieldPrecision == 0) {
                // Parsing stops at a decimal point, so in getValue() "3.5" is not fully consumed
                // and counts as invalid.
                internalNumberFormat.setParseIntegerOnly(true);
                externalNumberFormat.setParseIntegerOnly(true);
            }
        } else {
            internalNumberFormat = NumberFormat.getInstance(Locale.getDefault());
            // Both names share one locale-default format object for non-float fields.
            externalNumberFormat = internalNumberFormat;
        }


        // Without grouping, "1234" is never shown as "1,234". Text with a grouping character fails
        // the full-consumption check in getValue().
        internalNumberFormat.setGroupingUsed(false);
        externalNumberFormat.setGroupingUsed(false);

        // apply input type to field
        field.setInputType(inputType);

        return formatDisplay;
    }
}
