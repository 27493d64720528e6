/*
 * Supplies a spinner with the display names of a list of allowed amounts and maps each position
 * back to its amount id. The same list backs getCount, getItem and both lookups.
 */
package com.pelviza.mobile.android.adapter;

import android.content.Context;
import android.widget.Adapter;
import android.widget.AdapterView;

import com.pelviza.mobile.android.bean.xml.request.AllowedAmount;

import java.util.ArrayList;

public class AmountArrayAdapter extends StringSpinnerAdapter {
    /**
     * Position i in the spinner is index i in this list.
     */
    private ArrayList<AllowedAmount> amounts;

    public AmountArrayAdapter(Context context, int spinnerId, ArrayList<AllowedAmount> amounts, AdapterView<? extends Adapter> parentView) {
        super(context, spinnerId, parentView);
        this.amounts = amounts;
    }

    /**
     * Returns the first index whose amount id equals amountId and passes that index to
     * selectParent. With no match, or an empty list, it passes 0 to selectParent and returns -1.
     * amountId must be non-null whenever the list is non-empty.
     */
    public int findPosition(final String amountId) {
        for (int i = 0; i < amounts.size(); i++) {
            String candidateId = getAmountId(i);
            if (amountId.equals(candidateId)) {
            	selectParent(i);
                return i;
            }
        }
    	selectParent(0);
        return -1;
    }
    
    public String getDisplayName(int position) {
        return amounts.get(position).displayName;
    }
    
    @Override
    public String getItem(int position) {
        return getDisplayName(position);
    }
    
    public String getAmountId(int position) {
        return amounts.get(position).amountId;
    }
    
    @Override
    public int getCount() {
        return amounts.size();
    }

}
