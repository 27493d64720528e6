package com.pelviza.mobile.android.common.timecard;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.View;

import com.pelviza.mobile.android.R;
import com.pelviza.mobile.android.bean.xml.Paycode;
import com.pelviza.mobile.android.bean.xml.SymbolicEntity;
import com.pelviza.mobile.android.timecard.DurationDisplay;
import com.pelviza.mobile.android.timecard.TimecardRole;
import com.pelviza.mobile.android.widget.ViewUtils;

/**
 * Manages logic to launch & control the PaycodeSymbolicAmountDialog, 
 * e.g. steps necessary after the dialog is dismissed to enter the amount field for editing. 
 *
 */
public class PaycodeSymbolicAmountDialogManager {
   
    /* --------------------------------------- static constants   */
    private static final String SELECTED_PC_KEY =
            PaycodeSymbolicAmountDialogManager.class.getSimpleName() + "_SELECTED_PC";
    
    /* --------------------------------------- member variables   */
    
    /** Fragment used as the dialog's target and to reach the fragment manager. */
    private Fragment fragment;
    
    /**
     * The paycode for which this dialog is being displayed. Retained through instance state.
     */
    private Paycode selectedPaycode;
    
    /** The view that is filling the cell for the row, which is the one being edited.*/
    private View associatedInputField;

    /** Based on user preference: HOURS_MINUTES, HOURS_DECIMALS, etc. */
    private DurationDisplay hoursFormatting;
    
    /** Timecard role passed on to the dialog. */
    private TimecardRole tcRole;
    
    /* --------------------------------------- public methods   */
    
    /** 
     * Constructor saves off data members  
     */
    public PaycodeSymbolicAmountDialogManager(final Fragment f, final View theAssociatedInputField, final Paycode pc, 
            final DurationDisplay fm, final TimecardRole tc) {
        this.fragment = f;
        this.selectedPaycode = pc;
        this.hoursFormatting = fm;
        this.associatedInputField = theAssociatedInputField;
        this.tcRole = tc;
    }
    
    /** 
     * Set a new selected paycode 
     */
    public void setNewPaycode(final Paycode pc) {
        this.selectedPaycode = pc;
    }
    
    /** Saves the selected paycode. */
    public void onSaveInstanceState(final Bundle bundle) {
        // selectedPaycode may be null. It is then restored as null, and show() does nothing.
        bundle.putParcelable(SELECTED_PC_KEY, selectedPaycode);
    }
    
    /** 
     * Restores the selected paycode saved in instance state.
     */
    public void onRestoreInstanceState(final Bundle bundle) {
        selectedPaycode = bundle.getParcelable(SELECTED_PC_KEY);
    }
    
    /**
     * Entry point for launching the dialog.
     * The dialog is only shown if it isn't already showing and the input field
     * is not currently being edited. 
     */
    public void show() { 
        if (selectedPaycode != null && fragment != null) {
            // The dialog opens only if no fragment with its tag exists and the field is not
            // focusable in touch mode. enterFieldForEditing sets that flag and leaveFieldAfterEdit
            // clears it, so taps while the user types do not reopen the dialog.
            // associatedInputField is used unchecked here.
            if (isNewInstance() && !associatedInputField.isFocusableInTouchMode()) {
                PaycodeSymbolicAmountDialogFragment dialog = new PaycodeSymbolicAmountDialogFragment();
                dialog.initialize(hoursFormatting, selectedPaycode, tcRole);
                // The target fragment lets the dialog report its result back to the owning
                // fragment. The request code is always 0.
                dialog.setTargetFragment(fragment, 0);
                // This tag must match the one isNewInstance looks up, or repeated taps can stack
                // several dialogs.
                dialog.show(fragment.getActivity().getFragmentManager(), "PaycodeSymbolicAmountDialog");
            }
        }
    }
    
    /**
     * After editing is done, make the associated input field no longer focusable.
     */
    public void leaveFieldAfterEdit() {
        associatedInputField.setFocusable(false);
        associatedInputField.setFocusableInTouchMode(false);
    }
    
    /**
     * Make the input field for the given format visible and focusable, request focus
     * and show the soft keyboard on it. Showing the keyboard does not work unless the
     * field has focus.
     */
    public static void enterFieldForEditing(final Activity activity, final DurationDisplay fmt) {
        View view = null;
        // Only HOURS_MINUTES and HOURS_DECIMAL select a field. Callers must pass one of these,
        // because view is used unchecked below.
        if (fmt == DurationDisplay.HOURS_MINUTES) {
            view = getHoursMinutesInputField(activity);
        } else if (fmt == DurationDisplay.HOURS_DECIMAL) {
            view = getHoursDecimalInputField(activity);
        }
        
        view.setVisibility(View.VISIBLE);
        // Being focusable in touch mode is also what show() treats as "being edited", so the
        // dialog is suppressed from here on.
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        ViewUtils.showKeyboard(view);
        
        // We're entering a value for this paycode at the moment, hide the symbolic value if any
        clearAndHideSymbolicValue(activity);
    }
    
    
    /** Called when user selects a symbolic value while entering data.*/
    public static void setSymbolicValue(final Activity activity, final SymbolicEntity symbolicValue) {
        HoursSymbolicNameHolder symbolicNameHolder = getSymbolicNameHolder(activity);
        
        SymbolicAmount symbolicAmount = createSymbolicAmount(symbolicValue);
        symbolicNameHolder.setSymbolicAmount(symbolicAmount);
        symbolicNameHolder.setVisibility(View.VISIBLE);
        
        // Hide the other views that we care about
        getHoursMinutesInputField(activity).setVisibility(View.GONE);    
        getHoursDecimalInputField(activity).setVisibility(View.GONE); 
    }  
    
    /**
     * Empties the holder and removes it from layout (GONE), so it takes no space while a numeric
     * value is entered.
     */
    public static void clearAndHideSymbolicValue(final Activity activity) {
        HoursSymbolicNameHolder symbolicNameHolder = getSymbolicNameHolder(activity);
        symbolicNameHolder.clearSymbolic();
        symbolicNameHolder.setVisibility(View.GONE);
    }
    
    /* --------------------------------------- private methods */
    
    /** Create a SymbolicAmount from a SymbolicValue. */
    private static SymbolicAmount createSymbolicAmount(final SymbolicEntity symbolicValue) {
        SymbolicAmount amt = new SymbolicAmount();
        amt.displayName = symbolicValue.name;
        // symbolicValue.id must be non-null, since its value is read directly.
        amt.valueId = symbolicValue.id.value;
        amt.symbolicId = symbolicValue.symbolicId;
        return amt;
    }
    
    /** True if the dialog is not already showing. */
    private boolean isNewInstance() {
        Activity activity = fragment.getActivity();    
        FragmentManager mgr = activity.getFragmentManager();
        Fragment existingDialog = mgr.findFragmentByTag("PaycodeSymbolicAmountDialog");
        return existingDialog == null;
    }
    
    /* ----------------------------------- getters of various views for detach/attach times of symbolic name selection */

    private static HoursSymbolicNameHolder getSymbolicNameHolder(final Activity activity) {
        // All lookups go through the activity, so these views must be in its current layout.
        // Callers use the result without a null check.
        HoursSymbolicNameHolder holder = (HoursSymbolicNameHolder) activity.findViewById(R.id.pc_amount_symbolic_name_holder);
        return holder;
    }
    
    private static HoursMinutesInputField getHoursMinutesInputField(final Activity activity) {
        return (HoursMinutesInputField) activity.findViewById(R.id.pc_amount_hours_minutes_value);
    }
    
    private static HoursDecimalInputField getHoursDecimalInputField(final Activity activity) {
        return (HoursDecimalInputField) activity.findViewById(R.id.pc_amount_hours_decimal_value);
    }
    
} //~ PaycodeSymbolicAmountDialogManager
