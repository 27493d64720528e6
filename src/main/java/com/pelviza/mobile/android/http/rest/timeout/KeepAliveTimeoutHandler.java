/*
 * Keeps the server session alive by sending a keep-alive logon GET from a Runnable posted to a
 * main-thread Handler. Each firing calls extendSession, which pings if canPing allows, clears
 * pending posts and reposts the task, so the loop reschedules itself. The constructor schedules
 * the first firing. A ping is actually sent only after startTimer sets running, and only while not
 * paused, not in demo or offline mode, and with the screen interactive. The ping interval and last
 * ping time are static and shared by all instances.
 */
package com.pelviza.mobile.android.http.rest.timeout;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;

import com.pelviza.mobile.android.KronosMobile;
import com.pelviza.mobile.android.bean.LogonResponse;
import com.pelviza.mobile.android.http.rest.RestRequestFactory;
import com.pelviza.mobile.android.http.rest.RestResultHandler;
import com.pelviza.mobile.android.logging.AppLog;
import com.pelviza.mobile.android.preferences.AppPreferences;

import java.util.List;

import org.restlet.data.Method;

public class KeepAliveTimeoutHandler implements TimeoutHandler {

    /**
     * Overwritten by every schedulePing call from the stored session timeout.
     */
    protected static int pingIntervalMs = 2 * 60 * 1000;
    /**
     * Zero means no ping has been sent in this process. isSessionTimedOut treats that as timed
     * out.
     */
    protected static long lastPingMillis = 0;

    protected final Context appContext;

    protected final Handler handler;
    protected final Runnable pingTask = new Runnable() {

        @Override
        public void run() {
            // Under Robolectric the task returns at once, so tests neither ping nor reschedule.
            if (KronosMobile.isRobolectric()) {
                return;
            }
            onPingTimer();
        }

    };

    private boolean running;
    private boolean paused;

    /**
     * Package-private, so TimeoutHandlerFactory creates the instances. Only the application
     * context is kept, and the main looper makes the ping task run on the UI thread.
     */
    KeepAliveTimeoutHandler(Context context) {
        appContext = context.getApplicationContext();
        handler = new Handler(Looper.getMainLooper());
        running = false;
        paused = false;
        // The first firing is queued here, but no request is sent until startTimer sets running.
        schedulePing();
    }

    /**
     * Integer division truncates: 1999 ms since the last ping gives 1 second.
     */
    protected static long secondsSinceLastPing() {
        return (System.currentTimeMillis() - lastPingMillis) / 1000;
    }

    /**
     * Returns a reasonable approximation of whether we were fully logged off or not from last session
     */
    public static boolean isSessionTimedOut(Context context) {

        LogonResponse settings = AppPreferences.getLogonSettings(context);
        boolean result = true;
        // Example: with a 1800 second timeout, 1795 seconds or more since the last ping counts as
        // timed out. Missing settings or no ping yet also count as timed out.
        if (settings != null && lastPingMillis > 0L) {
            int timeout = settings.timeout;
            result = secondsSinceLastPing() >= timeout - 5;
        }
        return result;

    }
    
    @Override
   	public List<? extends RestResultHandler> getResultHandlers(){
   		// Returns null, which pingServer passes as the ping request's result handlers.
   		return null;
   	}
    
    @Override
	public synchronized void stopTimer() {
        running = false;
        // Clearing running makes canPing false, and cancelling removes the posted task, so the
        // self-rescheduling loop ends.
        this.cancelPing();
        logState("Stoping session timeout timer.");

    }

    @Override
    public synchronized void resumeTimer() {
        // Only the flag is cleared. The task that is already posted keeps its schedule and pings
        // again at its next firing.
        paused = false;
        logState("Resuming session timeout timer.");
    }

    /**
     * Sets the running flag and replaces any pending ping task with a freshly scheduled one.
     */
    @Override
    public synchronized void startTimer() {
        running = true;
        // Cancelling first leaves a single posted task, so repeated starts do not stack timers.
        cancelPing();
        schedulePing();
        logState("Starting session timeout timer.");
    }

    @Override
    public synchronized void pauseTimer() {
        // The task stays posted while paused. Each firing still reschedules, but pingServer skips
        // sending.
        paused = true;
        logState("Pausing session timeout timer.");
    }

    @Override
    public void handlePhoneUnlock() {
        // Nothing to do for keep alive handlers
    }

    @Override
    public void extendSession() {
        // The ping is attempted before rescheduling, so every call resets the countdown to a full
        // interval whether or not a ping went out.
        pingServer();
        cancelPing();
        schedulePing();
    }

    @Override
    public void restartTimer() {
        // Only logs. Scheduling is left unchanged.
        logState("Restarting session timeout timer.");
    }

    @Override
    public void restoreLastPing(long lastPing) {
        // Nothing to do for keep alive handlers
    }

    @Override
    public long getLastPingMillis() {
        return lastPingMillis;
    }

    /** Schedule a session ping for some point in the future. */
    protected void schedulePing() {
        LogonResponse settings = AppPreferences.getLogonSettings(appContext);
        // Example: a 1800 second timeout gives 1800 * 1000 * 2 / 3 = 1,200,000 ms, a ping every 20
        // minutes. With no stored settings, 180 seconds gives 120,000 ms.
        final int timeout = settings != null ? settings.timeout : 3 * 60;
        pingIntervalMs = timeout * 1000 * 2 / 3;
        AppLog.info("UKGMobile",
                "TimeoutHandler::Setting ping interval to " + pingIntervalMs + " ms.");
        handler.postDelayed(pingTask, pingIntervalMs);
    }

    /** Cancel any currently posted ping requests. */
    protected void cancelPing() {
        handler.removeCallbacks(pingTask);
        // Passing null removes every callback and message on this Handler, not just the ping task.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Callback for session idle timer firing.
     */
    protected void onPingTimer() {
        this.extendSession();
    }

    /**
     * @return true if we are in a state that allows for server pings.
     */
    protected boolean canPing() {
        final boolean demoMode = AppPreferences.isDemoMode(appContext);
        final boolean offlineMode = AppPreferences.isOfflineEnabled(appContext);
        final PowerManager pwrMgr = (PowerManager) appContext.getSystemService(Context.POWER_SERVICE);
        // isInteractive is false while the screen is off, so no pings are sent while the device
        // sleeps.
        final boolean interactive = pwrMgr.isInteractive();
        return !demoMode && !offlineMode && interactive && !paused && running;
    }

    protected void logState(String message) {
        if (KronosMobile.isDevBuild()) {
            // Dev builds also log whether pinging is allowed right now, which calls canPing and so
            // reads preferences and the power service.
            AppLog.info("UKGMobile", "KeepAliveTimeoutHandler::" + message + (canPing() ? " ==> ON" : " ==> OFF"));
        } else {

            AppLog.info("UKGMobile", "KeepAliveTimeoutHandler::" + message);
        }
    }

    /** Wrap up body of ping timer callback. */
    protected synchronized void pingServer() {

        if (this.canPing()) {
            this.logState("Pinging server to keep session alive.");
            RestRequestFactory.executeXmlFlagged(appContext, Method.GET, "/bridge/rest/logon?keepAliveRequest=true",
                    null, null, null, this.getResultHandlers(), null, true);
            // The time is recorded when the request is issued, not when it completes, and only for
            // pings actually sent.
            lastPingMillis = System.currentTimeMillis();
        } else {
            this.logState("Skipping server ping.");
        }

    }

}
