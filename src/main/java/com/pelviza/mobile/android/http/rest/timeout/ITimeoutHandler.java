/*
 * Declares a session timeout timer's operations: start, pause, resume, stop and restart, reading
 * or resetting the last server ping time, extending the session, the warning dialog, and its
 * response handlers.
 */
package com.pelviza.mobile.android.http.rest.timeout;

import com.pelviza.mobile.android.http.rest.RESTResponseHandler;

import java.util.List;

public interface ITimeoutHandler {

    void doPauseTimer();

    void doResumeTimer();

    void doStopTimer();

    void doStartTimer();

    long getLastServerPingTime();

    void resetTimerToLastPingValue(long lastPingTime);

    void doRestartTimer();

    void extendUserSession();

    void showDialogIfWarningTimePassed();

    List<? extends RESTResponseHandler> getResponseHandlers();

}
