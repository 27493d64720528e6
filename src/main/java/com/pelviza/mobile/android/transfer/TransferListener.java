/*
 * Receives the selected transfer, which can be null for rows without a transfer string.
 */
package com.pelviza.mobile.android.transfer;

import com.pelviza.mobile.android.bean.adapter.PunchTransferItem;

public interface TransferListener {
    public void onTransferSelected(PunchTransferItem transfer);
}
