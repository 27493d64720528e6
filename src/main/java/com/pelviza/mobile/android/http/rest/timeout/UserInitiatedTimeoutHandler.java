/*
 * Tracks when the server session will expire and arranges to warn the user shortly before it does.
 * It posts pingTask on the inherited handler so that it fires timeoutWarningPeriod seconds before
 * the logon timeout, counted from the static lastPingMillis. When the task fires, onPingTimer
 * reads an absolute expiry from a session cookie and rebases lastPingMillis on it. It then posts
 * an unauthorized event, shows the session-extend dialog on the top activity, or schedules the
 * next check. restartTimer, restoreLastPing, handlePhoneUnlock and onPingTimer cancel any pending
 * ping before posting another, so they don't stack tasks, and REST error responses are turned into
 * session events through getResultHandlers.
 */
package com.pelviza.mobile.android.http.rest.timeout;

import android.content.Context;
import android.text.TextUtils;

import com.pelviza.mobile.android.KronosMobile;
import com.pelviza.mobile.android.SessionData;
import com.pelviza.mobile.android.bean.LogonResponse;
import com.pelviza.mobile.android.common.webview.WebViewCookies;
import com.pelviza.mobile.android.http.rest.RESTResponse;
import com.pelviza.mobile.android.http.rest.RestListenerAdapter;
import com.pelviza.mobile.android.http.rest.RestResultHandler;
import com.pelviza.mobile.android.http.rest.activity.KMActivity;
import com.pelviza.mobile.android.logging.AppLog;
import com.pelviza.mobile.android.preferences.AppPreferences;
import com.pelviza.mobile.android.preferences.LogonStore;
import com.pelviza.mobile.android.preferences.SharedLogonInfoStore;

import java.util.Arrays;
import java.util.List;

import org.restlet.data.Status;

public class UserInitiatedTimeoutHandler extends KeepAliveTimeoutHandler {

	/**
	 * Package-private, so handlers are created only from code in this package.
	 */
	UserInitiatedTimeoutHandler(final Context context) {
		super(context);
	}

	/**
	 * Reads the cookie string saved with the stored logon for the current server URL;
	 * getCookieTimeout searches it first.
	 */
	private String getSessionCookies() {
		final LogonStore store = new SharedLogonInfoStore();
		final String serverURL = AppPreferences.getServerUrl(KronosMobile.getInstance());
		return store.loadLogon(KronosMobile.getInstance(), serverURL).getCookies();
	}

	/**
	 * Wraps the event in a SessionData and hands it to the application instance; this is how the
	 * REST error handler reports outcomes.
	 */
	private void postSessionEvent(final SessionData.SessionEvent event) {
		final SessionData session = new SessionData(event);
		KronosMobile.getInstance().notifyEvent(session);
	}

	@Override
	public void stopTimer() {
		cancelPing();
	}

	@Override
	public synchronized void resumeTimer() {
		super.resumeTimer();
		if (KronosMobile.isLowMemory()) {
			KronosMobile.setLowMemory(false);
			handlePhoneUnlock();
		}
	}

	@Override
	public void handlePhoneUnlock() {
		// Posts pingTask immediately only when now lies inside the warning window; otherwise the
		// ping already scheduled is left untouched.
		if (isWarningDue()) {
			cancelPing();
			handler.post(pingTask);
		}
	}

	@Override
	public synchronized void startTimer() {
		super.startTimer();
		restartTimer();
	}

	@Override
	public void restartTimer() {
		// Cancel first so a restart never leaves two pingTasks queued; resetting lastPingMillis
		// puts the next warning a full timeout-minus-warning interval away.
		cancelPing();
		lastPingMillis = System.currentTimeMillis();
		schedulePing();
	}

	@Override
	public void restoreLastPing(final long timeLastPing) {
		cancelPing();
		// lastPingMillis is static on KeepAliveTimeoutHandler, so the restored time is shared by
		// every handler. Example with timeout 180 and warning 60: a ping 130 s ago is due and
		// posts now, 50 s ago schedules in 70 s, and 200 s ago does neither.
		KeepAliveTimeoutHandler.lastPingMillis = timeLastPing;
		if (isWarningDue()) {
			handler.post(pingTask);
		} else {
			scheduleWarning();
		}
	}

	/**
	 * A single adapter that accepts only error statuses; in onSuccess a 401 Unauthorized becomes
	 * UNAUTHORIZED_RESPONSE and every other accepted status becomes SERVER_UNAVAILABLE.
	 */
	@Override
	public List<? extends RestResultHandler> getResultHandlers() {
		return Arrays.asList(new RestListenerAdapter() {

			@Override
			public boolean accepts(final Status status) {
				return status.isError();
			}

			// No background work is done; events are posted only from onSuccess.
			@Override
			public void onResponseInBackground(final Context context, final Class<? extends Context> type, final RESTResponse response) {
			}

			@Override
			public void onSuccess(final Context context, final Class<? extends Context> type, final RESTResponse response) {
				if (response.status.equals(Status.CLIENT_ERROR_UNAUTHORIZED)) {
					postSessionEvent(SessionData.SessionEvent.UNAUTHORIZED_RESPONSE);
				} else {
					postSessionEvent(SessionData.SessionEvent.SERVER_UNAVAILABLE);
				}
			}
		});
	}

	/**
	 * Sets pingIntervalMs to the gap between the session start and the start of the warning
	 * window, then posts pingTask after that delay.
	 */
	@Override
	protected void schedulePing() {
		int timeout;
		int warningPeriod;
		final LogonResponse settings = AppPreferences.getLogonSettings(this.appContext);
		if (settings != null) {
			timeout = settings.timeout;
			warningPeriod = settings.timeoutWarningPeriod;
		} else {
			// No stored logon settings; fall back to default values
			timeout = 180;
			warningPeriod = 60;
		}
		// Example with the defaults: (180 - 60) * 1000 = 120000 ms.
		pingIntervalMs = (timeout - warningPeriod) * 1000;
		AppLog.info("TimekeepingApp", "UserInitiated Timeout Handler :TimeoutHandler::Setting ping interval to " + pingIntervalMs + " ms.");
		handler.postDelayed(pingTask, pingIntervalMs);
	}

	@Override
	protected void onPingTimer() {
		final long cookieSessionTOValue = getCookieTimeout();
		// A value of 0 or -1 (a missing or non-numeric cookie) ends here, with no ping
		// rescheduled.
		if (cookieSessionTOValue > 0) {
			// The cookie value is compared with the current time in whole seconds, so it is used
			// as an absolute expiry in epoch seconds.
			final long currentTime = System.currentTimeMillis() / 1000;
			final long timeRemaining = cookieSessionTOValue - currentTime;
			if (timeRemaining <= 0) {
				KronosMobile.postUnauthorized();
			} else {
				final LogonResponse settings = AppPreferences.getLogonSettings(appContext);
				// Without stored settings nothing further happens and no ping is rescheduled.
				if (settings != null) {
					// Rebases the session start to exactly timeout seconds before the cookie
					// expiry, so the following checks measure from the server's expiry. Example:
					// expiry 10000 and timeout 180 give 9820000 ms.
					lastPingMillis = (cookieSessionTOValue - settings.timeout) * 1000;
					cancelPing();
					if (isWarningDue()) {
						// This canPing also needs a top activity because the dialog is shown on
						// it; without one the warning is only logged and nothing is rescheduled.
						if (canPing()) {
							KMActivity.getTopActivity().showSessionExtendDialog();
						} else {
							AppLog.verbose("TimekeepingApp", "UserInitiatedTimeoutHandler : Can't show session dialog , isON() is false ");
						}
					} else {
						scheduleWarning();
					}
				}
			}
		}
	}

	@Override
	protected boolean canPing() {
		return super.canPing() && KMActivity.getTopActivity() != null;
	}

	@Override
	protected void logState(final String msg) {
		AppLog.info("TimekeepingApp", "UserInitiatedTimeoutHandler::" + (KronosMobile.isDevBuild() ? (msg + (canPing() ? " ==> ON" : " ==> OFF")) : msg));
	}

	/**
	 * True only with stored settings, a base canPing of true, and seconds since the last ping in
	 * [timeout - warningPeriod, timeout). No defaults apply, so missing settings give false.
	 * Example with 180 and 60: 119 s is false, 120 to 179 s are true, and 180 s or more is false.
	 */
	boolean isWarningDue() {
		boolean showWarning = false;
		int timeout;
		int warningPeriod;
		final LogonResponse settings = AppPreferences.getLogonSettings(appContext);
		if (settings != null) {
			timeout = settings.timeout;
			warningPeriod = settings.timeoutWarningPeriod;
			final int warningTimeLeft = timeout - warningPeriod;
			if (super.canPing()) // Base class's ping ON is called.
			{
				final long timeSinceLastPing = KeepAliveTimeoutHandler.secondsSinceLastPing();
				if (timeSinceLastPing >= warningTimeLeft && timeout - timeSinceLastPing > 0) {
					showWarning = true;
				}
			}
		}
		return showWarning;
	}

	/**
	 * Looks in the stored logon cookies first, then asks WebViewCookies by server URL. It returns
	 * the value only if it is non-empty and all digits, so a negative or signed value also gives
	 * -1.
	 */
	long getCookieTimeout() {
		final String cookies = getSessionCookies();
		final String serverURL = AppPreferences.getServerUrl(KronosMobile.getInstance());
		String cookieSessionTOValue = null;
		if (WebViewCookies.hasCookie(cookies, "WFC_MOBILE_SESSION_TO")) {
			cookieSessionTOValue = WebViewCookies.getCookieValue(cookies, "WFC_MOBILE_SESSION_TO");
		} else if (WebViewCookies.hasCookie(serverURL, "WFC_MOBILE_SESSION_TO")) {
			cookieSessionTOValue = WebViewCookies.getCookieValue(serverURL, "WFC_MOBILE_SESSION_TO");
		} else {
			AppLog.verbose("TimekeepingApp", "UserInitiatedTimeoutHandler : Cookie for cookie session timeout value not obtained");
		}
		final boolean cookieValueTOObtained = !TextUtils.isEmpty(cookieSessionTOValue) && TextUtils.isDigitsOnly(cookieSessionTOValue);
		return cookieValueTOObtained ? Long.parseLong(cookieSessionTOValue) : -1;
	}

	/**
	 * Posts pingTask for when the warning window opens, falling back to 180/60 without settings,
	 * and returns whether the post succeeded. It does not cancel an existing ping, so callers
	 * cancel first. Example: 50 s since the last ping gives a 70000 ms delay.
	 */
	boolean scheduleWarning() {
		boolean scheduled = false;
		if (super.canPing()) {
			int timeout = 180;
			int warningPeriod = 60;
			final LogonResponse settings = AppPreferences.getLogonSettings(appContext);
			if (settings != null) {
				timeout = settings.timeout;
				warningPeriod = settings.timeoutWarningPeriod;
			}
			final long secondsUntilWarning = timeout - warningPeriod - secondsSinceLastPing();
			if (secondsUntilWarning > 0) {
				scheduled = handler.postDelayed(pingTask, secondsUntilWarning * 1000);
			}
		}
		return scheduled;
	}

}
