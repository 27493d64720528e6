package com.pelviza.mobile.android.geotagging;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;

import com.pelviza.mobile.android.bean.xml.autocontext.KnownPlace;
import com.pelviza.mobile.android.geotagging.model.PunchReminderWindows;
import com.pelviza.mobile.android.geotagging.model.ShiftWindow;
import com.pelviza.mobile.android.logging.AppLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Provides a place to save/restore pointers to geo-tagging information.
 * Geo-tagging data must be remembered between sessions.
 */
public class GeotaggingStateStore {
	//--------------------------------------- Key Strings ------------------------
	/** Key under which the XML preference category will be saved. */
	private static final String PREFS_CATEGORY_KEY = "prefs.category.geotagging";

	/** Strings that are used as the keys for storing values in the shared preferences */
	private static final String SHIFTS_KEY = "geotagging.shifts";
	/**
	 * Renaming any key string orphans values already saved under the old name, and load() then
	 * falls back to its empty defaults.
	 */
	private static final String TRACKING_WINDOW_KEY = "geotagging.tracking.window";
	private static final String KNOWN_PLACES_KEY = "geotagging.known.places";
	private static final String ACTIVE_ALARM_IDS_KEY = "active.alarm.ids";
	private static final String ACTIVE_PROX_ALERT_IDS_KEY = "active.prox.alert.ids"; 
	private static final String NEXT_ALARM_SEQUENCE_KEY = "next.alarm.sequence.num";
	private static final String NEXT_PROXIMITY_SEQUENCE_KEY = "next.proximity.sequence.num";
	private static final String MONITOR_INFO_KEY = "monitor.info";
	private static final String LAST_LATITUDE_KEY = "last.latitude.fix";
	private static final String LAST_LONGITUDE_KEY = "last.longitude.fix";
	
	//------------------------------- Instance Attributes -------------------------
	/** The list of all shift start/stop times for all days of the week. */
	private List<ShiftWindow> shifts;
	
	/** The active alarm ids. */
	private List<Integer> activeAlarmIds;

	/** The active proximity alert ids. */
	private List<Integer> activeProxAlertIds;
	
	/** Context onto which this class can grab Android resources. */
	private Context context;
	
	/** The set of known places we'll monitor for. */
	private List<KnownPlace> knownPlaces;
	
	/** A string to display as diagnostic information. */
	private String monitorInfo;
	
    /** The time window over which periodic monitoring is done. */
    private PunchReminderWindows trackingWindow;

	/** Class Logging tag. */
    private static final String CLASS_TAG = "c";
	
	//---------------------------- Constructors ---------------------------
	/**
	 * Create the store and load the saved state. 
	 */
	public GeotaggingStateStore(Context context) {
		this.context = context;
		// Saved state is read here, so malformed saved ids make construction itself throw
		// NumberFormatException.
		load();
	}
	
	//---------------------------- Private Methods -----------------------------
	/** Access the geotagging shared preferences. */
	 private SharedPreferences getPreferences(Context context) {
		 // All state lives in one preferences file, and MODE_PRIVATE keeps it to this app.
		 return context.getSharedPreferences(PREFS_CATEGORY_KEY, Context.MODE_PRIVATE);
	 }

	/**
	 * Log the message at the INFO level.
	 * @param msg Logging message.
	 */
	private void log(String msg) {
		AppLog.info("ExampleApp", CLASS_TAG + "::" + msg);
	}
	
	/**
	 * Log a statement with elapsed time in it.
	 * @param t0 Initial time, msec.
	 * @param msg Message to log.
	 */
	private void logElapsed(long t0, String msg) {
		long t1 = now();
		// Elapsed milliseconds are appended straight onto msg; with t0 = 1000 and now = 1250, the
		// log reads msg + "250".
		log(msg + (t1 - t0));
	}
	
	/**
	 * @return Return the time now.
	 */
	private long now() {
	    return System.currentTimeMillis();
	}
	
	//----------------------------- Public Methods --------------------------------
	/**
	 * Add an active alarm ID.  This can be used later to turn off an alarm if waiting for cross of border,
	 * or monitoring is disabled for geotagging.
	 * @param alarmId The alarm ID to add.
	 */
	public synchronized void addActiveAlarmId(int alarmId) {
		// Memory only: the id is not persisted until save() runs, and duplicates are kept.
		activeAlarmIds.add(alarmId);
	}
	
	/**
	 * Add an active proximity alert ID.  This can be used later to turn off an alarm if waiting for cross of border,
	 * or monitoring is disabled for geotagging.
	 * @param alertId The alarm ID to add.
	 */
	public synchronized void addActiveProxAlertId(int alertId) {
		activeProxAlertIds.add(alertId);
	}

	/**
	 * Remove all knowledge of active alarm ids.
	 */
	public synchronized void clearActiveAlarmIds() {
		activeAlarmIds.clear();
	}

	/**
	 * Remove all knowledge of active proximity alert ids.
	 */
	public synchronized void clearActiveProxAlertIds() {
		activeProxAlertIds.clear();
	}
	
	/**
	 * Remove all active ids and all in-memory geotagging data.
	 */
	public synchronized void reset() {
		// The lists are cleared in place, so a list handed to setKnownPlaces or setShifts is
		// emptied for that caller too and must be mutable. Nothing is written to preferences here,
		// and last location, sequence numbers and monitorInfo are left untouched.
		knownPlaces.clear();
		shifts.clear();
		
		trackingWindow = new PunchReminderWindows();
		clearActiveAlarmIds();
		clearActiveProxAlertIds();
	}
	
	/**
	 * @return The list of all active alarm IDs.
	 */
	public synchronized List<Integer> getActiveAlarmIds() {
		// Make a copy of active IDs so no alteration of the original...
		List<Integer> rv = new ArrayList<Integer>();
		for(Integer id : activeAlarmIds) {
			rv.add(id);
		}
		return rv;
	}

	/**
	 * @return The list of all active proximity alert IDs.
	 */
	public synchronized List<Integer> getActiveProxAlertIds() {
		// Make a copy of active IDs so no alteration of the original...
		List<Integer> rv = new ArrayList<Integer>();
		for(Integer id : activeProxAlertIds) {
			rv.add(id);
		}
		return rv;
	}

	
	/**
	 * @return The list of all known places.
	 */
	public synchronized List<KnownPlace> getKnownPlaces() {
		// Make a copy of known places so no alteration of the original...
		List<KnownPlace> rv = new ArrayList<KnownPlace>();
		// The list is new but the KnownPlace objects are shared, so changing one changes the
		// stored state.
		for(KnownPlace place : knownPlaces) {
			rv.add(place);
		}
		return rv;
	}

	/**
	 * @return Return the last location fix stored, or null.
	 */
	public Location getLastLocation() {
		Location rv = null;
		try {
			SharedPreferences shared = getPreferences(context);
			String sLat = shared.getString(LAST_LATITUDE_KEY, null);
			String sLong = shared.getString(LAST_LONGITUDE_KEY, null);
			// Presence is decided by latitude alone. A missing longitude or an unparseable value
			// ends in the catch below, which logs and returns null.
			if (sLat != null) {
				// Last fix location is present, convert it...
				double lat = Double.parseDouble(sLat);
				double lon = Double.parseDouble(sLong);
				
				rv = new Location("preflocatoin");
				rv.setLatitude(lat);
				rv.setLongitude(lon);
			}
		} catch (Exception e) {
			AppLog.errorWithCause("ExampleApp", "Error reading last location.", e);
		}
		return rv;
	}

	/**
	 * @return the timer information, for diagnosing timer failure.
	 */
	public String getMonitorInfo() {
		return monitorInfo;
	}
	
	
	/**
	 * Gets the next alarm sequence number and increments the index.
	 * @return The new alarm sequence number.
	 */
	public synchronized int nextAlarmSequenceNum() {
		int rv = 0;
		SharedPreferences shared = getPreferences(context);
		// Returns the stored value and persists value + 1, so the first call returns 0 and the
		// next returns 1. The lock covers calls on this object only, and at Integer.MAX_VALUE the
		// stored value wraps to Integer.MIN_VALUE.
		rv = shared.getInt(NEXT_ALARM_SEQUENCE_KEY, 0);
		
		SharedPreferences.Editor editor = shared.edit();
		editor.putInt(NEXT_ALARM_SEQUENCE_KEY, rv+1);
		// commit() writes synchronously, so the increment is stored before the number is handed
		// out.
		editor.commit();
		return rv;
	}
	
	/**
	 * Gets the next proximity sequence number and increments the index.
	 * @return The new proximity sequence number.
	 */
	public synchronized int nextProximitySequenceNum() {
		int rv = 0;
		SharedPreferences shared = getPreferences(context);
		// Same scheme as the alarm counter, kept under its own key.
		rv = shared.getInt(NEXT_PROXIMITY_SEQUENCE_KEY, 0);
		
		SharedPreferences.Editor editor = shared.edit();
		editor.putInt(NEXT_PROXIMITY_SEQUENCE_KEY, rv+1);
		editor.commit();
		return rv;
	}
	
	/**
	 * @return The list of all shift start/stop times, in order of day of the week.
	 */
	public synchronized List<ShiftWindow> getShifts() {
		// Make a copy for the caller so they won't alter our original...
		List<ShiftWindow> rv = new ArrayList<ShiftWindow>();
		for(ShiftWindow s : shifts) {
			rv.add(s); 
		}
		return rv;
	}
	
	/**
	 * @return The time window over which we will do periodic monitoring (of known place crossings).
	 */
	public PunchReminderWindows getTrackingWindow() {
		return trackingWindow;
	}
	
	
	/**
	 * Load information on saved in-memory parameters, so they can be 
	 * referenced later, even if the service is restarted. 
	 */
	public synchronized void load() {
		SharedPreferences preferences = getPreferences(context);
		String sWindow = preferences.getString(TRACKING_WINDOW_KEY, null);
		
		// Read the tracking window information...
		if (sWindow == null) {
			// Missing keys fall back to empty defaults, so the window and lists are non-null after
			// load; only monitorInfo may stay null.
			trackingWindow = new PunchReminderWindows();
		} else {
			trackingWindow = PunchReminderWindows.parse(sWindow);
		}
		
		// Read all shifts information...
		String sShifts = preferences.getString(SHIFTS_KEY, null);
		if (sShifts == null) {
			shifts = new ArrayList<ShiftWindow>();
		} else {
			shifts = ShiftWindow.parseList(sShifts);
		}
		
		// Read all known places information...
		String sKnownPlaces = preferences.getString(KNOWN_PLACES_KEY, null);
		if (sKnownPlaces == null) {
			knownPlaces = new ArrayList<KnownPlace>();;
		} else {
			knownPlaces = KnownPlace.listFromJson(sKnownPlaces);
		}
		
		// Read active alarm ids information...
		activeAlarmIds = new ArrayList<Integer>();
		String sAlarmIds = preferences.getString(ACTIVE_ALARM_IDS_KEY, null);
		if (sAlarmIds != null) {
			// Ids are stored as save() writes them, joined by commas, so "3,7" gives [3, 7]. Empty
			// pieces are skipped, which makes the "" saved for an empty list read back as empty. A
			// non-numeric piece throws NumberFormatException out of load.
			String[] ids = sAlarmIds.split(",");
			for(String s : ids) {
				if (s.length() > 0) {
					activeAlarmIds.add(Integer.parseInt(s)); 
				}
			}
		}

		// Read active proximity alert ids information...
		activeProxAlertIds = new ArrayList<Integer>();
		String sProxIds = preferences.getString(ACTIVE_PROX_ALERT_IDS_KEY, null);
		if (sProxIds != null) {
			String[] ids = sProxIds.split(",");
			for(String s : ids) {
				if (s.length() > 0) {
					activeProxAlertIds.add(Integer.parseInt(s)); 
				}
			}
		}

		
		// Read any monitoring diagnostic information...
		monitorInfo = preferences.getString(MONITOR_INFO_KEY, null);
	}

	/**
	 * Sets the list of known places that might be monitored.
	 * @param knownPlaces List of known places.
	 */
	public void setKnownPlaces(List<KnownPlace> knownPlaces) {
		// Stores the caller's list itself, not a copy, so later changes by the caller show through
		// here.
		this.knownPlaces = knownPlaces;
	}

	/**
	 * Given that a location fix has been received,
	 * record the coordinates so we can ask for it later.
	 * @param loc Location to store.
	 */
	public void saveLastLocation(Location loc) {
		// A null fix is ignored, leaving the previous one stored.
		if (null == loc) {
			return;
		}
		
		SharedPreferences shared = getPreferences(context);
		// Stored as strings because SharedPreferences has no double type; Double.toString output
		// parses back to the same double.
		String sLat = Double.toString(loc.getLatitude());
		String sLong = Double.toString(loc.getLongitude());
		
		SharedPreferences.Editor editor = shared.edit();
		editor.putString(LAST_LATITUDE_KEY, sLat);
		editor.putString(LAST_LONGITUDE_KEY, sLong);
		editor.commit();
	}

	
	/**
	 * Set the timer information, for diagnosing timer failure.
	 * @param info String to save.
	 */
	public void setMonitorInfo(String info) {
		this.monitorInfo = info;
	}
	
	/**
	 * Sets the list of all shift start/stop times for the week.
	 * @param shifts List of shifts for the week.
	 */
	public void setShifts(List<ShiftWindow> shifts) {
		this.shifts = shifts;
	}

	/**
	 * Define the tracking window (over which we will do periodic monitoring 
	 * of known place crossings).
	 * @param trackingWindow The tracking window to use.
	 */
    public void setTrackingWindow(PunchReminderWindows trackingWindow) {
        this.trackingWindow = trackingWindow;
    }
	
	/**
	 * Record the current information that needs to be kept with
	 * the service, should it be stopped and restarted. 
	 */
	public synchronized void save() {
		long t0 = now();
		
		SharedPreferences preferences = getPreferences(context);
		SharedPreferences.Editor editor = preferences.edit();
		
		// Save the tracking window...
		editor.putString(TRACKING_WINDOW_KEY, trackingWindow.toJson().toString());
		
		// Save all shift information...
		editor.putString(SHIFTS_KEY, ShiftWindow.toShiftsJson(shifts).toString());
		
		// Save all known place information...
		editor.putString(KNOWN_PLACES_KEY, KnownPlace.listToJson(knownPlaces).toString());
		
		
		// Save active alarms information...
		StringBuffer buf = new StringBuffer();
		// i counts written ids so commas go only between them: [3, 7] becomes "3,7" and an empty
		// list becomes "".
		int i = 0;
		for(Integer id : activeAlarmIds) {
			if (i++ > 0) {
				buf.append(",");
			}
			buf.append(Integer.toString(id));
		}
		editor.putString(ACTIVE_ALARM_IDS_KEY, buf.toString());

		// Save active proximity alert information...
		buf = new StringBuffer();
		i = 0;
		for(Integer id : activeProxAlertIds) {
			if (i++ > 0) {
				buf.append(",");
			}
			buf.append(Integer.toString(id));
		}
		editor.putString(ACTIVE_PROX_ALERT_IDS_KEY, buf.toString());
		
		// Store any diagnostic information...
		editor.putString(MONITOR_INFO_KEY, monitorInfo);
		
		// One commit writes every key together; nothing set above is persisted before this.
		editor.commit();
		logElapsed(t0, "Total Method Time = ");
	}
}
