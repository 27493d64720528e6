package com.pelviza.mobile.android.http.rest.timeout;

import com.pelviza.mobile.android.http.rest.RestResultHandler;

import java.util.List;

/**
 * Strategy for keeping a server session alive. TimeoutHandlerFactory picks the implementation from
 * the stored logon settings; SessionTimeoutManager drives it from session events.
 */
public interface TimeoutHandler {

    void startTimer();

    void stopTimer();

    void pauseTimer();

    void resumeTimer();

    void restartTimer();

    void extendSession();

    void handlePhoneUnlock();

    void restoreLastPing(long lastPing);

    long getLastPingMillis();

    List<? extends RestResultHandler> getResultHandlers();
}
