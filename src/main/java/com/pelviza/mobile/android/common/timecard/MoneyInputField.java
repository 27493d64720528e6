/*
 * Decimal input field whose decimal separator and minus sign come from a CurrencyFormat when one
 * is set, and from the DecimalInputField defaults otherwise.
 */
package com.pelviza.mobile.android.common.timecard;

import android.content.Context;
import android.util.AttributeSet;

import com.pelviza.mobile.android.bean.xml.timecard.CurrencyFormat;

/** A decimal field that is localized for currency
 */
public class MoneyInputField extends DecimalInputField {

    private CurrencyFormat currencyPreference;

    public MoneyInputField(Context context) {
        super(context);
    }

    public MoneyInputField(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MoneyInputField(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected char getLocalizedDecimalSeparator() {
        // Only the first character is used, so a separator of "," yields ','; a null preference or
        // a null or empty string falls back to the parent.
        if (currencyPreference != null && currencyPreference.currencyDecimalSeparator != null &&
                !currencyPreference.currencyDecimalSeparator.isEmpty()) {
            return currencyPreference.currencyDecimalSeparator.charAt(0);
        }
        return super.getLocalizedDecimalSeparator();
    }

    @Override
    protected char getLocalizedMinusSign() {
        if (currencyPreference != null && currencyPreference.currencyMinusSign != null &&
                !currencyPreference.currencyMinusSign.isEmpty()) {
            return currencyPreference.currencyMinusSign.charAt(0);
        }
        return super.getLocalizedMinusSign();
    }

    /**
     * May be null, and the inherited defaults then apply on the next lookup.
     */
    public void setCurrencyPreference(CurrencyFormat preference) {
        currencyPreference = preference;
    }

}
