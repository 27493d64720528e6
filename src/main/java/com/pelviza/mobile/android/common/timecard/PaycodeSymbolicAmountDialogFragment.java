/*
 * Shows a dialog listing a manual-entry item followed by the symbolic amounts defined for the
 * selected paycode. initialize supplies the paycode, hours format and role. onCreateDialog builds
 * the list and asks the data cache for the role's paycode list. onDataReadyUiThread appends the
 * matching paycode's symbolic names or, when it has none, starts manual entry and dismisses. A tap
 * either starts manual entry or marks the target PaycodeEditorFragment changed and applies the
 * chosen symbolic value.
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
import com.pelviza.mobile.android.common.data.IDataCache;
import com.pelviza.mobile.android.timecard.DurationDisplay;
import com.pelviza.mobile.android.timecard.TimecardRole;

import java.util.ArrayList;
import java.util.List;

import roboguice.RoboGuice;

public class PaycodeSymbolicAmountDialogFragment extends DialogFragment implements IDataCache.Listener<PayCodeList> {

	private static final String SELECTED_PC_KEY = PaycodeSymbolicAmountDialogFragment.class.getSimpleName() + "_SELECTED_PC";
	private static final String HOURS_FORMATTING_KEY = PaycodeSymbolicAmountDialogFragment.class.getSimpleName() + "_HOURS_FORMATTING";
	private static final String TC_ROLE_KEY = PaycodeSymbolicAmountDialogFragment.class.getSimpleName() + "_TC_ROLE";

	/**
	 * Position of the manual-entry item, which is always added first; symbolic values follow it,
	 * so list position n maps to symbolicValuesForPaycode index n - 1.
	 */
	private static final int ADD_AMOUNT_MANUALLY = 0;

	// the paycode for which symbolic values are being provided
	private Paycode selectedPaycode;

	// the hours formatting configuration
	private DurationDisplay hoursFormatting;

	// provides available symbolic time values
	@Inject
	private IDataCache dataCache;

	// the applicable timecard role
	private TimecardRole tcRole = null;

	private List<SymbolicEntity> symbolicValuesForPaycode;
	private ArrayAdapter<String> adapter;
	private List<String> dialogListItems;

	/**
	 * Injection runs here so dataCache is set before onCreateDialog requests data.
	 */
	public PaycodeSymbolicAmountDialogFragment() {
		RoboGuice.getInjector(KronosMobile.getInstance()).injectMembers(this);
	}

	/**
	 * Must run before the dialog is first shown, because onSaveInstanceState calls ordinal() on
	 * hoursFormatting and tcRole.
	 */
	public void initialize(DurationDisplay hoursFormatting, Paycode selectedPaycode, TimecardRole tcRole) {
		this.selectedPaycode = selectedPaycode;
		this.hoursFormatting = hoursFormatting;
		this.tcRole = tcRole;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		// After recreation the fields come back from the Bundle; enum values were saved as
		// ordinals and are looked up again in values().
		if (savedInstanceState != null) {
			hoursFormatting = DurationDisplay.values()[savedInstanceState.getInt(HOURS_FORMATTING_KEY)];
			selectedPaycode = (Paycode) savedInstanceState.getParcelable(SELECTED_PC_KEY);
			tcRole = TimecardRole.values()[savedInstanceState.getInt(TC_ROLE_KEY)];
		}

		dialogListItems = new ArrayList<String>();

		// add the first list item that allows for manual entry of an amount
		dialogListItems.add(getResources().getString(R.string.paycode_add_duration_list_item));

		adapter = new ArrayAdapter<String>(KronosMobile.getInstance(), R.layout.common_timecard_paycode_value_list_item, dialogListItems);

		// request the paycodes for the current role
		if (tcRole == TimecardRole.EMP) {
			// Only EMP and MGR request data; any other role leaves the list holding just the
			// manual-entry item.
			dataCache.requestData(IDataCache.DATATYPE.PAYCODES_EMP, this);
		} else if (tcRole == TimecardRole.MGR) {
			dataCache.requestData(IDataCache.DATATYPE.PAYCODES_MGR, this);
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.paycode_value_duration_label);
		builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// For example, which 0 starts manual entry, while which 2 applies
				// symbolicValuesForPaycode.get(1), the second symbolic value.
				if (which == ADD_AMOUNT_MANUALLY) {
					doAddAmountManually();
				} else {
					// notify the fragment that a value has been set
					((PaycodeEditorFragment) getTargetFragment()).notifyDataChanged();
					// set the symbolic value
					PaycodeSymbolicAmountDialogManager.setSymbolicValue(getActivity(), symbolicValuesForPaycode.get(which - 1));
				}
			}
		});
		return builder.create();
	}

	private void doAddAmountManually() {
		PaycodeSymbolicAmountDialogManager.enterFieldForEditing(getActivity(), hoursFormatting);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(HOURS_FORMATTING_KEY, hoursFormatting.ordinal());
		outState.putInt(TC_ROLE_KEY, tcRole.ordinal());
		outState.putParcelable(SELECTED_PC_KEY, selectedPaycode);
	}

	/**
	 * Nothing is done on failure, so the list keeps only the manual-entry item.
	 */
	@Override
	public void onFailure(PayCodeList data) {
	}

	@Override
	public void onDataReadyUiThread(PayCodeList data) {

		// The matching paycode is found by id and the first match wins; with null data or no
		// match, symbolicValuesForPaycode keeps its previous value, null unless set earlier.
		if (data != null && selectedPaycode != null) {
			for (Paycode paycode : data.payCodes) {
				if (paycode.id.equals(selectedPaycode.id)) {
					symbolicValuesForPaycode = paycode.symbolicValues;
					break;
				}
			}
		}

		// are there any symbolic values for this paycode?
		if (symbolicValuesForPaycode != null && symbolicValuesForPaycode.size() > 0) {
			// update the display with values
			for (SymbolicEntity symbolicValue : symbolicValuesForPaycode) {
				dialogListItems.add(symbolicValue.name);
			}
			// Needed so the already built dialog list shows the appended names.
			adapter.notifyDataSetChanged();
		} else {
			// display duration editor with no symbolic value
			doAddAmountManually();
			// end the fragment
			dismiss();
		}
	}

	/**
	 * The new role is used for the next data request made in onCreateDialog.
	 */
	public void setTcRole(TimecardRole newRole) {
		tcRole = newRole;
	}

}
