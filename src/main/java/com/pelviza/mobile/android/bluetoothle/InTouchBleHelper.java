/*
 * Wraps an IBleProvider and fixes the scan settings. Every scan passes a timeout of 3000, a
 * minimum RSSI of -60 and an in-range count of 3 to startScan, in that order.
 */
package com.pelviza.mobile.android.bluetoothle;

public class InTouchBleHelper {

    private final static String TAG = InTouchBleHelper.class.getSimpleName();

    private static final int BLE_SCAN_TIMEOUT = 3000;
    private static final int IN_RANGE_RSSI_COUNT = 3;
    private static final int MIN_RSSI_FOR_CONNECTION = -60;

    private IBleProvider bleProvider = null;

    /**
     * A null provider is rejected here, so the other methods call it without checking.
     */
    public InTouchBleHelper(IBleProvider bleProvider){
        if (bleProvider == null){
            throw new RuntimeException("IBleProvider can not be null");
        }
        this.bleProvider = bleProvider;
    }

    public boolean isBLEEnabled() {
        return bleProvider.isBluetoothEnabled();
    }

    /**
     * Returns the provider's result unchanged.
     */
    public boolean startBLEScan(){
        return bleProvider.startScan(BLE_SCAN_TIMEOUT, MIN_RSSI_FOR_CONNECTION, IN_RANGE_RSSI_COUNT);
    }

    public void stopBLEScan(){
        bleProvider.stopScan();
    }
}
