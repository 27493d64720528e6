/*
 * Single-method callback that hands a SessionData to its implementer.
 */
package com.pelviza.mobile.android;

public interface ResultHandler {
	void onResult(SessionData session);
}
