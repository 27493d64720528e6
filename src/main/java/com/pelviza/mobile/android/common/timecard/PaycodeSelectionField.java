/*
 * Selector button whose selection is a Paycode. The paycode's name becomes the shown selection
 * text, and the paycode itself is saved and restored under a key built with the field's prefix.
 */
package com.pelviza.mobile.android.common.timecard;

import android.os.Bundle;

import com.pelviza.mobile.android.bean.xml.Paycode;

public class PaycodeSelectionField extends SelectorButtonField {

    private static final String selectionKey = PaycodeSelectionField.class.getSimpleName() + "_SELECTION";

    private Paycode selection = null;

    public PaycodeSelectionField(String keyPrefix) {
        super(keyPrefix);
    }

    @Override
    public void restoreState(Bundle savedInstance) {
        setSelection(savedInstance.<Paycode>getParcelable(keyFor(selectionKey)));
    }

    @Override
    public void saveState(Bundle outState) {
        super.saveState(outState);
        outState.putParcelable(keyFor(selectionKey), selection);
    }

    public Paycode getSelection() {
        return selection;
    }

    public void setSelection(Paycode selection) {
        this.selection = selection;
        // A null paycode shows empty text, which SelectorButtonField.setSelectionText then hides.
        setSelectionText( selection != null ? selection.name : "");
    }
}
