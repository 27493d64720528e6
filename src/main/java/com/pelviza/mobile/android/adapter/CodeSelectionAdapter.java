package com.pelviza.mobile.android.adapter;

import android.content.Context;
import android.widget.Adapter;
import android.widget.AdapterView;

import com.pelviza.mobile.android.bean.xml.request.AllowedAmount;
import com.pelviza.mobile.android.bean.xml.request.PayCodeAllowedAmounts;

import java.util.ArrayList;

/**
 * Adapter to contain selectable options for pay codes. Keeps the original
 * PayCodeAllowedAmounts objects so it can map a position in the list to
 * attributes in the underlying object.
 *
 */
public class CodeSelectionAdapter extends StringSpinnerAdapter {

    /**
     * Held by reference. A spinner position is an index into this list, so getCount, getItem and
     * getValue all read the same entry.
     */
    private ArrayList<PayCodeAllowedAmounts> codes;
    
    public CodeSelectionAdapter(Context context, int controlId,
            ArrayList<PayCodeAllowedAmounts> contents, AdapterView<? extends Adapter> spinner) {
        super(context, controlId, spinner);
        codes = contents;
    }

    /** selects a spinner item with provided value
     * @param selectKey the value of the spinner item to be selected
     * @return the position that was selected, or 0 if no item matches
     */
    public int selectByValue(final String selectKey) {
        for (int i =0; i< codes.size(); i++) {
            final String val = getValue(i);
            if(selectKey.equals(val)) {
                selectParent(i);
                return i;
            }
        }
        // A miss selects nothing. It returns 0, which is also what a match on the first item
        // returns.
        return 0;
    }

    /**
     * spinnerPosition must be between 0 and getCount() - 1.
     */
    public ArrayList<AllowedAmount> getAmounts(int spinnerPosition) {
        return (ArrayList<AllowedAmount>) codes.get(spinnerPosition).amounts;
    }

    /**
     * Returns the display name at the position, not the PayCodeAllowedAmounts object.
     */
    @Override
    public String getItem(final int position) {
        return getDisplayName(position);
    }
    
    
    public String getDisplayName(final int position) {
        return codes.get(position).getPayCodeName();
    }

    @Override
    public int getCount() {
        return codes.size();
    }

    /**
     * @param spinnerPosition
     * @return the value of the pay code at the given position
     */
    public String getValue(final int spinnerPosition) {
        return codes.get(spinnerPosition).getPayCodeId();
    }

}
