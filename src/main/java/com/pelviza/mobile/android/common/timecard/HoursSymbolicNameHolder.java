/*
 * Text field for a paycode amount picked by symbolic name: it stores the chosen SymbolicAmount,
 * shows its display name as text, and leaves the dialog and state work to a PaycodeAmountHelper.
 * The helper is created only in setExtendedData, and reset, setNewPaycode and both instance-state
 * methods use it, so setExtendedData must be called first. Saved state is a Bundle holding the
 * packed EditText state, the helper's state and, only when an amount is set, a presence flag plus
 * the amount's own fields.
 */
package com.pelviza.mobile.android.common.timecard;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.widget.EditText;

import com.pelviza.mobile.android.bean.xml.Paycode;
import com.pelviza.mobile.android.timecard.TimeDisplayMode;
import com.pelviza.mobile.android.timecard.TimecardRole;
import com.pelviza.mobile.android.widget.ViewUtils;

public class HoursSymbolicNameHolder extends EditText implements ExtendedDataView, ViewUtils.ParcelableCallback {

    /**
     * The flag is written only when an amount exists, so a restore can tell a null amount from a
     * saved one.
     */
    private static final String symbolicExistsKey = PaycodeAmountController.class.getSimpleName() + "_SYMBOLIC_EXISTS";
    private PaycodeAmountHelper symbolicHelper;
    private SymbolicAmount symbolicValue;

    public HoursSymbolicNameHolder(Context context, AttributeSet attrs) {
        super(context, attrs);
        initFields();
    }

    public HoursSymbolicNameHolder(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initFields();
    }

    public HoursSymbolicNameHolder(Context context) {
        super(context);
        initFields();
    }

    private void initFields() {
        symbolicHelper = null;
        symbolicValue = null;
    }

    @Override
    public void onParcelable(Parcelable state) {
        // Calls the EditText restore directly and skips this class's override, which expects a
        // Bundle.
        super.onRestoreInstanceState(state);
    }

    @Override
    public void reset() {
        symbolicHelper.showSymbolicDialog();
    }

    public void clearSymbolic() {
        // The text is blanked here because setSymbolicAmount leaves the text as it is when given
        // null.
        setText("");
        setSymbolicAmount(null);
    }

    public SymbolicAmount getSymbolicAmount() {
        return symbolicValue;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // Only state built by onSaveInstanceState can be restored here, because that method always
        // returns a Bundle.
        Bundle bundle = (Bundle)state;
        ViewUtils.restoreParcelable(getClass().getSimpleName(), this, bundle);
        if(bundle.containsKey(symbolicExistsKey)){
            symbolicValue = new SymbolicAmount();
            symbolicValue.restore(getClass().getSimpleName(), bundle);
        }
        symbolicHelper.restoreState(bundle);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable state = super.onSaveInstanceState();
        Bundle bundle = ViewUtils.packParcelable(getClass().getSimpleName(), state);
        if (symbolicValue != null) {
            bundle.putBoolean(symbolicExistsKey, true);
            symbolicValue.save(getClass().getSimpleName(), bundle);
        }
        symbolicHelper.saveState(bundle);
        return bundle;
    }

    @Override
    public void setExtendedData(Fragment parent, Paycode paycode, TimeDisplayMode displayMode, TimecardRole role) {
        symbolicHelper = new PaycodeAmountHelper(parent, this, paycode, displayMode, role);
    }

    @Override
    public void setNewPaycode(Paycode paycode) {
        symbolicHelper.setPaycode(paycode);
        clearSymbolic();
    }

    public void setSymbolicAmount(SymbolicAmount symbolicAmount) {
        symbolicValue = symbolicAmount;
        if (symbolicAmount != null) {
            setText(symbolicAmount.displayName);
        }
    }
}
