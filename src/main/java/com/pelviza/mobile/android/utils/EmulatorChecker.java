/*
 * Contract for reporting whether the app runs on an emulator.
 */
package com.pelviza.mobile.android.utils;

public interface EmulatorChecker {
	
	boolean isEmulator();

}
