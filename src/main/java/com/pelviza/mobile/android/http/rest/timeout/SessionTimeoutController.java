package com.pelviza.mobile.android.http.rest.timeout;

import android.content.Context;

import java.util.Observer;

/**
 * Allows starting and stopping of server requests to keep the session alive.
 */
public interface SessionTimeoutController extends Observer{

	/**
	 * Use with caution - only call this when the user has been logged off.
	 */
	void stopTimer();

	/**
	 * Use with caution - only call this during overall stop methods like onStop()
	 */
	void disableTimer();

	/**
	 * @return True if the extension timer is active.
	 */
	boolean isEnabled();

	/**
	 * Resume the session extension timeout if it was previously paused.
	 * Should never be called without a call to pauseTimer() preceding it.
	 */
	void resumeTimer(Context context);

	/**
	 * Get timestamp of last ping to session.
	 */
	long getLastPingMillis();

	/**
	 * Pause the session extension timer until resumeTimer() is called.
	 */
	void pauseTimer(Context context);

	/**
	 * Create a new timeout handler and start it.
	 */
	void startTimer(Context context);

	/**
	 * Restart the timer of the current handler, if enabled.
	 */
	void restartTimer(Context context);
}
