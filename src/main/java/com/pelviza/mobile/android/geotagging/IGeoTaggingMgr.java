/*
 * Declares the contract for a geotagging manager: it starts known-place crossing monitoring for a
 * duration, tracks and cancels proximity alerts, and cancels monitoring alarms. Because it extends
 * Observer, implementations also receive update() calls from any Observable they are registered
 * with.
 */
package com.pelviza.mobile.android.geotagging;

import android.content.Context;

import com.pelviza.mobile.android.bean.xml.autocontext.KnownPlace;

import java.util.List;
import java.util.Observer;

public interface IGeoTaggingMgr extends Observer {

    public static final String KEY_EXPIRATION = "expiration.time.ms";
    public static final String KEY_BOUNDARY_TYPE = "shift.boundary.type";
    public static final String KEY_KNOWNPLACE = "known.place.json";
    public static final String KEY_REQUEST_ID = "request.id";
    public static final String KEY_DURATION = "monitor.duration";
    public static final String KEY_SERVER_WIN_CSV = "win.server.csv";

    /**
     * BorderCrossing's constructor maps these two values to START and END; any other shift side is
     * kept unchanged.
     */
    public static final String SHIFT_START = "SHIFTSTART";
    public static final String SHIFT_ENDT = "SHIFTEND";

    // returns the current tracking window in CSV format
    public abstract String getCurrentMonitorWindow();

    // returns the next tracking window string
    public abstract String getNextMonitorWindow();

    public abstract void monitorKnownPlaceCrossings(Context appContext, List<KnownPlace> knownPlaces, long duration,
            String requestId, String serverTrackingWindowCSV);

    public List<Integer> getActieProxAlertIDs();

    /**
     * Cancels all alarms associated with proximity monitoring.
     */
    public abstract void clearAllMonitoringAlarms();

    public abstract void clearProximityAlert(int requestId);

    public boolean proxAlertIsActive(Integer alertID);

    /**
     * Gets rid of all active proximity alert requests.
     */
    public abstract void clearAllProximityAlerts();

    public abstract void simulateShiftStart();
}
