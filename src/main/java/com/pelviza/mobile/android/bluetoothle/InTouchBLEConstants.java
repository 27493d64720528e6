/*
 * Shared Bluetooth LE constants: a request code and the UUID strings for the dongle's service and
 * its read and write characteristics.
 */
package com.pelviza.mobile.android.bluetoothle;

import android.os.ParcelUuid;

public class InTouchBLEConstants
{
    public static final int REQUEST_BLUETOOTH = 1;
    public static final String DONGLE_SERVICE_STRING = "E374FC01-2F4E-4217-A8B0-6F3FFAD37D50";
    public static final String DONGLE_WRITE_CHARACTERISTIC_STRING = "E374FC03-2F4E-4217-A8B0-6F3FFAD37D50";
    public static final String DONGLE_READ_CHARACTERISTIC_STRING = "E374FC02-2F4E-4217-A8B0-6F3FFAD37D50";
    /**
     * The service UUID is built once, when the class loads.
     */
    public static final ParcelUuid DONGLE_SERVICE_PARCELUUID = ParcelUuid.fromString(DONGLE_SERVICE_STRING);
}
