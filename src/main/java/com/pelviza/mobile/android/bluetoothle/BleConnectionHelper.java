/*
 * Wraps a BleProvider and fixes the scan settings used for range checks; the other calls pass
 * straight through to the provider.
 */
package com.pelviza.mobile.android.bluetoothle;

public class BleConnectionHelper {
    private static final String TAG = "c";
    private static final int TIMEOUT_MS = 3000;

    private static final int RSSI_THRESHOLD = -60;
    private static final int MAX_RETRIES = 3;
    private BleProvider provider = null;

    public BleConnectionHelper(BleProvider provider) {
        if (provider == null) throw new RuntimeException("IBleProvider can not be null");
        this.provider = provider;
    }


    public boolean isConnected() {
        return provider.isConnected();
    }

    public boolean isInRange() {
        // Scans with a 3000 ms timeout, a -60 RSSI threshold and up to 3 retries.
        return provider.scanInRange(TIMEOUT_MS, RSSI_THRESHOLD, MAX_RETRIES);
    }

    public void disconnect() {
        provider.disconnect();
    }


}
