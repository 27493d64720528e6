/*
 * Declares the app-level controller for the session timeout timer, with start, stop, pause,
 * resume, restart and clear calls; extending Observer lets it react to notifications delivered
 * through update.
 */
package com.pelviza.mobile.android.http.rest.timeout;

import android.content.Context;

import java.util.Observer;

public interface ITimeoutMgr extends Observer {

    void startTimer(Context context);

    void stopTimer();

    void resumeTimer(Context context);

    void pauseTimer(Context context);

    void restartTimer(Context context);

    void clearTimers();

    long getTimerLastServerPingTime();

    boolean isEnabled();
}
