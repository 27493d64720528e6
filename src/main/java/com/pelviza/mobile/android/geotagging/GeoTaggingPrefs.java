/*
 * Keeps the geotagging state (tracking window, shift windows, known places, active alarm and
 * proximity-alert IDs, and a monitor info string) in memory and persists it to one private
 * SharedPreferences file. The constructor calls read() to load everything. Callers then change the
 * in-memory copy through setters and the add and clear methods, and nothing reaches storage until
 * write() serialises the whole set and commits it. Sequence numbers and the last location skip the
 * in-memory copy and go straight to the same preferences file on each call. List getters hand out
 * fresh copies, so callers can iterate without holding the lock.
 */
package com.pelviza.mobile.android.geotagging;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;

import com.pelviza.mobile.android.bean.xml.autocontext.KnownPlace;
import com.pelviza.mobile.android.geotagging.model.ShiftWindow;
import com.pelviza.mobile.android.geotagging.model.TrackingWindow;
import com.pelviza.mobile.android.logging.AppLog;

import java.util.ArrayList;
import java.util.List;

public class GeoTaggingPrefs {

    private static final String LOG_PREFIX = GeoTaggingPrefs.class.getSimpleName();
    /**
     * Name of the preferences file; every key below lives in this one file, opened in private mode
     * by getPrefs.
     */
    private static final String GEOTAGGING_PREF_CATEGORY = "prefs.category.geotagging";

    private static final String TRACKING_WINDOW = "geotagging.tracking.window";
    private static final String SHIFTS = "geotagging.shifts";
    private static final String KNOWN_PLACES = "geotagging.known.places";
    /**
     * The two ID lists are stored as comma-separated strings rather than JSON; see read() and
     * write().
     */
    private static final String ACTIVE_ALARM_IDS = "active.alarm.ids";
    private static final String ALARM_SEQUENCE_NUM = "next.alarm.sequence.num";
    private static final String PROXIMITY_SEQUENCE_NUM = "next.proximity.sequence.num";
    private static final String LAST_LAT_FIX = "last.latitude.fix";
    private static final String LAST_LONG_FIX = "last.longitude.fix";
    private static final String ACTIVE_PROX_ALERTS_IDS = "active.prox.alert.ids";
    private static final String MONITOR_INFO = "monitor.info";

    private TrackingWindow trackingWindow;
    private List<KnownPlace> knownPlaces;
    private List<ShiftWindow> shifts;
    private List<Integer> activeAlarmIDs;
    private List<Integer> activeProxAlertIDs;
    private String monitorInfo;
    
    private Context context;

    public TrackingWindow getTrackingWindow() {
        return trackingWindow;
    }

    public void setTrackingWindow(TrackingWindow trackingWindow) {
        this.trackingWindow = trackingWindow;
    }

    /**
     * Returns a new list holding the same KnownPlace objects. Adding or removing entries in the
     * result leaves the stored list alone, but changing an element changes the stored one. The
     * copy is taken under the instance lock, the same lock the add and clear methods use.
     */
    public synchronized List<KnownPlace> getKnownPlaces() {
        List<KnownPlace> newList = new ArrayList<KnownPlace>();
        for (KnownPlace current : knownPlaces) {
            newList.add(current);
        }

        return newList;
    }

    /**
     * Stores the caller's list itself, not a copy, so later calls such as clearAll() clear that
     * same list.
     */
    public void setKnownPlaces(List<KnownPlace> knownPlaces) {
        this.knownPlaces = knownPlaces;
    }

    public synchronized List<ShiftWindow> getShifts() {
        List<ShiftWindow> newList = new ArrayList<ShiftWindow>();
        for (ShiftWindow current : shifts) {
            newList.add(current);
        }

        return newList;
    }

    public void setShifts(List<ShiftWindow> shifts) {
        this.shifts = shifts;
    }

    /**
     * Same shallow copy as getKnownPlaces, so callers can loop over the IDs while others add to
     * the live list.
     */
    public synchronized List<Integer> getActiveAlarmIDs() {

        List<Integer> newList = new ArrayList<Integer>();
        for (Integer current : activeAlarmIDs) {
            newList.add(current);
        }

        return newList;
    }

    public synchronized List<Integer> getActiveProxAlertIDs() {

        List<Integer> newList = new ArrayList<Integer>();
        for (Integer current : activeProxAlertIDs) {
            newList.add(current);
        }

        return newList;
    }

    public synchronized void addActiveAlarmID(int id) {
        activeAlarmIDs.add(id);
    }

    public synchronized void addActiveProxAlertID(int id) {
        activeProxAlertIDs.add(id);
    }

    public synchronized void clearActiveAlarmIDs() {
        activeAlarmIDs.clear();
    }

    public synchronized void clearActiveProxAlertDs() {
        activeProxAlertIDs.clear();
    }

    /**
     * Resets only the in-memory state: both lists are cleared in place and the tracking window is
     * replaced by a new one whose minutes are all 0, so isValid() reports false. Stored values
     * stay until write() is called, and monitorInfo, the sequence counters and the last location
     * are not touched.
     */
    public synchronized void clearAll() {
        knownPlaces.clear();
        shifts.clear();
        this.trackingWindow = new TrackingWindow();
        clearActiveAlarmIDs();
        clearActiveProxAlertDs();
    }

    /**
     * Loads the stored state at once, so the fields hold stored values or defaults before any
     * other method runs.
     */
    public GeoTaggingPrefs(Context context) {
        this.context = context;
        read();
    }

    public synchronized void read() {

        SharedPreferences prefs = getPrefs(context);

        // Each section falls back to an empty default when its key has never been written, so a
        // first run yields a zeroed window and empty lists.
        String trackingWindowJSON = prefs.getString(TRACKING_WINDOW, null);

        if (trackingWindowJSON == null) {
            trackingWindow = new TrackingWindow();
        } else {
            trackingWindow = TrackingWindow.fromJSON(trackingWindowJSON);
        }

        String shiftsJSON = prefs.getString(SHIFTS, null);
        if (shiftsJSON == null) {
            shifts = new ArrayList<ShiftWindow>();
        } else {
            shifts = ShiftWindow.parseList(shiftsJSON);
        }

        String knownPlacesJSON = prefs.getString(KNOWN_PLACES, null);
        if (knownPlacesJSON == null) {
            knownPlaces = new ArrayList<KnownPlace>();
        } else {
            knownPlaces = KnownPlace.listFromJson(knownPlacesJSON);
        }

        activeAlarmIDs = new ArrayList<Integer>();
        String activeAlarmIdCSV = prefs.getString(ACTIVE_ALARM_IDS, null);
        if (activeAlarmIdCSV != null) {
            // The length check skips the empty string that a stored empty list produces: "" gives
            // no IDs, while "3,7" gives [3, 7]. A non-numeric entry makes Integer.parseInt throw
            // out of read().
            String[] idStrArray = activeAlarmIdCSV.split(",");
            for (String current : idStrArray) {
                if (current.length() > 0) {
                    activeAlarmIDs.add(Integer.parseInt(current));
                }
            }
        }

        activeProxAlertIDs = new ArrayList<Integer>();
        String activeProxAlertIDsCSV = prefs.getString(ACTIVE_PROX_ALERTS_IDS, null);
        if (activeProxAlertIDsCSV != null) {
            String[] idStrArray = activeProxAlertIDsCSV.split(",");
            for (String current : idStrArray) {
                if (current.length() > 0) {
                    activeProxAlertIDs.add(Integer.parseInt(current));
                }
            }
        }

        monitorInfo = prefs.getString(MONITOR_INFO, null);
    }

    /**
     * Serialises every in-memory section into one editor and commits them together, so the stored
     * sections change as a set. commit() runs on the calling thread, and the elapsed milliseconds
     * are logged afterwards.
     */
    public synchronized void write() {
    	long t1 = now();
        SharedPreferences prefs = getPrefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(TRACKING_WINDOW, trackingWindow.toJSON().toString());
        editor.putString(SHIFTS, ShiftWindow.toShiftsJson(shifts).toString());
        editor.putString(KNOWN_PLACES, KnownPlace.listToJson(knownPlaces).toString());

        StringBuffer sb = new StringBuffer();
        // The counter puts a comma before every element except the first, so [3, 7] becomes "3,7"
        // and an empty list becomes "", which read() turns back into an empty list.
        int i = 0;
        for (Integer current : activeAlarmIDs) {
            if (i++ > 0) {
                sb.append(",");
            }

            sb.append(Integer.toString(current));
        }

        editor.putString(ACTIVE_ALARM_IDS, sb.toString());

        sb = new StringBuffer();
        i = 0;
        for (Integer current : activeProxAlertIDs) {
            if (i++ > 0) {
                sb.append(",");
            }
            sb.append(Integer.toString(current));
        }

        editor.putString(ACTIVE_PROX_ALERTS_IDS, sb.toString());

        // Passing a null monitorInfo to putString removes the key, so read() later sees null
        // again.
        editor.putString(MONITOR_INFO, monitorInfo);

        editor.commit();
        logTimeSince(t1, "Total Method Time = ");
    }
    
    private long now(){
    	return System.currentTimeMillis();
    }
    
    /**
     * Logs msg followed by the milliseconds since startTime; for example, a start of 1000 and a
     * current time of 1025 logs the message followed by 25.
     */
    private void logTimeSince(long startTime, String msg){
    	long t2 = now();
    	long diff = t2 - startTime;
    	log(msg + diff);
    }
    
    private void log(String msg){
    	AppLog.info("KronosMobile", LOG_PREFIX + "::" + msg);
    }

    /**
     * Returns the stored counter and saves the counter plus one, so the first call returns 0, the
     * next 1, and so on across restarts. The read and the write happen under the instance lock, so
     * two calls on this object cannot get the same number.
     */
    public synchronized int getNextAlarmSequenceNum() {
        SharedPreferences prefs = getPrefs(context);
        int alarmSequenceNum = prefs.getInt(ALARM_SEQUENCE_NUM, 0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(ALARM_SEQUENCE_NUM, alarmSequenceNum + 1);
        editor.commit();
        return alarmSequenceNum;
    }

    /**
     * Returns null when no latitude was stored. If the longitude is missing or either value fails
     * to parse, the exception is logged and null is returned as well.
     */
    public Location getLastLocation() {
        Location loc = null;

        try {
            SharedPreferences prefs = getPrefs(context);
            String latStr = prefs.getString(LAST_LAT_FIX, null);
            String longStr = prefs.getString(LAST_LONG_FIX, null);
            if (latStr != null) {
                double latitude = Double.parseDouble(latStr);
                double longitude = Double.parseDouble(longStr);

                loc = new Location("preflocatoin");
                loc.setLatitude(latitude);
                loc.setLongitude(longitude);
            }
        } catch (Exception ex) {
            AppLog.errorWithCause("KronosMobile", "Error reading last location.", ex);
        }

        return loc;
    }

    /**
     * A null location is ignored, so an earlier fix is kept. Coordinates are stored as decimal
     * strings and committed at once, separately from write().
     */
    public void setLastLocation(Location loc) {
        if (loc == null) {
            return;
        }

        SharedPreferences prefs = getPrefs(context);
        String latStr = Double.toString(loc.getLatitude());
        String longStr = Double.toString(loc.getLongitude());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(LAST_LAT_FIX, latStr);
        editor.putString(LAST_LONG_FIX, longStr);
        editor.commit();
    }

    /**
     * Same read-then-increment pattern as getNextAlarmSequenceNum but with its own key, so the two
     * sequences advance independently.
     */
    public synchronized int getNextProximitySequenceNum() {
        SharedPreferences prefs = getPrefs(context);
        int proximitySequenceNum = prefs.getInt(PROXIMITY_SEQUENCE_NUM, 0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(PROXIMITY_SEQUENCE_NUM, proximitySequenceNum + 1);
        editor.commit();
        return proximitySequenceNum;
    }

    private SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(GEOTAGGING_PREF_CATEGORY, Context.MODE_PRIVATE);
    }

    public String getMonitorInfo() {
        return monitorInfo;
    }

    public void setMonitorInfo(String monitorInfo) {
        this.monitorInfo = monitorInfo;
    }
}
