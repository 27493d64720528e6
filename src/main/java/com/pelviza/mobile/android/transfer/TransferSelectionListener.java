package com.pelviza.mobile.android.transfer;

import com.pelviza.mobile.android.bean.adapter.TransferRecord;

/**
 * Implemented by the activity that opens a TransferSelectionDialog to handle the selected transfer
 */
public interface TransferSelectionListener {
    /**
     * Receives null when the chosen row has no transfer string.
     */
    public void onTransferSelected(TransferRecord transfer);
}
