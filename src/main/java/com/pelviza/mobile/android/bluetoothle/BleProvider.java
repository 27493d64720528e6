/*
 * Abstracts the Bluetooth LE link so helpers can check, drop or scan it.
 */
package com.pelviza.mobile.android.bluetoothle;

public interface BleProvider {
     boolean isConnected();

     void disconnect();

    boolean scanInRange(int timeout_ms, int rssi, int maxRetry);
}
