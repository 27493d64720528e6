/*
 * Callback reporting completion and, separately, each status change as an integer response code.
 */
package com.pelviza.mobile.android;

public interface StatusCallback {
	void onComplete();
	void onStatusChanged(int responseCode);
}
