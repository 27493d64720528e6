/*
 * Keeps the label and the five amount inputs of a paycode editor: hours-minutes, hours-decimal,
 * the symbolic hours holder, money and days. It shows the one input that matches the current
 * paycode type, the time display mode and whether a symbolic amount is set. The constructor binds
 * and prepares every field, then applies the starting symbolic amount and text. setPaycode,
 * setAmountText, restoreState and the input listeners update the shared paycode, amountFormat and
 * amountText fields, and updateFieldVisibility and getAmountText read them with the same
 * precedence. Text edits, and focus loss with changed text, are reported through the optional
 * AmountChangeListener, and saveState and restoreState carry the state through a bundle.
 */
package com.pelviza.mobile.android.common.timecard;

import android.app.Fragment;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.pelviza.mobile.android.KronosMobile;
import com.pelviza.mobile.android.R;
import com.pelviza.mobile.android.bean.xml.Paycode;
import com.pelviza.mobile.android.bean.xml.timecard.CurrencyFormat;
import com.pelviza.mobile.android.timecard.TimeDisplayMode;
import com.pelviza.mobile.android.timecard.TimecardRole;
import com.pelviza.mobile.android.timecard.TimecardUtils;
import com.pelviza.mobile.android.widget.ViewUtils;

/**
 * Hold on to all the views for inputting the amount, and deal with restoring and saving their values.
 */
public class PaycodeAmountController {

    /**
     * Callback for the owner, fired on every text change in a bound field and when a field loses
     * focus with text that differs from the stored amount.
     */
    public interface AmountChangeListener {
        public void onAmountChanged();
    }

    /**
     * Bundle keys are prefixed with the simple class name, so they differ from the same-suffixed
     * keys that PaycodeAmountHelper and PaycodeSymbolicAmountDialog use.
     */
    private static final String selectedPcKey = PaycodeAmountController.class.getSimpleName() + "_SELECTED_PC";
    private static final String hoursFormatKey = PaycodeAmountController.class.getSimpleName() + "_HOURS_FORMAT";
    /**
     * Written only as a presence flag; the symbolic amount's own values go through
     * SymbolicAmount.save under its scoped keys.
     */
    private static final String symbolicAmountKey = PaycodeAmountController.class.getSimpleName()
                    + "_SYMBOLIC_HOURS_AMOUNT";
    private static final String amountKey = PaycodeAmountController.class.getSimpleName() + "_AMOUNT";
    private static final String enabledKey = PaycodeAmountController.class.getSimpleName() + "_ENABLED";
    private static final String currencyPrefKey = PaycodeAmountController.class.getSimpleName() + "_CURRENCY_PREF";

    private HoursSymbolicNameHolder symbolicNameHolder;
    /**
     * Last amount text accepted for the current type. For money it is kept without grouping
     * separators, and the focus listener compares field text against it to decide whether to
     * notify.
     */
    private CharSequence amountText;
    private HoursMinutesInputField hoursMinutesField;
    private HoursDecimalInputField hoursDecimalField;
    private MoneyInputField moneyField;
    private DecimalInputField daysField;
    private Paycode paycode;
    private TimeDisplayMode amountFormat;
    private Fragment fragment;
    private TextView label;
    private View rootView;
    private CurrencyFormat currencyInfo;
    /**
     * Last state passed to setFieldsEnabled, saved so that restoreState can apply it again.
     */
    boolean enabled;
    /**
     * Null until setListener is called; notifyAmountChanged skips the call while it is null.
     */
    AmountChangeListener listener;
    private TimecardRole role;

    /**
     * Order matters here. bindViews must run first because the later calls use the bound fields,
     * and applySymbolicAmount runs before setAmountText because, for a TIME paycode, a set
     * symbolic amount makes setAmountText ignore the text.
     */
    public PaycodeAmountController(Fragment fragment, View view, CurrencyFormat currencyInfo,
                    TimeDisplayMode amountFormat, Paycode initialPaycode, CharSequence initialAmountText,
                    SymbolicAmount initialSymbolicAmount, TimecardRole role) {
        this.fragment = fragment;
        amountText = "";
        enabled = true;
        listener = null;
        this.currencyInfo = currencyInfo;
        this.amountFormat = amountFormat;
        this.paycode = initialPaycode;
        this.role = role;
        bindViews(view);
        applySymbolicAmount(initialSymbolicAmount);
        setAmountText(initialAmountText);
        updateFieldVisibility();
    }

    /**
     * Every field starts as GONE, so at most one ends up visible. With no paycode all five stay
     * hidden and the label keeps whatever it last showed.
     */
    private void updateFieldVisibility() {

        int handMinuteVis = View.GONE;
        int handDecimalVis = View.GONE;
        int handDurationVis = View.GONE;
        int moneyVis = View.GONE;
        int dayAmountVis = View.GONE;

        if (getPaycodeType() != null) {
            switch (getPaycodeType()) {
                case TIME:
                    // With a null display mode, or one other than the two hours modes, no TIME
                    // input becomes visible and only the label changes.
                    label.setText(R.string.paycode_value_duration_label);
                    if (symbolicNameHolder.getSymbolicAmount() != null) {
                        // symbolic amount takes precedence the handMinutes and handDecimal fields
                        handDurationVis = View.VISIBLE;
                    } else if (amountFormat == TimeDisplayMode.HOURS_MINUTES) {
                        handMinuteVis = View.VISIBLE;
                    } else if (amountFormat == TimeDisplayMode.HOURS_DECIMAL) {
                        handDecimalVis = View.VISIBLE;
                    }
                    break;
                case MONEY:
                    // The label reads as the amount label followed by the currency symbol in
                    // parentheses. currencyInfo must be set for a MONEY paycode because it is
                    // dereferenced here.
                    String amountLabel = KronosMobile.getInstance().getResources()
                                    .getString(R.string.paycode_value_amount_label);
                    label.setText(amountLabel + " (" + currencyInfo.currencySymbol + ")"); //$NON-NLS-1$ //$NON-NLS-2$
                    moneyVis = View.VISIBLE;
                    break;
                case DAY:
                    label.setText(R.string.paycode_value_amount_label);
                    dayAmountVis = View.VISIBLE;
                    break;
            }
        }

        hoursMinutesField.setVisibility(handMinuteVis);
        hoursDecimalField.setVisibility(handDecimalVis);
        symbolicNameHolder.setVisibility(handDurationVis);
        moneyField.setVisibility(moneyVis);
        daysField.setVisibility(dayAmountVis);
    }

    /**
     * Null when no paycode is set; every switch in this class then shows nothing and returns
     * nothing.
     */
    private Paycode.PaycodeValueType getPaycodeType() {
        return paycode != null ? paycode.type : null;
    }

    /**
     * Wires one input so that Enter, Done or Back clears focus. Focus loss then commits the text
     * to amountText, so clearing focus drives the commit path in the focus listener.
     */
    private void attachListeners(final ExtendedEditText editText) {
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // IME_NULL arrives for the Enter key and IME_ACTION_DONE for the Done button.
                // Returning true consumes the action, so the default editor handling does not run.
                if (actionId == EditorInfo.IME_NULL || actionId == EditorInfo.IME_ACTION_DONE) {
                    editText.clearFocus();
                    ViewUtils.hideKeyboard(editText);
                    return true;
                }

                return false; // let other actions be handled normally
            }
        });

        editText.setOnBackKeyPressedListener(new ExtendedEditText.OnBackKeyPressedListener() {
            @Override
            public void onBackKeyPressed() {
                editText.clearFocus();
            }
        });

        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    editText.onFieldFocusLost();
                } else {
                    editText.onFieldReady();
                    // Notify only when the text differs from the last stored amount.
                    if (!(amountText == null ? "" : amountText.toString()).equals(editText.getText().toString())) {
                        // Example: with "7.5" stored and "8" in the field, amountText becomes "8"
                        // and the listener fires; leaving the field again with "8" does nothing.
                        amountText = editText.getText().toString();
                        notifyAmountChanged();
                    }
                }
            }
        });

        // Fires on every text change without updating amountText, so the listener can be called
        // again on focus loss for the same edit.
        editText.setOnTextChangedListener(new ExtendedEditText.OnTextChangedListener() {
            @Override
            public void onTextChanged() {
                notifyAmountChanged();
            }
        });
    }

    /**
     * Only fields that are ExtendedDataView get the paycode, display mode and role, plus a
     * reset-on-click listener. Every field gets the editor listeners, its input setup and an empty
     * starting text.
     */
    private void setupField(final ExtendedEditText editText) {
        if (editText instanceof ExtendedDataView) {
            ((ExtendedDataView) editText).setExtendedData(fragment, paycode, amountFormat, role);
            attachClickListener(editText);
        }
        attachListeners(editText);
        editText.setupInput();
        editText.setText("");
    }

    /**
     * The symbolic holder gets no editor listeners, only the extended data and the reset-on-click
     * listener.
     */
    private void setupSymbolicField() {
        symbolicNameHolder.setText("");
        symbolicNameHolder.setExtendedData(fragment, paycode, amountFormat, role);
        attachClickListener(symbolicNameHolder);
    }

    /**
     * Looks up every view under the given root; the casts require those IDs to hold the named
     * widget types. The label stays generic until updateFieldVisibility sets one for the type.
     */
    private void bindViews(View view) {
        rootView = view;
        label = (TextView) view.findViewById(R.id.pc_amount_selector_label);
        label.setText(R.string.paycode_value_generic_label);

        hoursMinutesField = (HoursMinutesInputField) view.findViewById(R.id.pc_amount_hours_minutes_value);
        setupField(hoursMinutesField);

        hoursDecimalField = (HoursDecimalInputField) view.findViewById(R.id.pc_amount_hours_decimal_value);
        setupField(hoursDecimalField);

        symbolicNameHolder = (HoursSymbolicNameHolder) view.findViewById(R.id.pc_amount_symbolic_name_holder);
        setupSymbolicField();

        moneyField = (MoneyInputField) view.findViewById(R.id.pc_amount_money_value);
        // The currency preference is applied before setupField runs the field's input setup.
        moneyField.setCurrencyPreference(currencyInfo);
        setupField(moneyField);

        daysField = (DecimalInputField) view.findViewById(R.id.pc_amount_days_value);
        setupField(daysField);
    }

    /**
     * A null amount clears any symbolic value, which leaves the TIME hand-entry fields in use.
     */
    private void applySymbolicAmount(SymbolicAmount amount) {
        if (amount != null) {
            symbolicNameHolder.setSymbolicAmount(amount);
        } else {
            symbolicNameHolder.clearSymbolic();
        }
    }

    /**
     * Clicking the field resets it. The cast means every view passed here must implement
     * ExtendedDataView.
     */
    private void attachClickListener(View amountField) {
        final ExtendedDataView field = (ExtendedDataView) amountField;
        amountField.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                field.reset();
            }
        });
    }

    private void notifyAmountChanged() {
        if (listener != null) {
            listener.onAmountChanged();
        }
    }

    /**
     * Removes each occurrence of the grouping separator; with "," as the separator, "1,234.50"
     * becomes "1234.50". A null currencyInfo, or a null or empty separator, returns the text
     * unchanged.
     */
    private String stripGroupingSeparator(String currencyText) {
        if (currencyInfo != null) {
            if (currencyInfo.currencyGroupingSeparator != null && !currencyInfo.currencyGroupingSeparator.isEmpty()) {
                currencyText = currencyText.replace(currencyInfo.currencyGroupingSeparator, "");
            }
        }
        return currencyText;
    }

    /**
     * Only the two hours fields and the symbolic holder are given the new paycode.
     */
    private void updatePaycode(Paycode paycode) {
        hoursMinutesField.setNewPaycode(paycode);
        hoursDecimalField.setNewPaycode(paycode);
        symbolicNameHolder.setNewPaycode(paycode);
    }

    // Methods -----------------------------------

    public CharSequence getAmountText() {
        // Reads the field that updateFieldVisibility shows, with the same precedence: symbolic
        // holder, then the hours format, then money, then days. Returns null with no paycode, or
        // for a TIME paycode whose display mode is neither hours mode.
        if (getPaycodeType() != null) {
            switch (getPaycodeType()) {
                case TIME:
                    if (symbolicNameHolder.getSymbolicAmount() != null) {
                        return symbolicNameHolder.getText();
                    } else if (amountFormat == TimeDisplayMode.HOURS_MINUTES) {
                        return hoursMinutesField.getText();
                    } else if (amountFormat == TimeDisplayMode.HOURS_DECIMAL) {
                        return hoursDecimalField.getText();
                    }
                    break;
                case MONEY:
                    return moneyField.getText();
                case DAY:
                    return daysField.getText();
            }
        }
        return null;
    }

    public SymbolicAmount getSymbolicAmount() {
        // Null means the amount is entered by hand rather than chosen as a symbolic value.
        return symbolicNameHolder.getSymbolicAmount();
    }

    /**
     * The enabled state is applied first, then the paycode and display mode, which
     * updateFieldVisibility and setAmountText depend on. Missing keys give null, matching the
     * entries saveState skips. The display mode is rebuilt by indexing values() with the saved
     * ordinal, so the enum's declaration order must be the same at save and restore.
     */
    public void restoreState(Bundle savedInstance) {
        setFieldsEnabled(savedInstance.getBoolean(enabledKey));

        paycode = savedInstance.containsKey(selectedPcKey) ? (Paycode) savedInstance.getParcelable(selectedPcKey)
                        : null;
        amountFormat = savedInstance.containsKey(hoursFormatKey) ? TimeDisplayMode.values()[savedInstance
                        .getInt(hoursFormatKey)] : null;
        // Rebuilt from the values SymbolicAmount.save wrote under the same class-name scope. When
        // the flag is absent, any symbolic amount already in the holder is kept.
        if (savedInstance.containsKey(symbolicAmountKey)) {
            SymbolicAmount symbolicAmount = new SymbolicAmount();
            symbolicAmount.restore(getClass().getSimpleName(), savedInstance);
            symbolicNameHolder.setSymbolicAmount(symbolicAmount);
        }
        updateFieldVisibility();
        // setAmountText runs before currencyInfo is read back, so money text is stripped using the
        // currency preference the controller held before this call.
        this.setAmountText(savedInstance.getCharSequence(amountKey));
        currencyInfo = savedInstance.getParcelable(currencyPrefKey);
    }

    /**
     * Paycode and display mode are written only when non-null, and the symbolic amount only as a
     * flag plus scoped values, so restoreState can use containsKey to detect their absence.
     * amountText and currencyInfo are always written, possibly as null.
     */
    public void saveState(Bundle outState) {
        outState.putBoolean(enabledKey, enabled);
        if (paycode != null) {
            outState.putParcelable(selectedPcKey, paycode);
        }
        if (amountFormat != null) {
            outState.putInt(hoursFormatKey, amountFormat.ordinal());
        }
        if (symbolicNameHolder.getSymbolicAmount() != null) {
            outState.putBoolean(symbolicAmountKey, true);
            symbolicNameHolder.getSymbolicAmount().save(getClass().getSimpleName(), outState);
        }
        outState.putCharSequence(amountKey, amountText);
        outState.putParcelable(currencyPrefKey, currencyInfo);
    }

    /**
     * @param amountText
     *            the text to show in the amount field for the current paycode type
     */
    public void setAmountText(CharSequence amountText) {
        // Stores and shows text only for the current type; with no paycode nothing changes. For
        // TIME with a symbolic amount the call is ignored entirely, and with a display mode other
        // than the two hours modes the text is stored but shown nowhere.
        if (getPaycodeType() != null) {
            if (getPaycodeType() == Paycode.PaycodeValueType.TIME) {
                if (symbolicNameHolder.getSymbolicAmount() == null) {
                    this.amountText = amountText;
                    if (amountFormat == TimeDisplayMode.HOURS_MINUTES) {
                        hoursMinutesField.setText(amountText);
                    } else if (amountFormat == TimeDisplayMode.HOURS_DECIMAL) {
                        hoursDecimalField.setText(amountText);
                    }
                }
            } else if (getPaycodeType() == Paycode.PaycodeValueType.MONEY) {
                String unformattedAmountText = null;
                // Null stays null. Otherwise grouping separators are removed, and amountText keeps
                // that stripped form.
                if (amountText != null) {
                    unformattedAmountText = stripGroupingSeparator(amountText.toString());
                }
                this.amountText = unformattedAmountText;
                moneyField.setText(unformattedAmountText);
                // Moves the cursor after the last character.
                moneyField.setSelection(moneyField.getText().length());
            } else if (getPaycodeType() == Paycode.PaycodeValueType.DAY) {
                this.amountText = amountText;
                daysField.setText(amountText);
            }
        }
    }

    /**
     * Applies the same state to all five inputs and dims the root view through TimecardUtils. The
     * Boolean is unboxed, so a null argument throws NullPointerException.
     */
    public void setFieldsEnabled(Boolean enabled) {
        this.enabled = enabled;
        hoursMinutesField.setEnabled(enabled);
        hoursDecimalField.setEnabled(enabled);
        symbolicNameHolder.setEnabled(enabled);
        moneyField.setEnabled(enabled);
        daysField.setEnabled(enabled);
        TimecardUtils.setEnabledAlpha(rootView, enabled);
    }

    /**
     * Leaves amountText and the field contents alone; only visibility, the label and the paycode
     * held by the hours fields change.
     */
    public void setPaycode(Paycode paycode) {
        this.paycode = paycode;
        updatePaycode(paycode);
        updateFieldVisibility();
    }

    /**
     * Replaces any previous listener; null turns notifications off.
     */
    public void setListener(AmountChangeListener listener) {
        this.listener = listener;
    }
}
