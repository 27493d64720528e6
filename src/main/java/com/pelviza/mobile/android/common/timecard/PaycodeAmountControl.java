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
import com.pelviza.mobile.android.timecard.DurationDisplay;
import com.pelviza.mobile.android.timecard.TimeDisplayMode;
import com.pelviza.mobile.android.timecard.TimecardRole;
import com.pelviza.mobile.android.timecard.TimecardUtils;
import com.pelviza.mobile.android.widget.ViewUtils;

/**
 * A control that handles contextually appropriate editing of the pay code
 * amount. This can be one of hours:minutes, hours.decimal, a symbolic amount,
 * money, or ordinal day.
 * 
 */
public class PaycodeAmountControl {

	// the currently selected Pay Code
	private Paycode selectedPaycode;
	// the current hours formatting configuration
	private DurationDisplay hoursFormatting;
	// the root of the widget view hierarchy
	private View rootView;
	// the label for the input field
	private TextView label;
	// the hosting Fragment
	private Fragment fragment;
	// input field: hours decimal
	private HoursDecimalInputField hoursDecimalInputField;
	// input field: hours minutes
	private HoursMinutesInputField hoursMinutesInputField;
	// input field: holds a symbolic amount name
	private HoursSymbolicNameHolder hoursSymbolicNameHolder;
	// input field: money
	private MoneyInputField moneyInputField;
	// input field: ordinal day
	private DecimalInputField daysInputField;
	// current amount text at start of edit
	private CharSequence amountTextAtStartOfEdit = "";
	// whether controls are enabled or disabled
	boolean enabled = true;
	// the new value listener
	OnNewValueAmountListener newValueListener;
	// the Applicable Role Definition
	private TimecardRole tcRole;
	/**
	 * Constants for use in saving and restoring the state of the
	 * PaycodeAmountControl.
	 */
	private static final String ENABLED_KEY = PaycodeAmountControl.class.getSimpleName() + "_ENABLED";
	private static final String SELECTED_PC_KEY = PaycodeAmountControl.class.getSimpleName() + "_SELECTED_PC";
	private static final String HOURS_FORMAT_KEY = PaycodeAmountControl.class.getSimpleName() + "_HOURS_FORMAT";
	private static final String SYMBOLIC_AMOUNT_KEY = PaycodeAmountControl.class.getSimpleName() + "_SYMBOLIC_HOURS_AMOUNT";
	private static final String AMOUNT_KEY = PaycodeAmountControl.class.getSimpleName() + "_AMOUNT";
	private static final String CURRENCY_PREF_KEY = PaycodeAmountControl.class.getSimpleName() + "_CURRENCY_PREF";
	// currency format preferences
	private CurrencyFormat currencyPreference;

	/**
	 * Fields are assigned before setRootView because the input fields are initialized with the
	 * fragment, paycode, hours format, role and currency preference. The symbolic amount must be
	 * set before the amount text, because setAmountText ignores TIME text while a symbolic amount
	 * is held. Visibility is adjusted last.
	 */
	public PaycodeAmountControl(Fragment fragment, View root, CurrencyFormat currencyPreference, DurationDisplay hoursFormatting,
			Paycode selection, CharSequence amount, SymbolicAmount symbolicAmount, TimecardRole tcRole) {

		this.fragment = fragment;
		this.currencyPreference = currencyPreference;
		this.hoursFormatting = hoursFormatting;
		this.selectedPaycode = selection;
		this.tcRole = tcRole;
		setRootView(root);
		setSymbolicAmount(symbolicAmount);
		setAmountText(amount);
		adjustInputFieldVisibility();
	}

	/**
	 * Sets the root view of the {@code PaycodeAmountControl} and
	 * initializes the required ExtendedEditText children.
	 * 
	 * @param rootView
	 *            {@link View} of this widget.
	 */
	private void setRootView(View rootView) {
		this.rootView = rootView;
		// look up all views
		label = (TextView) rootView.findViewById(R.id.pc_amount_selector_label);
		// This generic label stays until adjustInputFieldVisibility replaces it, which happens
		// only for TIME, MONEY and DAY.
		label.setText(R.string.paycode_value_generic_label);
		hoursMinutesInputField = (HoursMinutesInputField) rootView.findViewById(R.id.pc_amount_hours_minutes_value);
		initializeInputField(hoursMinutesInputField);
		hoursDecimalInputField = (HoursDecimalInputField) rootView.findViewById(R.id.pc_amount_hours_decimal_value);
		initializeInputField(hoursDecimalInputField);
		hoursSymbolicNameHolder = (HoursSymbolicNameHolder) rootView.findViewById(R.id.pc_amount_symbolic_name_holder);
		initializeSymbolicNameHolder();
		moneyInputField = (MoneyInputField) rootView.findViewById(R.id.pc_amount_money_value);
		moneyInputField.setCurrencyPreference(currencyPreference);
		initializeInputField(moneyInputField);
		daysInputField = (DecimalInputField) rootView.findViewById(R.id.pc_amount_days_value);
		initializeInputField(daysInputField);
	}

	/**
	 * Initialize the required behavior for ExtendedEditText children.
	 * 
	 * @param field
	 *            An ExtendedEditText child of this widget.
	 */
	private void initializeInputField(ExtendedEditText field) {
		// Only the hours fields take the paycode, format and role, and only they get the click
		// listener.
		if (field instanceof IHoursInputField) {
			final IHoursInputField hoursField = (IHoursInputField) field;
			hoursField.setExtendedData(fragment, selectedPaycode, hoursFormatting, tcRole);
			setTouchListenerForHoursField((View) hoursField);
		}

		// Listeners are attached before the text is cleared. newValueListener is still null during
		// construction, so any change signal raised here reaches no one.
		initializeCommonFieldBehavior(field);
		field.setupInput();
		field.setText("");
	}

	/**
	 * Set a click listener on the hours field that notifies the field when it
	 * is clicked.
	 * 
	 * @param hoursField
	 *            The Hours field to attach the listener to.
	 */
	private void setTouchListenerForHoursField(View hoursField) {
		final IHoursInputField hoursInputField = (IHoursInputField) hoursField;
		hoursField.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hoursInputField.onHoursFieldClicked();
			}
		});
	}

	/**
	 * Initialize the symbolic name holder.
	 */
	private void initializeSymbolicNameHolder() {

		// The symbolic name holder gets no editor, back-key, focus or text-change listeners.
		hoursSymbolicNameHolder.setText("");
		hoursSymbolicNameHolder.setExtendedData(fragment, selectedPaycode,
				hoursFormatting == null ? null : TimeDisplayMode.valueOf(hoursFormatting.name()), tcRole);
		setTouchListenerForHoursField(hoursSymbolicNameHolder);
	}

	/**
	 * Set the new value listener.
	 * 
	 * @param listener
	 *            the new value listener
	 */
	public void setNewValueListener(OnNewValueAmountListener listener) {
		newValueListener = listener;
	}

	/**
	 * @return the selected Paycode's type
	 */
	private Paycode.PaycodeValueType getPaycodeType() {
		// This is null when no paycode is selected, and callers treat that as no type.
		return selectedPaycode != null ? selectedPaycode.type : null;
	}

	/**
	 * Initialize the common ExtendedEditText behavior. This method add the
	 * actions taken both when an amount field receives focus and when it loses
	 * focus.
	 * 
	 * @param _valueField
	 *            The {@link ExtendedEditText} that contains the value.
	 */
	private void initializeCommonFieldBehavior(final ExtendedEditText _valueField) {

		final ExtendedEditText valueField = _valueField;

		_valueField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// IME_ACTION_UNSPECIFIED is accepted as well as DONE. Clearing focus runs the
				// focus-loss path below, which commits the value, and returning true consumes the
				// action.
				if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_UNSPECIFIED) {
					valueField.clearFocus();
					ViewUtils.hideKeyboard(valueField);
					return true;
				}
				return false;
			}
		});

		_valueField.setOnBackKeyPressedListener(new ExtendedEditText.OnBackKeyPressedListener() {
			@Override
			public void onBackKeyPressed() {
				// This runs the same commit check as any other focus loss.
				valueField.clearFocus();
			}
		});

		_valueField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					valueField.onFieldReady();
				} else {
					valueField.onFieldFocusLost();
					// This signals only when the text differs from the last committed text. It
					// then makes the current text the new baseline, so a repeated focus loss with
					// no edit stays silent.
					if (!(amountTextAtStartOfEdit == null ? "" : amountTextAtStartOfEdit.toString()).equals(valueField.getText().toString())) {
						amountTextAtStartOfEdit = valueField.getText().toString();
						signalNewValue();
					}
				}
			}
		});

		// This fires on every text change regardless of focus, so the listener can be told several
		// times for one edit.
		_valueField.setOnTextChangedListener(new ExtendedEditText.OnTextChangedListener() {
			@Override
			public void onTextChanged() {
				signalNewValue();
			}
		});

	}

	/**
	 * Signal a new value has been set.
	 */
	private void signalNewValue() {
		if (newValueListener != null) {
			newValueListener.onNewValueAmount();
		}
	}

	/**
	 * Save the current state of the PaycodeAmountControl.
	 * 
	 * @param outState
	 *            The Bundle
	 */
	public void onSaveInstanceState(Bundle outState) {

		// save the enabled state
		outState.putBoolean(ENABLED_KEY, enabled);
		// save the selected Paycode
		if (selectedPaycode != null) {
			outState.putParcelable(SELECTED_PC_KEY, selectedPaycode);
		}
		// save the hours format preference
		if (hoursFormatting != null) {
			// This is stored as an ordinal and restored by indexing DurationDisplay.values(), so
			// reordering that enum changes what saved states restore to.
			outState.putInt(HOURS_FORMAT_KEY, hoursFormatting.ordinal());
		}
		// save the symbolic hours amount if there is one
		if (hoursSymbolicNameHolder.getSymbolicAmount() != null) {
			// This is only a marker. The symbolic amount writes its own entries under this class's
			// simple name, and restore checks for the marker before reading them.
			outState.putBoolean(SYMBOLIC_AMOUNT_KEY, true);
			hoursSymbolicNameHolder.getSymbolicAmount().save(this.getClass().getSimpleName(), outState);
		}
		// save the amount text
		outState.putCharSequence(AMOUNT_KEY, amountTextAtStartOfEdit);
		// save currency format preference
		outState.putParcelable(CURRENCY_PREF_KEY, currencyPreference);
	}

	/**
	 * Restore the previous state of the PaycodeAmountControl.
	 * 
	 * @param savedInstanceState
	 *            The previous Bundle
	 */
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		// restore the enabled state
		setEnabled(savedInstanceState.getBoolean(ENABLED_KEY));
		// restore the selected Paycode
		selectedPaycode = savedInstanceState.containsKey(SELECTED_PC_KEY) ? (Paycode) savedInstanceState.getParcelable(SELECTED_PC_KEY) : null;
		// restore the hours format preference
		hoursFormatting = savedInstanceState.containsKey(HOURS_FORMAT_KEY) ? DurationDisplay.values()[savedInstanceState
				.getInt(HOURS_FORMAT_KEY)] : null;
		// restore the symbolic hours amount if there is one
		if (savedInstanceState.containsKey(SYMBOLIC_AMOUNT_KEY)) {
			SymbolicAmount symbolicAmount = new SymbolicAmount();
			symbolicAmount.restore(this.getClass().getSimpleName(), savedInstanceState);
			hoursSymbolicNameHolder.setSymbolicAmount(symbolicAmount);
		}
		// Visibility is adjusted after the paycode, format and symbolic amount are restored and
		// before the text, so setAmountText writes to the field that is shown.
		adjustInputFieldVisibility();
		// restore the amount text
		setAmountText(savedInstanceState.getCharSequence(AMOUNT_KEY));
		// restore the currency format preference
		currencyPreference = (CurrencyFormat) savedInstanceState.getParcelable(CURRENCY_PREF_KEY);
	}

	/**
	 * Set the input field values with the symbolic amount.
	 * 
	 * @param symbolicAmount
	 *            the symbolic amount
	 */
	private void setSymbolicAmount(SymbolicAmount symbolicAmount) {
		if (symbolicAmount != null) {
			hoursSymbolicNameHolder.setSymbolicAmount(symbolicAmount);
		} else {
			hoursSymbolicNameHolder.clearSymbolic();
		}
	}

	/**
	 * 
	 * @return the symbolic amount, or null if there is none
	 */
	public SymbolicAmount getSymbolicAmount() {
		return hoursSymbolicNameHolder.getSymbolicAmount();
	}

	/**
	 * 
	 * @return the amount text contained in the control, appropriately formatted
	 *         for the type of Paycode
	 */
	public CharSequence getAmountText() {
		// The field read here must match the one adjustInputFieldVisibility makes visible. Null is
		// returned in three cases: no type, another type, or TIME with no symbolic amount and a
		// format that is neither HOURS_MINUTES nor HOURS_DECIMAL.
		if (getPaycodeType() != null) {
			switch (getPaycodeType()) {
				case TIME:
					// use the symbolic holder if there is a symbolic amount
					if (hoursSymbolicNameHolder.getSymbolicAmount() != null) {
						return hoursSymbolicNameHolder.getText();
					} else {
						// the hours format preference determines which field is
						// being used
						if (hoursFormatting == DurationDisplay.HOURS_MINUTES) {
							return hoursMinutesInputField.getText();
						} else if (hoursFormatting == DurationDisplay.HOURS_DECIMAL) {
							return hoursDecimalInputField.getText();
						}
					}
					break;
				case MONEY:
					return moneyInputField.getText();
				case DAY:
					return daysInputField.getText();
				default:
					break;
			}
		}
		return null;
	}

	/**
	 * Enable or disable the control.
	 * 
	 * @param enabled
	 *            Whether to enable or disable the control
	 */
	public void setEnabled(Boolean enabled) {
		this.enabled = enabled;
		hoursMinutesInputField.setEnabled(this.enabled);
		hoursDecimalInputField.setEnabled(this.enabled);
		hoursSymbolicNameHolder.setEnabled(this.enabled);
		moneyInputField.setEnabled(this.enabled);
		daysInputField.setEnabled(this.enabled);
		TimecardUtils.setEnabledAlpha(rootView, this.enabled);
	}

	/**
	 * Set this PaycodeAmountControl to display a new selected Paycode, adjusting
	 * visibility and appearance according to its type.
	 * 
	 * @param newPaycode
	 *            The new selected Paycode
	 */
	public void setNewPaycodeSelection(Paycode newPaycode) {
		selectedPaycode = newPaycode;
		// The hours fields get the new paycode before visibility is recomputed. Field text is left
		// as it is.
		updateHoursInputFieldsWithNewPaycode(newPaycode);
		adjustInputFieldVisibility();
	}

	private void updateHoursInputFieldsWithNewPaycode(Paycode newPaycode) {
		hoursMinutesInputField.setNewPaycode(newPaycode);
		hoursDecimalInputField.setNewPaycode(newPaycode);
		hoursSymbolicNameHolder.setNewPaycode(newPaycode);
	}

	/**
	 * Adjust label and input field visibility according to the selected
	 * Paycode.
	 * 
	 */
	private void adjustInputFieldVisibility() {

		// Every field starts GONE, so at most one is shown. No type, or an unhandled type, leaves
		// all of them hidden.
		int hoursMinutesVisibility = View.GONE;
		int hoursDecimalVisibility = View.GONE;
		int hoursSymbolicVisibility = View.GONE;
		int moneyVisibility = View.GONE;
		int daysVisibility = View.GONE;

		// Adjust label and field visibility according to the Paycode type,
		// providing currency symbol when appropriate
		if (getPaycodeType() != null) {
			switch (getPaycodeType()) {
				case TIME:
					label.setText(R.string.paycode_value_duration_label);
					if (hoursSymbolicNameHolder.getSymbolicAmount() != null) {
						hoursSymbolicVisibility = View.VISIBLE;
					} else {
						// visible hours-specific field if there is one
						if (hoursFormatting == DurationDisplay.HOURS_MINUTES) {
							hoursMinutesVisibility = View.VISIBLE;
						} else if (hoursFormatting == DurationDisplay.HOURS_DECIMAL) {
							hoursDecimalVisibility = View.VISIBLE;
						}
					}
					break;
				case MONEY:
					String amountString = KronosMobile.getInstance().getResources().getString(R.string.paycode_value_amount_label);
					// currencyPreference must be non-null for MONEY. The label is the amount label
					// followed by the symbol in parentheses, e.g. "€" gives "<label> (€)".
					label.setText(amountString + " (" + currencyPreference.currencySymbol + ")");
					moneyVisibility = View.VISIBLE;
					break;
				case DAY:
					label.setText(R.string.paycode_value_amount_label);
					daysVisibility = View.VISIBLE;
					break;
				default:
					break;
			}
		}

		hoursMinutesInputField.setVisibility(hoursMinutesVisibility);
		hoursDecimalInputField.setVisibility(hoursDecimalVisibility);
		hoursSymbolicNameHolder.setVisibility(hoursSymbolicVisibility);
		moneyInputField.setVisibility(moneyVisibility);
		daysInputField.setVisibility(daysVisibility);

	}

	/**
	 * Set the amount text
	 * 
	 * @param amountText
	 *            The amount text to set
	 */
	public void setAmountText(CharSequence amountText) {
		if (getPaycodeType() != null) {
			if (getPaycodeType() == Paycode.PaycodeValueType.TIME) {
				// While a symbolic amount is held, TIME text is ignored and the committed baseline
				// is left unchanged.
				if (hoursSymbolicNameHolder.getSymbolicAmount() == null) {
					amountTextAtStartOfEdit = amountText;
					// the hours format determines the correct field to use
					if (hoursFormatting == DurationDisplay.HOURS_MINUTES) {
						hoursMinutesInputField.setText(amountText);
					} else if (hoursFormatting == DurationDisplay.HOURS_DECIMAL) {
						hoursDecimalInputField.setText(amountText);
					}
				}
			} else if (getPaycodeType() == Paycode.PaycodeValueType.MONEY) {
				String strippedText = null;
				if (amountText != null) {
					// strip the grouping separator out of the passed in number
					strippedText = stripGroupingSeparatorFromMoneyValue(amountText.toString());
				}
				// The baseline holds the stripped text, the same text put in the field, so the
				// focus-loss comparison does not see the stripping as an edit.
				amountTextAtStartOfEdit = strippedText;
				moneyInputField.setText(strippedText);
				moneyInputField.setSelection(moneyInputField.getText().length());
			} else if (getPaycodeType() == Paycode.PaycodeValueType.DAY) {
				amountTextAtStartOfEdit = amountText;
				daysInputField.setText(amountText);
			}
		}
	}

	/**
	 * Strip the grouping separator string from the currency amount string.
	 * 
	 * @param currencyValue
	 *            The currency value string that may contain the grouping separator
	 * @return The currency value string without the grouping separator
	 */
	private String stripGroupingSeparatorFromMoneyValue(String currencyValue) {

		String retVal = null;
		// is there a currency preference and does it contain a grouping separator?
		if (currencyPreference != null && currencyPreference.currencyGroupingSeparator != null && !currencyPreference.currencyGroupingSeparator.isEmpty()) {
			// For example, with separator "," the value "1,234.50" becomes "1234.50". A null or
			// empty separator leaves the value unchanged.
			retVal = currencyValue.replace(currencyPreference.currencyGroupingSeparator, "");
		} else {
			retVal = currencyValue;
		}
		return retVal;
	}

	/**
	 * The PaycodeAmountControl's new value listener interface.
	 */
	public interface OnNewValueAmountListener {

		/**
		 * Invoked when a new amount has been entered.
		 */
		public abstract void onNewValueAmount();

	}

}
