/*
 * Drives one session timeout handler from app messages received as an Observer. Online login and
 * home navigation start a handler, logout-type messages stop it and clear the enabled flag, and
 * pause, resume, unlock and extend messages are forwarded to it. The enabled flag is mirrored into
 * preferences, so on APP_LAUNCH after a process restart the timer is recreated and its last server
 * ping time restored. Each forwarding call checks the flag first, because the handler field stays
 * null until the first start.
 */
package com.pelviza.mobile.android.http.rest.timeout;

import android.content.Context;

import com.google.inject.Singleton;
import com.pelviza.mobile.android.KMMessage;
import com.pelviza.mobile.android.KronosMobile;
import com.pelviza.mobile.android.preferences.KronosMobilePreferences;

import java.util.Observable;

@Singleton
public class TimeoutMgr implements ITimeoutMgr {

    private TimeoutHandler iTimeoutHandler = null;
    private boolean enabled = false;

    /**
     * Replaces any existing handler with a new one from the factory on each call and marks the
     * manager enabled, so every startTimer begins from a fresh handler.
     */
    private synchronized TimeoutHandler get(Context context) {
        iTimeoutHandler = TimeoutHandlerFactory.create(context);
        setEnabled(true);
        return iTimeoutHandler;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Persists the flag so restoreTimerWhenAppLaunched can tell after a restart whether a timer
     * was running.
     */
    public void setEnabled(boolean timeOutHandlerEnabled) {
        enabled = timeOutHandlerEnabled;
        KronosMobilePreferences.setTimeoutMgrEnabled(KronosMobile.getInstance(), enabled);
    }

    @Override
    public void startTimer(Context context) {
        get(context).startTimer();
    }

    @Override
    public void stopTimer() {
        if (isEnabled()) {
            iTimeoutHandler.stopTimer();
        }
    }

    @Override
    public void resumeTimer(Context context) {
        if (isEnabled()) {
            iTimeoutHandler.resumeTimer();
        }
    }

    @Override
    public void pauseTimer(Context context) {
        if (isEnabled()) {
            iTimeoutHandler.pauseTimer();
        }
    }

    @Override
    public void restartTimer(Context context) {
        if (isEnabled()) {
            iTimeoutHandler.restartTimer();
        }
    }

    @Override
    public void clearTimers() {
        // Only drops the enabled flag; the handler object stays, so callers stop it first, as
        // handleAppMessage does.
        setEnabled(false);
    }

    private void extendUserSession() {
        if (isEnabled()) {
            iTimeoutHandler.extendSession();
        }
    }

    private void showDialogIfWarningTimePassed() {
        if (isEnabled()) {
            iTimeoutHandler.handlePhoneUnlock();
        }
    }

    @Override
    public long getTimerLastServerPingTime() {
        // Zero stands for no ping time while disabled.
        return isEnabled() ? iTimeoutHandler.getLastPingMillis() : 0;
    }

    private void restoreTimerWhenAppLaunched() {
        // Runs only when preferences say a timer was enabled but no handler exists in memory;
        // startTimer must come first because it creates the handler that restoreLastPing needs.
        if (KronosMobilePreferences.isTimeoutMgrEnabled(KronosMobile.getInstance()) && iTimeoutHandler == null) {
            startTimer(KronosMobile.getInstance());
            long lastServerPingTimeMs = KronosMobilePreferences.getTimeoutHandlerLastPingTime(KronosMobile.getInstance());
            iTimeoutHandler.restoreLastPing(lastServerPingTimeMs);
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        if (data instanceof KMMessage) {
            handleAppMessage((KMMessage) data);
        }
    }

    private void handleAppMessage(KMMessage message) {
        switch (message.getType()) {
            case PROCEED_TO_HOME:
                // A running timer is left alone, so repeated home navigation does not reset it.
                if (!isEnabled()) {
                    startTimer(KronosMobile.getInstance());
                }
                break;
            case ONLINE_LOGIN:
                // Stops and clears the old timer before starting a new handler for the fresh
                // login.
                stopTimer();
                clearTimers();
                startTimer(KronosMobile.getInstance());
                break;
            case LOGOFF:
            case UNAUTHORIZED_RESPONSE:
            case PRE_LOGON:
            case SHOW_LOGON_SCREEN:
            case DEMO_LOGIN:
            case OFFLINE_LOGIN:
                stopTimer();
                clearTimers();
                break;
            case APP_SCREEN_PAUSED:
                pauseTimer(KronosMobile.getInstance());
                break;
            case APP_SCREEN_RESUMED:
                resumeTimer(KronosMobile.getInstance());
                break;

            case APP_LAUNCH:
                restoreTimerWhenAppLaunched();
                break;
            case EXTEND_USER_SESSION:
                extendUserSession();
                break;
            case PHONE_UNLOCK:
                showDialogIfWarningTimePassed();
                break;
        }
    }

}
