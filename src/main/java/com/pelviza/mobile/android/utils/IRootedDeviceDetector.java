/*
 * Contract for one check that reports whether the device is rooted.
 */
package com.pelviza.mobile.android.utils;

public interface IRootedDeviceDetector {
    boolean isDeviceRooted();
}
