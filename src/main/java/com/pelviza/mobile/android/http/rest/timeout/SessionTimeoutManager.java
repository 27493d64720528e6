/*
 * Observes app-wide session events and maps each one onto the lifecycle of a single timeout
 * handler. The handler is created on start and then paused, resumed, extended and stopped as
 * events arrive. Most calls reach the handler only while the enabled flag is set. That flag is
 * mirrored into preferences so a later launch can decide whether to recreate the handler. Starting
 * always builds a fresh handler from the factory and replaces the previous one.
 */
package com.pelviza.mobile.android.http.rest.timeout;

import android.content.Context;

import com.google.inject.Singleton;
import com.pelviza.mobile.android.KronosMobile;
import com.pelviza.mobile.android.SessionData;
import com.pelviza.mobile.android.preferences.AppPreferences;

import java.util.Observable;

/**
 * Handle all session timeout routines here, delegating to a timeout handler
 * chosen from the current logon settings.
 */
@Singleton
public class SessionTimeoutManager implements SessionTimeoutController {

	private TimeoutHandler handler = null;
	/**
	 * Guards every handler call except startTimer. disableTimer clears it without stopping the
	 * handler, which is why the event cases call stopTimer first.
	 */
	private boolean enabled = false;

	/**
	 * Re-Position timeout window to current time. Continue to update the
	 * status.
	 */
	private void extendSession() {
		if (isEnabled()) {
			handler.extendSession();
		}
	}

	/**
	 * Factory-Lite to create the appropriate timeout handler.
	 */
	private synchronized TimeoutHandler createHandler(Context context) {
		handler = TimeoutHandlerFactory.create(context);
		this.setEnabled(true); // explicitly enable the timer.
		return handler;
	}

	private void handleEvent(SessionData data) {

		switch (data.getEvent()) {
		case PROCEED_TO_HOME:
			// Reaching home starts a handler only if none is active, so an existing session timer
			// is kept.
			if (!isEnabled()) {
				startTimer(KronosMobile.getInstance());
			}
			break;
		case SHOW_LOGON_SCREEN:
		case OFFLINE_LOGIN:
		case DEMO_LOGIN:
		case PRE_LOGON:
		case UNAUTHORIZED_RESPONSE:
		// The handler is stopped before the flag is cleared, because stopTimer does nothing once
		// disabled.
		case LOGOFF:
			stopTimer();
			disableTimer();
			break;
		case ONLINE_LOGIN:
			// An online login replaces any previous handler with a fresh one built from the
			// current logon settings.
			stopTimer();
			disableTimer();
			startTimer(KronosMobile.getInstance());
			break;
		case APP_SCREEN_PAUSED:
			pauseTimer(KronosMobile.getInstance());
			break;
		case PHONE_UNLOCK:
			this.handlePhoneUnlock();
			break;
		case EXTEND_USER_SESSION:
			extendSession();
			break;
		case APP_SCREEN_RESUMED:
			resumeTimer(KronosMobile.getInstance());
			break;
		case APP_LAUNCH:
			this.startOnLaunch();
			break;
		default:
			break;
		}
	}

	/**
	 * Ensure that an idle session handler is created on startup.
	 */
	private void startOnLaunch() {
		// The persisted flag is read because, on a fresh launch, this singleton's own flag starts
		// false and handler is null.
		boolean enabled = AppPreferences
				.isTimeoutMgrEnabled(KronosMobile.getInstance());

		// if we're enabled but don't have a handler
		if (enabled && handler == null) {
			this.startTimer(KronosMobile.getInstance());
			long lastPing = AppPreferences.getLastPingTime(KronosMobile.getInstance());
			// The stored ping time is handed to the new handler. The keep-alive handler ignores
			// it.
			handler.restoreLastPing(lastPing);
		}

	}

	/**
	 * A phone unlock implies the screen is active.
	 */
	private void handlePhoneUnlock() {
		if (isEnabled()) {
			handler.handlePhoneUnlock();
		}
	}

	@Override
	public void stopTimer() {
		if (isEnabled()) {
			handler.stopTimer();
		}

	}

	@Override
	public void disableTimer() {
		this.setEnabled(false);

	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
		AppPreferences.setTimeoutMgrEnabled(KronosMobile.getInstance(),
				this.enabled);
	}

	@Override
	public boolean isEnabled() {
		return enabled;
	}

	@Override
	public void resumeTimer(Context context) {
		if (isEnabled()) {
			handler.resumeTimer();
		}

	}

	@Override
	public long getLastPingMillis() {
		if (isEnabled()) {
			return handler.getLastPingMillis();
		} else {
			// Returns zero when disabled, the same value a keep-alive handler reports before its
			// first ping.
			return 0;
		}
	}

	@Override
	public void pauseTimer(Context context) {
		if (isEnabled()) {
			handler.pauseTimer();
		}
	}

	@Override
	public void startTimer(Context context) {
		// No enabled check here. createHandler replaces the field and sets the flag before the new
		// handler starts.
		handler = this.createHandler(context);
		handler.startTimer();
	}

	@Override
	public void restartTimer(Context context) {
		if (this.isEnabled()) {
			handler.restartTimer();
		}
	}

	@Override
	public void update(Observable observable, Object state) {
		// Notifications with any other payload are ignored.
		if (state instanceof SessionData) {
			this.handleEvent((SessionData) state);
		}
	}
}
