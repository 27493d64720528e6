/*
 * Guesses from Build properties whether the app runs on an emulator, and caches the answer for the
 * life of the singleton.
 */
package com.pelviza.mobile.android.utils;

import android.os.Build;

import com.google.inject.Singleton;

@Singleton
public class EmulatorDetector implements EmulatorChecker {
	
	/**
	 * Null means not yet computed; after the first call it holds the result.
	 */
	private Boolean cachedResult = null;
	
	private boolean detectEmulator() {
		// Any one matching marker is enough; the two grouped checks need both of their parts to
		// match.
		return  Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.startsWith("unknown")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for x86")
                || Build.MANUFACTURER.contains("Genymotion")
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
                || "google_sdk".equals(Build.PRODUCT)
                || (Build.MODEL.contains("sdk_gphone") && Build.DEVICE.startsWith("generic"));
	}

	@Override
	public boolean isEmulator() {
		if (cachedResult == null) {
			cachedResult = detectEmulator();
		}
		return cachedResult;
	}
	
}
