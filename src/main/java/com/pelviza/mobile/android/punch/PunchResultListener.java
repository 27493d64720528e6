package com.pelviza.mobile.android.punch;

import android.content.Context;

import java.util.Observer;

/***************************************
 * PunchResultListener is an interface to alert
 * the caller of punch results.
 **/

public interface PunchResultListener extends Observer {

	/**
	 * Called when a punch result is ready.
	 * @param result - The punch result code.
	 * @param context - From Context interface.
	 */
	public boolean handlePunchResult(int result, Context context);
	
}
