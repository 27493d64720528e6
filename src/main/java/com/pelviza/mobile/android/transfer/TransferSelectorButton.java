/*
 * A selector button that shows the chosen transfer text in place of its label. setSelection keeps
 * the stored string and the two views' visibility consistent. The selection is saved under a key
 * made unique through makeUnique and restored through setSelection, so the views match after
 * recreation.
 */
package com.pelviza.mobile.android.transfer;

import android.os.Bundle;
import android.view.View;

import com.pelviza.mobile.android.R;
import com.pelviza.mobile.android.common.timecard.SelectorButton;

public class TransferSelectorButton extends SelectorButton {

    private static final String SELECTION_KEY = TransferSelectorButton.class.getSimpleName() + "_SELECTION";

    private String transferSelection;

    public TransferSelectorButton(String title) {
        super(title);
    }

    /**
     * A null or empty selection clears the text, shows the label and hides the selection view; any
     * other text does the reverse. The value is stored exactly as given, so getSelection may
     * return null or an empty string.
     */
    public void setSelection(String transferSelection) {
        this.transferSelection = transferSelection;
        if (transferSelection != null && !transferSelection.isEmpty()) {
            setSelectionText(transferSelection);
            setLabelViewVisibility(View.GONE);
            setSelectionTextViewVisibility(View.VISIBLE);
        } else {
            setSelectionText("");
            setLabelViewVisibility(View.VISIBLE);
            setSelectionTextViewVisibility(View.GONE);
        }
    }

    public String getSelection() {
        return transferSelection;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(makeUnique(SELECTION_KEY), transferSelection);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restoring through setSelection rather than assigning the field directly also restores
        // which view is visible.
        setSelection(savedInstanceState.getString(makeUnique(SELECTION_KEY)));
    }

    /**
     * These ids tell the base class which views hold the label and the selection text.
     */
    @Override
    protected int getButtonLabelId() {
        return R.id.xfer_control_transfer_label;
    }

    @Override
    protected int getButtonTextId() {
        return R.id.xfer_control__transfer_text_label;
    }

}
