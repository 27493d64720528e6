/*
 * Dialog fragment that lists a hand-entry item followed by the symbolic values of one paycode.
 * onCreateDialog builds the list with that first item and asks DataCache for the role's paycode
 * list. onLoaded finds the paycode by id and appends its symbolic names; if there are none, it
 * opens the hours field through PaycodeAmountHelper and dismisses itself. A click on item 0 opens
 * hand entry; any other item notifies the target editor fragment and then stores the matching
 * symbolic value through PaycodeAmountHelper.
 */
package com.pelviza.mobile.android.common.timecard;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.ArrayAdapter;

import com.google.inject.Inject;
import com.pelviza.mobile.android.KronosMobile;
import com.pelviza.mobile.android.R;
import com.pelviza.mobile.android.bean.PayCodeList;
import com.pelviza.mobile.android.bean.xml.Paycode;
import com.pelviza.mobile.android.bean.xml.SymbolicEntity;
import com.pelviza.mobile.android.common.data.DataCache;
import com.pelviza.mobile.android.timecard.TimeDisplayMode;
import com.pelviza.mobile.android.timecard.TimecardRole;

import java.util.ArrayList;
import java.util.List;

import roboguice.RoboGuice;

/**
 * Dialog listing the symbolic values available for a paycode. Choosing the first item shows the amount field
 * instead.
 */
public class PaycodeSymbolicAmountDialog extends DialogFragment implements DataCache.DataCallback<PayCodeList> {

    private static final int requestCode = 0;
    private static final String selectedPcKey = PaycodeSymbolicAmountDialog.class.getSimpleName() + "_SELECTED_PC";
    private static final String hoursFormattingKey = PaycodeSymbolicAmountDialog.class.getSimpleName()
                    + "_HOURS_FORMATTING";
    private static final String tcRoleKey = PaycodeSymbolicAmountDialog.class.getSimpleName() + "_TC_ROLE";

    private Paycode paycode;
    private TimeDisplayMode amountFormat;
    /**
     * Stays null until onLoaded finds the paycode; index i here matches list row i + 1.
     */
    private List<SymbolicEntity> symbolicValues; // retrieved in onLoaded
    /**
     * Adapter rows; row 0 is always the hand-entry item.
     */
    private List<String> names;
    /**
     * Filled by RoboGuice in the constructor, not by the caller.
     */
    @Inject
    private DataCache dataCache;
    private ArrayAdapter<String> adapter;
    private TimecardRole role;

    // Constructor -------------------------------------------------------------------------

    public PaycodeSymbolicAmountDialog() {
        role = null;
        // The framework recreates fragments through the no-arg constructor, so injection here
        // covers both new and recreated instances.
        RoboGuice.getInjector(KronosMobile.getInstance()).injectMembers(this);
    }

    // Helpers -----------------------------------------------------------------------------

    private void showAmountEditor() {
        PaycodeAmountHelper.showAmountField(getActivity(), amountFormat);

    }

    // Methods -----------------------------------------------------------------------------

    public void configure(TimeDisplayMode mode, Paycode paycode, TimecardRole role) {
        // Must run before onCreateDialog on a fresh dialog; otherwise these values are set only
        // from saved state.
        this.paycode = paycode;
        this.amountFormat = mode;
        this.role = role;
    }

    // DataCallback methods ----------------------------------------------------------------

    @Override
    public void onLoaded(PayCodeList value) {

        // Matches by paycode id. A null list, a null paycode or no match leaves symbolicValues
        // null.
        if (value != null && paycode != null) {
            for (Paycode code : value.payCodes) {
                if (code.id.equals(paycode.id)) {
                    symbolicValues = code.symbolicValues;
                    break;
                }
            }
        }

        // If there are no symbolic values, just show the amount field and get out.

        if (symbolicValues == null || symbolicValues.size() == 0) {
            // Shows the hours field for the configured display mode, then dismisses, since there
            // is nothing to choose.
            showAmountEditor();
            dismiss();
            return;
        } else {
            // Names are appended after the hand-entry row, so each row position is one ahead of
            // its index in symbolicValues.
            for (SymbolicEntity symbolicValue : symbolicValues) {
                names.add(symbolicValue.name);
            }

            adapter.notifyDataSetChanged();
        }

    }

    /**
     * Replaces the role that decides which cached paycode list onCreateDialog requests.
     */
    public void setRole(TimecardRole role) {
        this.role = role;
    }

    @Override
    public void onResult(PayCodeList value) {
        // not used by this dialog
    }

    // Fragment methods --------------------------------------------------------------------

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // With saved state, the saved ordinals index values(), so both enums must keep the
        // declaration order they had when saved.
        if (savedInstanceState != null) {
            amountFormat = TimeDisplayMode.values()[savedInstanceState.getInt(hoursFormattingKey)];
            paycode = savedInstanceState.getParcelable(selectedPcKey);
            role = TimecardRole.values()[savedInstanceState.getInt(tcRoleKey)];
        }

        // The list and adapter are built before the data request, so onLoaded has them even when
        // the cache answers during get.
        names = new ArrayList<String>();
        names.add(getResources().getString(R.string.paycode_add_duration_list_item));

        adapter = new ArrayAdapter<String>(KronosMobile.getInstance(), R.layout.common_timecard_paycode_value_list_item,
                        names);

        // A role other than EMP or MGR requests nothing, and the dialog shows only the hand-entry
        // row.
        if (role == TimecardRole.EMP) {
            dataCache.get(DataCache.DataKey.PAYCODES_EMP, this);
        } else if (role == TimecardRole.MGR) {
            dataCache.get(DataCache.DataKey.PAYCODES_MGR, this);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.paycode_value_duration_label);
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The 'which' argument contains the index position
                // of the selected item
                if (which == 0) {
                    // enter an amount by hand
                    showAmountEditor();
                } else {
                    // add the specific amount
                    ((PaycodeEditorFragment) getTargetFragment()).notifyDataChanged();
                    // Example: which 2 selects symbolicValues.get(1), the second symbolic value.
                    // The target fragment must be a PaycodeEditorFragment, or the cast above
                    // fails.
                    PaycodeAmountHelper.selectSymbolicValue(PaycodeSymbolicAmountDialog.this.getActivity(),
                                    symbolicValues.get(which - 1));
                }
            }
        });
        return builder.create();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored as ordinals and a parcelable, and read back at the top of onCreateDialog.
        outState.putInt(hoursFormattingKey, amountFormat.ordinal());
        outState.putInt(tcRoleKey, role.ordinal());
        outState.putParcelable(selectedPcKey, paycode);
    }
}
