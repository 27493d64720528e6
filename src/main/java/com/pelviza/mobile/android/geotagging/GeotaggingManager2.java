package com.pelviza.mobile.android.geotagging;

import android.content.Context;

import com.pelviza.mobile.android.bean.xml.autocontext.KnownPlace;

import java.util.List;
import java.util.Observer;

/**
 * Provide a common way to access the current geo-tagging facilities.
 * <br/><br/>
 * This should be implemented by all geo-tagging service providers.
 */
public interface GeotaggingManager2 extends Observer {
    /**
     * These extra keys are shared by scheduled intents and their receivers. Changing a value
     * breaks intents already scheduled with the old key, whose extras then read as missing.
     */
    String EXTRA_KNOWN_PLACE_JSON = "known.place.json";
    String EXTRA_MONITOR_DURATION = "monitor.duration";
    String EXTRA_SHIFT_BOUNDARY_TYPE = "shift.boundary.type";
    String EXTRA_WIN_SERVER_CSV = "win.server.csv";
    String EXTRA_REQUEST_ID = "request.id";
    String EXTRA_EXPIRATION_TIME_MS = "expiration.time.ms";

    /** Shift boundary types acceptable for BorderCrossing monitoring */
    String SHIFT_START = "SHIFTSTART";
    /**
     * Both boundary values are matched case-sensitively with equals when a crossing is classified.
     * Any other string makes every crossing non-impactful.
     */
    String SHIFT_END = "SHIFTEND";

    /**
     * Get the status text of the monitor.
     * @return String showing the monitor's status.
     */
    String getStatusText();

    /**
     * Refresh the status display of the current Activity.
     */
    void refresh();

    /**
     * Remove the monitor with the specified ID.
     *
     * @param monitorId The monitor ID to stop.
     */
    void removeMonitor(int monitorId);

    /**
     * Start monitoring every known place for border crossing.
     * @param context The context (Activity or Service) that is requesting monitoring.
     * @param knownPlaces The known places to monitor.
     * @param shiftDurationMs The duration of the shift to monitor for.
     * @param shiftBoundaryType The shift boundary type (SHIFTSTART or SHIFTEND).
     * @param winServerCsv Comma separated list of servers.
     */
    void startBorderCrossingMonitoring(Context context, List<KnownPlace> knownPlaces, long shiftDurationMs,
                                       String shiftBoundaryType, String winServerCsv);

    /**
     * Remove all monitors.
     */
    void stopAllMonitors();

    /**
     * Clear all monitors.
     */
    void clearMonitors();


    String getShiftBoundaryType();

    boolean isProxAlertActive(Integer alertId);

    /**
     * ProximityAlertReceiver checks incoming alert ids against this list and drops any not found.
     */
    List<Integer> getActiveProxAlertIds();
}
