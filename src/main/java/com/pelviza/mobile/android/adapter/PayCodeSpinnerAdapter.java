/*
 * Feeds a spinner from a list of pay codes, each with its allowed amounts. Each row shows the pay
 * code name. Callers look up the id and amounts by row position. checkSelectedItem selects the
 * first row whose id matches.
 */
package com.pelviza.mobile.android.adapter;

import android.content.Context;
import android.widget.Adapter;
import android.widget.AdapterView;

import com.pelviza.mobile.android.bean.xml.request.AllowedAmount;
import com.pelviza.mobile.android.bean.xml.request.PayCodeWithAllowedAmounts;

import java.util.ArrayList;

/*
 * Spinner adapter listing pay codes together with
 * their allowed amounts.
 */
public class PayCodeSpinnerAdapter extends BaseSpinnerAdapter {

	private ArrayList<PayCodeWithAllowedAmounts> paycodeAmtList;

	public PayCodeSpinnerAdapter(Context context, int layoutResourceId,
			ArrayList<PayCodeWithAllowedAmounts> paycodeAmtList,
			AdapterView<? extends Adapter> parentAdapter) {

		super(context, layoutResourceId, parentAdapter);
		// The list is kept by reference, so later changes to it change the rows.
		this.paycodeAmtList = paycodeAmtList;
	}

	@Override
	public int getCount() {

		return paycodeAmtList.size();
	}

	@Override
	public String getItem(int position) {
		return getPayCodeValue(position);
	}

	public String getPayCodeValue(int position) {
		return paycodeAmtList.get(position).getPaycodeName();
	}

	public String getPaycodeId(int position) {
		return paycodeAmtList.get(position).getPaycodeId();
	}

	public ArrayList<AllowedAmount> getAllowedAmount(int position) {
		// The raw cast needs the stored amounts to be an ArrayList at runtime.
		return (ArrayList) paycodeAmtList.get(position).amounts;

	}

	/**
	 * Matches on the pay code id, not the shown name; a null value throws.
	 */
	public int checkSelectedItem(String value) {		
		for (int i = 0; i < paycodeAmtList.size(); i++) {
			if (value.equals(getPaycodeId(i))) {
				setSelectionOnAdapterView(i);
				return i;
			}
		}
		// With no match, or an empty list, this returns 0 without changing the selection.
		return 0;
	}
}
