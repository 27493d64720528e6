/*
 * A selector field that shows either its placeholder label or the selected transfer text, never
 * both. setSelectedTransfer swaps the two views: a non-empty transfer shows the selection and
 * hides the label, while null or empty shows the label. The selection is saved and restored under
 * a key that keyFor builds from a class-specific suffix, so controls created with different
 * prefixes do not overwrite each other's state.
 */
package com.pelviza.mobile.android.transfer;

import android.os.Bundle;
import android.view.View;

import com.pelviza.mobile.android.R;
import com.pelviza.mobile.android.common.timecard.SelectorButtonField;

public class TransferLabelControl extends SelectorButtonField {

    private static final String selectionKey = TransferLabelControl.class.getSimpleName() + "_SELECTION";
    private String selectedTransfer;

    public TransferLabelControl(String keyPrefix) {
        super(keyPrefix);
    }

    @Override
    public void restoreState(Bundle source) {
        super.restoreState(source);
        // A missing entry restores as null, which shows the placeholder label again.
        setSelectedTransfer(source.getString(keyFor(selectionKey)));
    }

    @Override
    public void saveState(Bundle destination) {
        super.saveState(destination);
        destination.putString(keyFor(selectionKey), selectedTransfer);
    }

    public String getSelectedTransfer() {
        return selectedTransfer;
    }

    public void setSelectedTransfer(String selectedTransfer) {
        this.selectedTransfer = selectedTransfer;

        // Both null and "" count as no selection. In that case the selection text is blanked so
        // stale text cannot reappear.
        if (this.selectedTransfer != null && !this.selectedTransfer.isEmpty()) {
            setSelectionText(this.selectedTransfer);
            setLabelVisibility(View.GONE);
            setSelectionVisibility(View.VISIBLE);
        } else {
            setSelectionText("");
            setLabelVisibility(View.VISIBLE);
            setSelectionVisibility(View.GONE);
        }
    }

    @Override
    protected int labelResId() {
        return R.id.xfer_control_transfer_label;
    }

    @Override
    protected int selectionResId() {
        return R.id.xfer_control__transfer_text_label;
    }
}
