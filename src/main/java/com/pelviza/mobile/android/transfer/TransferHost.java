/*
 * Callbacks a host screen supplies for entering transfers: scanning, new transfers, invalid
 * barcodes and reopening the recent list.
 */
package com.pelviza.mobile.android.transfer;

public interface TransferHost {
    boolean isScannerAvailable();

    void launchBarCodeActivity();

    void launchNewTransferActivity();

    void showInvalidBarcodeDialog();

    void showLatestUsedTransferDialog();
}
