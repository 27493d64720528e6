package com.pelviza.mobile.android.geotagging.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.commonsware.cwac.wakeful.WakefulIntentService;
import com.google.inject.Inject;
import com.pelviza.mobile.android.bean.xml.autocontext.KnownPlace;
import com.pelviza.mobile.android.geotagging.GeotaggingManager;
import com.pelviza.mobile.android.geotagging.GeotaggingManager2;
import com.pelviza.mobile.android.geotagging.service.BorderCrossingService;
import com.pelviza.mobile.android.logging.AppLog;

import java.util.List;

import roboguice.RoboGuice;

public class ProximityAlertReceiver extends BroadcastReceiver {
	/** A logging tag */
	private static final String TAG = ProximityAlertReceiver.class.getSimpleName();

	@Inject
	private GeotaggingManager2 geoMgr;

	/** Ensure we've been registered with the DI system. */
	private boolean registered = false;


	/**
	 * Get the known place , if specified
	 * @param intent Intent holding the information, if any.
	 * @return The single known place held by the intent, or null.
	 */
	private KnownPlace getKnownPlace(Intent intent) {
		// A place is returned only when the JSON holds exactly one; empty or multiple entries
		// yield null.
		String sJson = intent.getStringExtra(GeotaggingManager2.EXTRA_KNOWN_PLACE_JSON);
        
        if(sJson != null) {
			List<KnownPlace> knownPlaces = KnownPlace.listFromJson(sJson);
			if(knownPlaces.size() == 1) {
				return knownPlaces.get(0);
			}
		}
		return null;

	}
	

	/**
	 * Handle processing when a border crossing event is handled by this receiver.
	 * The processing depends on whether this crossing is "impactful" or not.
	 * Impactful is defined as:
	 *    - Shift Start Boundary & Entering = Impactful
	 *    - Shift End Boundary & Exiting = Impactful
	 * 
	 * @param ctx Context in which processing is done.
	 * @param intent Intent holding the details of the crossing.
	 * @param id The proximity alert ID.
	 */
	private synchronized void handleBorderCrossing(Context ctx, Intent intent, int id) {
		String winServerCsv = intent.getStringExtra(GeotaggingManager2.EXTRA_WIN_SERVER_CSV);
		// "entering" is a literal key, not a shared constant. A missing extra reads as false,
		// which counts as exiting.
		Boolean isEntering = intent.getBooleanExtra("entering", false);
		String shiftBoundaryType = intent.getStringExtra(GeotaggingManager2.EXTRA_SHIFT_BOUNDARY_TYPE);
		String sKnownPlace = intent.getStringExtra(GeotaggingManager2.EXTRA_KNOWN_PLACE_JSON);
		// A missing expiration reads as 0 and is forwarded unchanged.
		long expirationTimeMs = intent.getLongExtra(GeotaggingManager2.EXTRA_EXPIRATION_TIME_MS, 0);
		
		// Only impactful crossings reach BorderCrossingService; the rest are logged and dropped.
		if (isImpactfulCrossing(shiftBoundaryType, isEntering)) {
			log("Impactful border crossing detected.  Will post to server, monitor ID = " + id);
			// Extras are forwarded under the same keys they arrived with.
			Intent serviceIntent = new Intent(ctx, BorderCrossingService.class);
			serviceIntent.putExtra(GeotaggingManager2.EXTRA_REQUEST_ID, id);
			serviceIntent.putExtra(GeotaggingManager2.EXTRA_EXPIRATION_TIME_MS, expirationTimeMs);
			serviceIntent.putExtra(GeotaggingManager2.EXTRA_WIN_SERVER_CSV, winServerCsv);
			serviceIntent.putExtra("entering", isEntering);
			serviceIntent.putExtra(GeotaggingManager2.EXTRA_SHIFT_BOUNDARY_TYPE, shiftBoundaryType);
			serviceIntent.putExtra(GeotaggingManager2.EXTRA_KNOWN_PLACE_JSON, sKnownPlace);
			// sendWakefulWork holds a wake lock so the device stays awake until the service picks
			// up the work.
			WakefulIntentService.sendWakefulWork(ctx, serviceIntent);
		} else {
			log("Non-Impactful border crossing detected.  Will NOT post to server, monitor ID = " + id);
		}
	}

	/**
	 * Determine if this crossing is "impactful" or not.  Impactful is defined as:
	 * - Shift Start Boundary & Entering = Impactful
	 * - Shift End Boundary & Exiting = Impactful
	 * 
	 * @param shiftBoundaryType The shift boundary type to evaluate (SHIFTSTART/SHIFTEND)
	 * @param isEntering True -> Entering, False -> Exiting.
	 * @return Returns true if the crossing is impactful, false if not.
	 */
	/* package */ boolean isImpactfulCrossing(String shiftBoundaryType, Boolean isEntering) {
		boolean rv = false;

		// shiftBoundaryType must be non-null, or equals throws NullPointerException. SHIFTSTART
		// with entering is impactful, as is SHIFTEND with exiting; SHIFTSTART with exiting is not.
		if (shiftBoundaryType.equals(GeotaggingManager2.SHIFT_START) && isEntering) {
			rv = true;
		}
		else if (shiftBoundaryType.equals(GeotaggingManager2.SHIFT_END) && !isEntering) {
			rv = true;
		}
		return rv;
	}

	/**
	 * Determines whether the given proximity alert ID is active.
	 * @param proxAlertId Id of the proximity alert.
	 * @return Returns true if the proximity alert is active, or false if not.
	 */
	private boolean isActiveAlertId(int proxAlertId) {
		List<Integer> ids = geoMgr.getActiveProxAlertIds();
		boolean found = false;
		for(Integer id : ids) {
			// The Integer is unboxed against the int, so values are compared, not references.
			if (id == proxAlertId) {
				found = true;
				break;
			}
		}
		return found;
	}


	/**
	 * Log the message at the INFO level.
	 * @param msg Logging message.
	 */
	private void log(String msg) {
		AppLog.info("ExampleApp", TAG +"::"+ msg);
	}


	/**
	 * Log when the proximity happens with what ID (the sequence number, which must match that
	 * stored in the list of active alert IDs held in the shared prefs).
	 * @param ctx Context
	 * @param intent The origination intent, holding details of the crossing.
	 * @param id Sequence number of alarm
	 */
	private void logCrossing(Context ctx, Intent intent, int id) {
		// Shown when the intent holds no single known place.
		String placeName = "???";
		
		KnownPlace place = getKnownPlace(intent);
		if (place != null) {
			placeName = place.name;
		}
		
		Boolean isEntering = intent.getBooleanExtra("entering", false);
		
		String enterExitText = isEntering ? "Entering " : "Exiting ";
		String sNow = GeotaggingManager.formatTime(System.currentTimeMillis());
		log(enterExitText + placeName + sNow  + " Proximity Alert ID = " + id);
	}

	@Override
	public void onReceive(Context ctx, Intent intent) {
		// A missing id reads as 0 and is accepted only if 0 is in the active list.
		int proxAlertId = intent.getIntExtra(GeotaggingManager2.EXTRA_REQUEST_ID, 0);

		// Same lazy one-time injection as in AlarmReceiver; geoMgr must be set before the
		// active-id check below.
		if (!registered) {
			registered = true;
			RoboGuice.getInjector(ctx).injectMembers(this);
		}

		// Alerts whose id has left the active list still arrive if registered earlier; dropping
		// them here keeps them from posting.
		if (!isActiveAlertId(proxAlertId)) {
			log("Discarding alert as it is no longer active, id = " + proxAlertId);
			return;
		}

		logCrossing(ctx, intent, proxAlertId);
		handleBorderCrossing(ctx, intent, proxAlertId);
	}
}
