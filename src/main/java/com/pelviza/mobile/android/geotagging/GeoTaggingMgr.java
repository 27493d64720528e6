package com.pelviza.mobile.android.geotagging;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.pelviza.mobile.android.KMMessage;
import com.pelviza.mobile.android.KronosMobile;
import com.pelviza.mobile.android.R;
import com.pelviza.mobile.android.alarms.AlarmType;
import com.pelviza.mobile.android.alarms.KMAlarmMgr;
import com.pelviza.mobile.android.bean.Extras;
import com.pelviza.mobile.android.bean.xml.autocontext.KnownPlace;
import com.pelviza.mobile.android.geotagging.broadcastreceiver.AlarmReceiver;
import com.pelviza.mobile.android.geotagging.broadcastreceiver.ProximityAlertReceiver;
import com.pelviza.mobile.android.geotagging.model.ExtraParser;
import com.pelviza.mobile.android.geotagging.model.ShiftWindow;
import com.pelviza.mobile.android.geotagging.model.TrackingWindow;
import com.pelviza.mobile.android.http.rest.activity.KMActivity;
import com.pelviza.mobile.android.location.IMockLocationDetector;
import com.pelviza.mobile.android.location.KronosLocationService;
import com.pelviza.mobile.android.location.LocationMgr;
import com.pelviza.mobile.android.logging.AppLog;
import com.pelviza.mobile.android.notification.NotificationUtils;
import com.pelviza.mobile.android.preferences.KronosMobilePreferences;
import com.pelviza.mobile.android.preferences.KronosMobilePreferencesActivity;
import com.pelviza.mobile.android.serviceproviders.Coordinate;
import com.pelviza.mobile.android.serviceproviders.CoordinateProviderFactory;
import com.pelviza.mobile.android.serviceproviders.coordinates.ICoordinateProvider;
import com.pelviza.mobile.android.utils.IAppPermissionsMgr;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Observable;

/**
 * Only one instance is created through injection, so there is one location listener and one set of
 * alarm and proximity-alert bookkeeping. Public mutating methods synchronize on this instance.
 */
@Singleton
public class GeoTaggingMgr implements IGeoTaggingMgr {

	private static final String CLASS_NAME = GeoTaggingMgr.class.getSimpleName();

	private Context context = KronosMobile.getInstance();

	private GeoTaggingPrefs geoTaggingPrefs;
	private ExtraParser extraParser;
	private KMAlarmMgr alarmMgr;

	@Inject
	private IAppPermissionsMgr appPermissionsMgr;

	@Inject
	private IMockLocationDetector mockLocationDetector;

	// maximum number of Known Places that will be monitored
	static int MAX_KNOWN_PLACES = 18;

	public GeoTaggingMgr() {		
		setGeoTaggingPrefs(new GeoTaggingPrefs(context));
		setExtraParser(new ExtraParser());
		setAlarmMgr(new KMAlarmMgr(context));
		//listen for when the location changes and set last location
		locationChangeListener = new KronosLocationService.LocationCallback() {
			@Override
			public void onLocationUpdate(boolean locationChanged) {
				// The last location is stored only when both permission checks pass.
				// limitKnownPlaces falls back to it when no fresh fix is available.
				if (appPermissionsMgr.hasLocationPermission() && appPermissionsMgr.isServiceAvailableOrSupported()) {
					Location loc = KronosLocationService.getCurrentLocation(context);
					geoTaggingPrefs.setLastLocation(loc);
				}
			}

			@Override
            public void onMockLocation() {
				showMockLocationDetectedInfoDialog(context);
			}
		};
		KronosLocationService.addListener(locationChangeListener);
	}

	/**
	 * Show an info dialog in order to inform the user about the detection of a Mock Location.  The
	 * dialog will be added to a top active activity.  If no activity is present, a notification
	 * will be shown.
	 */
    void showMockLocationDetectedInfoDialog(Context context) {
        KMActivity topActiveActivity = KMActivity.getTopActiveActivity(KMActivity.class);
        if (topActiveActivity != null) {
            // Show the mock location dialog
            mockLocationDetector.showInfoDialog(topActiveActivity.getFragmentManager());
        } else {
            // Put a message on the Status bar
            Intent intent = new Intent(context, KronosMobilePreferencesActivity.class);
            intent.putExtra("SHOW_MOCK_LOC_DIALOG", true);

            // Request code 0 with FLAG_UPDATE_CURRENT means each mock-location notification reuses
            // one PendingIntent and replaces its extras. FLAG_ONE_SHOT lets it fire only once.
            PendingIntent resultPendingIntent =
                    PendingIntent.getActivity(
                            context,
                            0,
                            intent,
                            PendingIntent.FLAG_ONE_SHOT|PendingIntent.FLAG_UPDATE_CURRENT);

            String appName = context.getResources().getString(R.string.app_name);
            String mockLocationMsg = context.getResources().getString(R.string.mock_location_detected_message);
            NotificationUtils.postNotification(context, resultPendingIntent, mockLocationMsg, appName, mockLocationMsg);            
        }
    }

	@Override
	public void clearAllMonitoringAlarms() {
		clearAllMonitoringAlarms(true);
	}

	/**
	 * Pass false when the caller wipes the prefs itself afterwards. The stored IDs are then left
	 * for that caller to clear.
	 */
	protected synchronized void clearAllMonitoringAlarms(boolean updatePrefs) {
		log("Will clear all " + AlarmType.GEOTAGGING_BORDER_CROSSING + " alarms.");
		List<Integer> alarmIDs = geoTaggingPrefs.getActiveAlarmIDs();
		for (Integer id : alarmIDs) {
			log("Clearing GEOTAGGING_BORDER_CROSSING alarm of id: " + id);
			// PendingIntent matching ignores extras, so a match needs only the same receiver,
			// action and request code. These placeholder values exist only so the intent can be
			// built, and the two-element array is required because constructGeoTaggingIntent reads
			// indexes 0 and 1.
			PendingIntent i = constructGeoTaggingIntent(id, null, 0L, "", new long[] {1L,2L});
			alarmMgr.clearAlarm(AlarmType.GEOTAGGING_BORDER_CROSSING, i);
		}
		if (updatePrefs) {
			geoTaggingPrefs.clearActiveAlarmIDs();
			geoTaggingPrefs.write();
		}		
	}
	
	@Override
	public void clearAllProximityAlerts() {
		clearAllProximityAlerts(true);
	}

	protected synchronized void clearAllProximityAlerts(boolean updatePrefs) {
		log("Will clear all proximity alerts.");
		List<Integer> proxAlertIDs = geoTaggingPrefs.getActiveProxAlertIDs();
		for (Integer id : proxAlertIDs) {
			log("Clearing proximity alert of id: " + id);
			clearProximityAlert(id);
		}		
		if (updatePrefs) {
			geoTaggingPrefs.clearActiveProxAlertDs();
			geoTaggingPrefs.write();
		}	
	}
	
	@Override
	public void clearProximityAlert(int id) {
		// Like the alarm case, only the receiver, action and request ID must match an existing
		// alert. A null place is replaced by an empty KnownPlace inside constructProximityIntent.
		PendingIntent i = constructProximityIntent(null, "", "1,2", 0L, id);
		getLocationManager().removeProximityAlert(i);
	}
	
	@Override
	public List<Integer> getActieProxAlertIDs() {
		return geoTaggingPrefs.getActiveProxAlertIDs();
	}

	@Override
	public boolean proxAlertIsActive(Integer id) {
		return geoTaggingPrefs.getActiveProxAlertIDs().contains(id);
	}
	
	@Override
	public synchronized void monitorKnownPlaceCrossings(Context context, 
					List<KnownPlace> knownPlaces, long duration, String shiftBoundaryType, String serverWinCsv) {
		
		for (KnownPlace kp : knownPlaces) {
			// Places without a latitude are skipped and get no request ID.
			if (kp.latitude == null) {
				log("coord was null");
				continue;
			}
			
			// The ID is taken before the coordinate conversion. A failed conversion therefore
			// consumes an ID that is never recorded as active.
			int proxAlertRequestID = geoTaggingPrefs.getNextProximitySequenceNum();
			PendingIntent i = constructProximityIntent(kp, shiftBoundaryType, serverWinCsv, duration, proxAlertRequestID);
			
			log("Setting proximity alert for known place: " + kp.name + ", duration = " + duration + "ms, ID=" + proxAlertRequestID);

			LocationManager lm = getLocationManager();	
			Coordinate kpCoord = new Coordinate(kp.latitude, kp.longitude);
			//do any kind of coordinate conversion needed by the current provider here
			try {
				kpCoord = CoordinateProviderFactory.getInstance().getProvider().convertLocation(kpCoord);
			} catch (ICoordinateProvider.CoordinateConversionException e) {
				log("Location conversion for Known Place failed.  Known place name = " + kp.name + ".  Will not monitor border crossings for this Known Place.");
				continue;
			}
			// The ID is recorded only after the alert is registered, so clearAllProximityAlerts
			// touches only alerts that were added.
			lm.addProximityAlert(kpCoord.getLat(), kpCoord.getLng(), kp.contextRadius, duration, i);
			//record the ID used for this request, so it can be cleared later
			geoTaggingPrefs.addActiveProxAlertID(proxAlertRequestID);
		}
		
	}

	protected LocationManager getLocationManager() {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		return lm;
	}

	@Override
	public void update(Observable observable, Object data) {
		// Other observable payloads are ignored.
		if (data instanceof KMMessage) {
			KMMessage msg = (KMMessage) data;
			handleAppMessage(msg);
		}
	}

	private synchronized void handleAppMessage(KMMessage msg) {
		// In demo mode, extras change neither the stored geotagging data nor any alarms.
		boolean inDemoMode = KronosMobilePreferences.isInDemoMode(KronosMobile.getInstance());
		switch (msg.getType()) {
		case DEVICE_REBOOT:
			log("Detected device reboot - will reset geotagging alarms.");
			// Offset 0 rebuilds the alarms from the stored shifts with no client/server
			// adjustment.
			setGeotaggingAlarms(0L);
			break;
		case EXTRAS_EXTRAS_READ_ALL_ABOUT_IT:
			if (!inDemoMode) {
				if (capabilityIsSet()) {
					Extras extras = (Extras) msg.getData("Extras");
					log("Got extras, will apply now.");
					long clientServerTimeOffset = applyExtras(extras);
					setGeotaggingAlarms(clientServerTimeOffset);
				} else {
					log("Geotagging capability disabled");
					// false is passed because clearAll() below drops the stored IDs, followed by a
					// single write.
					clearAllProximityAlerts(false);
					clearAllMonitoringAlarms(false);
					geoTaggingPrefs.clearAll();
					geoTaggingPrefs.write();
				}
			}
			break;
		default:
			break;
		}
	}

	protected boolean capabilityIsSet() {
		// permission check, android
		boolean hasCapability = false;
		hasCapability = KronosMobilePreferences.getBooleanCapability("Geotagging", false);
		hasCapability = hasCapability && LocationMgr.getInstance().isLocationAllowed();
		return (hasCapability);
	}

	private void setGeotaggingAlarms(long clientServerTimeOffset) {
		setGeotaggingAlarms(clientServerTimeOffset, false);
	}
	
	private void setGeotaggingAlarmsWithFakeShift(long clientServerTimeOffset) {
		setGeotaggingAlarms(clientServerTimeOffset, true);
	}

	private synchronized void setGeotaggingAlarms(long clientServerTimeOffset, boolean addFakeShift) {
		// Reloads the stored data before using it. The monitor info is blanked and written first,
		// so an early return below leaves no stale windows behind.
		geoTaggingPrefs.read();

		// Clear out any left over info
		geoTaggingPrefs.setMonitorInfo("");
		geoTaggingPrefs.write();

		TrackingWindow tw = geoTaggingPrefs.getTrackingWindow();
		List<ShiftWindow> shifts = geoTaggingPrefs.getShifts();
		List<KnownPlace> kps = geoTaggingPrefs.getKnownPlaces();

		if (addFakeShift) {
			addFakeShift(shifts, clientServerTimeOffset);
		}

		// Previous alarms and their stored IDs are removed before any of these early returns and
		// before new ones are set, so each call replaces the whole set.
		clearAllMonitoringAlarms();
		if (!tw.isValid()) {
			log("No GEOTAGGING_BORDER_CROSSING alarms will be set, reason: invalid tracking window.");
			return;
		}

		if (shifts.size() == 0) {
			log("No GEOTAGGING_BORDER_CROSSING alarms will be set, reason: no shifts.");
			return;
		}

		if (kps.size() == 0) {
			log("No GEOTAGGING_BORDER_CROSSING alarms will be set, reason: no known places.");
			return;
		}

		// build the monitor info string
		String monInfoStr = "";

		// Each shift adds two entries, start then end, in shift order. getWindow scans them in
		// this order.
		for (ShiftWindow sd : shifts) {
			log("Processing shift: " + sd.getStart() + "," + sd.getEnd());

			MonitorInfo monInfoStart = createShiftAlarm(
					"SHIFTSTART",
					sd.getStart(),
					tw.getShiftStartWinStartMins (), 
					tw.getShiftStartWinEndMins (),
					clientServerTimeOffset,
					kps);

			MonitorInfo monInfoEnd = createShiftAlarm(
					"SHIFTEND",
					sd.getEnd(),
					tw.getShiftEndWinStartMins(),
					tw.getShiftEndWinEndMins(),
					clientServerTimeOffset,
					kps);

			// combined info
			if (monInfoStr.length() > 0) {
				monInfoStr += ",";
			}
			monInfoStr += monInfoStart.toString() + "," + monInfoEnd.toString();
		}

		geoTaggingPrefs.setMonitorInfo(monInfoStr);
		geoTaggingPrefs.write();
	}

	@Override
	public String getCurrentMonitorWindow() {
		return getWindow(false);
	}

	@Override
	public String getNextMonitorWindow() {
		return getWindow(true);
	}

	private String getWindow(boolean getNextWinToShow) {
		long now = now();
		String winInfo = "";
		String windows = geoTaggingPrefs.getMonitorInfo();
		if (windows != null && windows.length() > 0) {
			String[] winArray = windows.split(",");
			for (String win: winArray) {
				String[] winParts = win.split("-");

				String type = winParts[0];
				// Entries have the form "type-start-end". The type must contain neither '-' nor
				// ',', or this split misreads the entry.
				long start = Long.parseLong(winParts[1]);
				long end = Long.parseLong(winParts[2]);

				// get first one that contains current time,
				// or for just the 'next' window -- the first one that starts in the future.
				boolean inWindow = now >= start && now <= end;
				if (inWindow && !getNextWinToShow) {
					winInfo = formatWindowStr(start, end, type);
					break;
				} else if (getNextWinToShow && start > now) {
					winInfo = formatWindowStr(start, end, type);
					break;
				}
			}
		}
		return winInfo;
	}

	private String formatWindowStr(long start, long end, String type) {
		return "[" + format(start) + "] - [" + format(end) + "] (" + type + ")";
	}

	private String format(long ts) {
		Date d = new Date(ts);
		return DF.format(d);
	}

	private MonitorInfo createShiftAlarm(
			String shiftBoundaryType,
			long serverShiftBoundaryTs,
			long serverWinStartDeltaMins,
			long serverWinEndDeltaMins,
			long clientServerTimeOffset,
			List<KnownPlace> knownPlaces) {

		// adjust the shift boundary (when the shift starts/ends) to the device's context
		long clientShiftBoundaryTs = 
				serverShiftBoundaryTs + clientServerTimeOffset;

		// adjust the start/end of the tracking window so they are centered around client context.
		long clientTrackingWindowStart = 
				clientShiftBoundaryTs - (serverWinStartDeltaMins * 60000);
		long clientTrackingWindowEnd = 
				clientShiftBoundaryTs + (serverWinEndDeltaMins * 60000);

		// Time to keep monitoring
        long monitorDurationMs =
                clientTrackingWindowEnd - clientTrackingWindowStart;

		// save off monitor info in order to get tracking info.
		MonitorInfo info = new MonitorInfo();
		info.start = clientTrackingWindowStart;
		info.end = clientTrackingWindowEnd;
		info.type = shiftBoundaryType;

		// This copy of the window stays in server time and travels with the alarm as
		// "win.server.csv".
		long[] serverWindowInMs = 
				{
  				 serverShiftBoundaryTs - (serverWinStartDeltaMins*60000),
  				 serverShiftBoundaryTs + (serverWinEndDeltaMins*60000)
				};

		long clientStartInMs = clientTrackingWindowStart;
		long clientNow = currentTime();

		String tsStr = toDateStr(clientStartInMs);

		// set alarm
		if (clientStartInMs > clientNow) {
			int seqNum = geoTaggingPrefs.getNextAlarmSequenceNum();
			PendingIntent i =
					constructGeoTaggingIntent(seqNum, knownPlaces,
							monitorDurationMs, shiftBoundaryType, serverWindowInMs);
			log("Will set " + shiftBoundaryType + " alarm for time=" + tsStr + ", duration=" + monitorDurationMs + "ms, ID=" + seqNum);
			alarmMgr.setAlarm(AlarmType.GEOTAGGING_BORDER_CROSSING, clientStartInMs, i);
			//record the ID used for this alarm, so it can be cleared later
			geoTaggingPrefs.addActiveAlarmID(seqNum);
			// The ID is persisted right after the alarm is set, so a later clear can find it.
			geoTaggingPrefs.write();
		} else {
			log("Not setting alarm as shift boundary " + tsStr 
					+ " is " + (clientNow - clientStartInMs) + " ms in the past.");
		}
		return info;
	}

	/**
	 * @return represents a pending alarm with duration and known place info data
	 */
	protected PendingIntent constructGeoTaggingIntent(
			int seqNum,
			List<KnownPlace> knownPlaces,
			long monitorDurationMs,
			String shiftBoundaryType,
			long[] serverWindowsInMs) {

		Intent intent = new Intent(context, AlarmReceiver.class);
		intent.setAction(AlarmType.GEOTAGGING_BORDER_CROSSING.toString());
		intent.putExtra("known.place.json", KnownPlace.listToJson(
				knownPlaces == null ? new ArrayList<KnownPlace>() : knownPlaces).toString());
		String winCSV = serverWindowsInMs[0] + "," + serverWindowsInMs[1];
		intent.putExtra("win.server.csv", winCSV);
		intent.putExtra("monitor.duration", monitorDurationMs);
		intent.putExtra("shift.boundary.type", shiftBoundaryType);
		intent.putExtra("request.id", seqNum);

		// We use the sequence number as the requestCode.  The UPDATE_CURRENT flag will enable us "update"
		// an existing pending intent.  The requestCode is the key here.
		return PendingIntent.getBroadcast(context, seqNum, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	/**
	 * @return represents a pending proximity alert with expiration and known place info data
	 */
	protected PendingIntent constructProximityIntent(KnownPlace kp, String type, String winCsv, long duration, int reqID) {

		Intent intent = new Intent(context, ProximityAlertReceiver.class);
		intent.setAction(AlarmType.GEOTAGGING_BORDER_CROSSING.toString());
		
		//use elapsedRealtime instead of raw time, so that setting changes to the
		//current time won't cause proximity alerts to expire prematurely
		long expiration = SystemClock.elapsedRealtime() + duration;
		
		
		if (kp==null ) {
			kp = new KnownPlace();
		}
		List<KnownPlace> kpList = new ArrayList<KnownPlace>();
		kpList.add(kp);
		intent.putExtra("known.place.json", KnownPlace.listToJson(kpList).toString());
		intent.putExtra("shift.boundary.type",  type);
		intent.putExtra("win.server.csv", winCsv);
		intent.putExtra("expiration.time.ms", expiration);
		intent.putExtra("request.id", reqID);
		
		// We use the request ID as the requestCode.  The requestCode is the key here.
		return PendingIntent.getBroadcast(context, reqID, intent, 0);
	}
	
	private synchronized long applyExtras(Extras extras) {
		
		extraParser.parse(extras);
		
		// skew is client minus server time, so it is positive when the device clock is ahead. For
		// example, client 1,000,120,000 and server 1,000,000,000 give 120,000 ms.
		long clientTime = now();
		long serverTime = extraParser.getServerTime();
		long skew = clientTime - serverTime;
		log("Found client/server offset of " + skew + " ms.");

		TrackingWindow trackingWindow = extraParser.getTrackingWindow();
		List<ShiftWindow> shifts = extraParser.getShifts();
		List<KnownPlace> knownPlaces = new ArrayList<KnownPlace>(extraParser.getKnownPlaces());
		
		limitKnownPlaces(knownPlaces);
				
		log("Persisting extras: " + knownPlaces.size() + " known places, " + shifts.size() + " shifts.");
		geoTaggingPrefs.setKnownPlaces(knownPlaces);
		geoTaggingPrefs.setShifts(shifts);
		geoTaggingPrefs.setTrackingWindow(trackingWindow);
		geoTaggingPrefs.write();

		return skew;
	}
	
	/**
	 * In the event that a user has more than MAX_KNOWN_PLACES Known Places, this method
	 * will prioritize them based on distance from the user's current location.  Note that
	 * we also need to filter out NFC Known Places.  This method is called from applyExtras().
	 * 
	 * @param knownPlaces
	 * @return The number of allowed Known Places in the list
	 */
	protected int limitKnownPlaces(List<KnownPlace> knownPlaces) {
		
		//remove NFC Known Places
		List<KnownPlace> nonNfcKnownPlaces = filterOutNFCKnownPlaces(knownPlaces);
		knownPlaces.clear();
		knownPlaces.addAll(nonNfcKnownPlaces);

		// Sorting happens only when the list is over the limit. Otherwise server order is kept.
		if (knownPlaces.size() > MAX_KNOWN_PLACES) {				


			log("Too many known places configured.  Will on monitor the " + MAX_KNOWN_PLACES + " closest ones.");

			//try to get the user's current location
			Location loc = KronosLocationService.getCurrentLocation(KronosMobile.getInstance());

			//on error, if there is no location available, settle for the last location
			if (loc == null) {
				log("Location fix unavailable.  Will use last known location.");
				loc = geoTaggingPrefs.getLastLocation();
			} 

			if (loc != null) {
				Location tmpLoc = loc;
				
				//log Proximity Alerts set before sorting
				logKpOrder("Before", knownPlaces, tmpLoc);
				
				//sort the KPs in order of highest priority, the KPs that 
				//are closest to the current user location
				Collections.sort(knownPlaces, new Comparator<KnownPlace>() {
					@Override
					public int compare(KnownPlace place0, KnownPlace place1) {
						Float distance0 = distanceFrom(place0, tmpLoc);
						Float distance1 = distanceFrom(place1, tmpLoc);
						return distance0.compareTo(distance1);
					}				
				});
				
				//log Proximity Alerts set after sorting
				logKpOrder("After", knownPlaces, loc);
			} else {
				log("Current location unknown.  Will not be able to sort Known Places.");
			}
			
		}

		// Trims from the end. After sorting, the farthest places go; unsorted, the last ones in
		// server order go.
		while (knownPlaces.size() > MAX_KNOWN_PLACES) {
			//remove the excess Known Places from the end of the list
			int lastIndex = knownPlaces.size() - 1;
			log("Ignoring KnownPlace: " + knownPlaces.get(lastIndex).name + " as the app will monitor at most "  + MAX_KNOWN_PLACES + " Known Places.");
			knownPlaces.remove(lastIndex);
		} 
		
		return knownPlaces.size();
	}
	
	private List<KnownPlace> filterOutNFCKnownPlaces(List<KnownPlace> knownPlaces) {
		//copy the non-NFC Known Places into a new list
		List<KnownPlace> filteredKPs = new ArrayList<KnownPlace>();
		for(KnownPlace kp : knownPlaces) {
			if (!kp.hasNfcId()) {
				filteredKPs.add(kp);
			}
		}
		return filteredKPs;
	}

	private void logKpOrder(String timing, List<KnownPlace> knownPlaces, Location loc) {
		
		//walk through the knownPlaces to 'log' its order
		String prioritizedKps = "";
		for (KnownPlace kp : knownPlaces) {
			Float distance = 0F;
			
			if (loc != null) {
				 distance = distanceFrom(kp, loc);
			}
			
			if (prioritizedKps.length() > 0) {
				prioritizedKps += ",";
			}
			
			prioritizedKps += kp.name;
			prioritizedKps += "(" + distance + ")";
		}
		
		log(timing + ":" + prioritizedKps);
	}
	
	private static Float distanceFrom(KnownPlace kp, Location loc) {
		// 0 is returned when either coordinate is missing. Callers treat that as a real distance.
		Float distance = 0F;
			
		if (kp.latitude != null && kp.longitude != null) {
		 	Location kpLoc = new Location("kp");
		 	kpLoc.setLatitude(kp.latitude);
		 	kpLoc.setLongitude(kp.longitude);
		 	distance = KronosLocationService.distanceBetween(loc, kpLoc);
		}
		return distance;
	}

	private void log(String msg) {
		AppLog.info("KronosMobile", CLASS_NAME + "::" + msg);
	}

	protected long now() {
		return System.currentTimeMillis();
	}	

	protected long currentTime() {
		return now();
	}	

	public static String toDateStr(long millis) {
		return toDateStr(millis, true);
	}

	public static String toDateStr(long millis, boolean includeParens) {
		Date d = new Date(millis);
		String res = dateFormatter.format(d);
		if(includeParens) {
			// The parenthesized form adds a space on each side for inline log text.
			res = " (" + res + ") ";
		}
		return res;
	}
	
	//inner class
	private static class MonitorInfo {
		String type;
		long start;
		long end;
		@Override
		public String toString() {
			// getWindow parses this format back, so the separators must match its split on '-'.
			return  type + "-" + start + "-" + end ;
		}
	}

	private KronosLocationService.LocationCallback locationChangeListener;

	private static DateFormat DF = new SimpleDateFormat("MM-dd'@'HH:mm");

	private static DateFormat dateFormatter = new SimpleDateFormat( "yyyy-MM-dd'T'HH:mm:ss");

	public void setGeoTaggingPrefs(GeoTaggingPrefs geoTaggingPrefs) {
		this.geoTaggingPrefs = geoTaggingPrefs;
	}

	public void setExtraParser(ExtraParser extraParser) {
		this.extraParser = extraParser;
	}

	public void setAlarmMgr(KMAlarmMgr alarmMgr) {
		this.alarmMgr = alarmMgr;
	}
	
	private void addFakeShift(List<ShiftWindow> shifts,	long clientServerTimeOffset) {
	}

	@Override
	public void simulateShiftStart () {
	}
	
}
