/*
 * Callbacks through which the BLE provider reports why a scan or connection stopped, a finished
 * device exchange, or a scanner error code.
 */
package com.pelviza.mobile.android.bluetoothle;

public interface InTouchBleProviderListener {

    public static enum StopReason {
        NONE,
        SCAN_TIME_OUT,
        SCAN_TIMEOUT_OUT_OF_RANGE,
        SCAN_STOP_REQUESTED,
        SCAN_FAILED,
        SCAN_MULTIPLE_DEVICES,
        FOUND_DEVICE,
        CANNOT_DECRYPT,
        BAD_CONNECTION,
        UNKNOWN_ERROR
    }

    void onStopped(StopReason reason);

    /**
     * Called in place of onStopped when a connection is closed with reason NONE, which follows a
     * successful characteristic write.
     */
    void onDeviceReady();

    void onScanFailed(int errorCode);

}
