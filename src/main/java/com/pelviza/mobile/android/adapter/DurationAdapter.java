package com.pelviza.mobile.android.adapter;

import android.content.Context;
import android.widget.Adapter;
import android.widget.AdapterView;

import com.pelviza.mobile.android.bean.xml.request.AllowedAmount;

import java.util.ArrayList;

/**
 * Spinner adapter over allowed amounts. Rows show displayName, and positions map to amountId.
 */
public class DurationAdapter extends BaseSpinnerAdapter {

	private ArrayList<AllowedAmount> allowedAmt;

	public DurationAdapter(Context context, int layoutResource,
			ArrayList<AllowedAmount> alwdAmt,
			AdapterView<? extends Adapter> listView) {
		super(context, layoutResource, listView);
		allowedAmt = alwdAmt;
	}

	@Override
	public int getCount() {
		// allowedAmt must be non-null.
		return allowedAmt.size();
	}

	@Override
	public String getItem(int position) {
		return getDuration(position);
	}

	/**
	 * Called to get a Duration based on a Position before saving it in the Bean
	 * 
	 * @param position
	 *            Current Position
	 * @return Duration
	 */
	public String getDuration(int position) {
		return allowedAmt.get(position).displayName;
	}

	/**
	 * Called to get a symbolic value in order to set the position with this symbolic value
	 * 
	 * @param position
	 *            Current Index
	 * @return Symbolic Value
	 */
	public String getSymbolicValue(int position) {
		return allowedAmt.get(position).amountId;
	}

	/**
	 * Called to check which item is equal to the symbolic name from the Bean
	 * 
	 * @param symbolicValue
	 *            received previously from the Bean
	 * @return position
	 */
	public int checkSelectedItem(String symbolicValue) {
		// If an entry matches, it is selected and its index returned. If none matches, position 0
		// is selected but -1 is returned. A null symbolicValue throws unless the list is empty.
		for (int i = 0; i < allowedAmt.size(); i++) {
			String symbolicAmtId = getSymbolicValue(i);
			if (symbolicValue.equals(symbolicAmtId)) {
				setSelectionOnAdapterView(i);
				return i;
			}
		}
		setSelectionOnAdapterView(0);
		return -1;
	}
}
