/*
 * Contract for one check that reports whether the app runs on an emulator.
 */
package com.pelviza.mobile.android.utils;

public interface IEmulatorDetector {
    boolean isEmulator();
}
