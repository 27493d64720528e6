/*
 * Abstracts Bluetooth LE scanning and adapter state behind three calls.
 */
package com.pelviza.mobile.android.bluetoothle;

public interface IBleProvider {
    boolean startScan(int timeout, int rssiMinimum, int inRangeRssiCount);
    void stopScan();
    boolean isBluetoothEnabled();
}
