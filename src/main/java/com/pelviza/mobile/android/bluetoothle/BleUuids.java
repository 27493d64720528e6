/*
 * Fixed identifiers for a Bluetooth LE service and its write and notify characteristics, plus the
 * service UUID parsed once into a ParcelUuid.
 */
package com.pelviza.mobile.android.bluetoothle;

import android.os.ParcelUuid;

public class BleUuids {
    public static final int SERVICE_VERSION = 1;

    public static final String SERVICE_UUID = "E374FC01-2F4E-4217-A8B0-6F3FFAD37D50";
    public static final String WRITE_UUID = "E374FC03-2F4E-4217-A8B0-6F3FFAD37D50";
    public static final String NOTIFY_UUID = "E374FC02-2F4E-4217-A8B0-6F3FFAD37D50";


    public static final ParcelUuid SERVICE_PARCEL_UUID = ParcelUuid.fromString(BleUuids.SERVICE_UUID);

}
