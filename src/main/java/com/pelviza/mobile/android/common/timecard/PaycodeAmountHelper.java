/*
 * Switches the amount area between hand entry and a symbolic value by finding the hours fields and
 * the symbolic holder by ID in an activity. PaycodeSymbolicAmountDialog calls the static methods
 * when the user picks an item. An instance holds the paycode, display mode, role and target
 * fragment needed to open that dialog from one amount field. showSymbolicDialog opens it only when
 * none is showing and the field is not already focusable in touch mode, the non-editable state
 * that disableFocus sets.
 */
package com.pelviza.mobile.android.common.timecard;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.View;

import com.pelviza.mobile.android.R;
import com.pelviza.mobile.android.bean.xml.Paycode;
import com.pelviza.mobile.android.bean.xml.SymbolicEntity;
import com.pelviza.mobile.android.timecard.TimeDisplayMode;
import com.pelviza.mobile.android.timecard.TimecardRole;
import com.pelviza.mobile.android.widget.ViewUtils;

/**
 * A class that helps manage the paycode amount field, and switches between an amount entered by hand and a
 * symbolic amount.
 */
public class PaycodeAmountHelper {

    /**
     * Only the paycode is saved; the display mode, role, view and fragment come from the
     * constructor.
     */
    private static final String selectedPcKey = PaycodeAmountHelper.class.getSimpleName() + "_SELECTED_PC";

    private Paycode paycode;
    private TimeDisplayMode amountFormat;
    private TimecardRole role;
    private View view; // the amount field view
    private Fragment fragment;

    // Constructor -------------------------------------------------------------------------

    public PaycodeAmountHelper(Fragment target, View textField, Paycode initialPaycode, TimeDisplayMode amountFormat, TimecardRole role) {
        this.fragment = target;
        paycode = initialPaycode;
        this.amountFormat = amountFormat;
        view = textField;
        this.role = role;
    }

    // Helpers -----------------------------------------------------------------------------

    public static void hideSymbolicHolder(Activity activity) {
        // The value is cleared as well as hidden, so the holder is emptied and not only out of
        // sight.
        HoursSymbolicNameHolder symbolicAmountHolder = findSymbolicHolder(activity);
        symbolicAmountHolder.clearSymbolic();
        symbolicAmountHolder.setVisibility(View.GONE);
    }

    /**
     * Copies the name, the inner value of the entity's id and the symbolic id; value.id must be
     * non-null.
     */
    private static SymbolicAmount toSymbolicAmount(SymbolicEntity value) {
        SymbolicAmount amount = new SymbolicAmount();
        amount.displayName = value.name;
        amount.valueId = value.id.value;
        amount.symbolicId = value.symbolicId;
        return amount;
    }

    /**
     * Only the two hours modes select a field. The chosen field is made visible, focusable,
     * focused and given the keyboard, and then the symbolic value is cleared and hidden.
     */
    public static void showAmountField(Activity activity, TimeDisplayMode amountFormat) {
        View amountField = null;
        if (amountFormat == TimeDisplayMode.HOURS_MINUTES) {
            amountField = findHoursMinutesField(activity);
        } else if (amountFormat == TimeDisplayMode.HOURS_DECIMAL) {
            amountField = findHoursDecimalField(activity);
        }

        amountField.setVisibility(View.VISIBLE);

        amountField.setFocusable(true);
        amountField.setFocusableInTouchMode(true);
        amountField.requestFocus();
        ViewUtils.showKeyboard(amountField);

        hideSymbolicHolder(activity);
    }

    private static HoursDecimalInputField findHoursDecimalField(Activity activity) {
        return (HoursDecimalInputField) activity.findViewById(R.id.pc_amount_hours_decimal_value);
    }

    private static HoursMinutesInputField findHoursMinutesField(Activity activity) {
        return (HoursMinutesInputField) activity.findViewById(R.id.pc_amount_hours_minutes_value);
    }

    private static HoursSymbolicNameHolder findSymbolicHolder(Activity activity) {
        return (HoursSymbolicNameHolder) activity.findViewById(R.id.pc_amount_symbolic_name_holder);
    }

    /**
     * Searches for a fragment under the same tag that showSymbolicDialog uses; the fragment must
     * be attached to an activity.
     */
    private boolean isDialogNotShowing() {
        return fragment.getActivity().getFragmentManager()
                        .findFragmentByTag("PaycodeSymbolicAmountDialog") == null;
    }

    /**
     * Shows the chosen value and hides both hours hand-entry fields; the money and day fields are
     * left as they are.
     */
    public static void selectSymbolicValue(Activity activity, SymbolicEntity value) {
        HoursSymbolicNameHolder symbolicAmountHolder = findSymbolicHolder(activity);
        symbolicAmountHolder.setSymbolicAmount(toSymbolicAmount(value));
        symbolicAmountHolder.setVisibility(View.VISIBLE);

        // hide the hand input fields
        HoursMinutesInputField handMinutesField = findHoursMinutesField(activity);
        handMinutesField.setVisibility(View.GONE);

        HoursDecimalInputField handDecimalField = findHoursDecimalField(activity);
        handDecimalField.setVisibility(View.GONE);
    }

    // Methods -----------------------------------------------------------------------------

    public void disableFocus() {
        // stop the amount field from taking focus
        view.setFocusable(false);
        view.setFocusableInTouchMode(false);
    }

    public void restoreState(Bundle savedInstance) {
        // getParcelable returns null when the key is missing, so a paycode that was never saved
        // restores as null.
        paycode = savedInstance.getParcelable(selectedPcKey);
    }

    public void saveState(Bundle outState) {
        // A null paycode is written as a null entry.
        outState.putParcelable(selectedPcKey, paycode);
    }

    public void setPaycode(Paycode paycode) {
        this.paycode = paycode;
    }

    /**
     * pull up symbolic value dialog for hours
     */
    public void showSymbolicDialog() {
        // Nothing happens without a paycode and a target fragment.
        if (paycode != null && fragment != null) {
            if (!isDialogNotShowing()) {
                return; // don't keep showing the dialog on top of itself.
            }

            if (view.isFocusableInTouchMode()) {
                // the amount field is already editable
                return;
            }

            // pull up the dialog to select symbolic value or enter in hours.
            PaycodeSymbolicAmountDialog dialog = new PaycodeSymbolicAmountDialog();
            dialog.configure(amountFormat, paycode, role);
            // Setting the target lets the dialog reach this fragment through getTargetFragment,
            // where it is cast to PaycodeEditorFragment.
            dialog.setTargetFragment(fragment, 0);
            // This tag must stay equal to the one isDialogNotShowing searches for.
            dialog.show(fragment.getActivity().getFragmentManager(), "PaycodeSymbolicAmountDialog");
        }
    }
}
