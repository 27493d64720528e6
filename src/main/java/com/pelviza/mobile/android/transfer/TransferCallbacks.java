/*
 * Activity callbacks that the transfer views call on clicks, plus a query for whether barcode
 * scanning is available.
 */
package com.pelviza.mobile.android.transfer;

public interface TransferCallbacks {
    public void onTransferClicked();
    public void onBuildTransfer();

    public boolean isBarcodeEnabled();
    public void onBarcodeScan();

    public void onTransferCleared();
}
