package com.pelviza.mobile.android.geotagging.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.inject.Inject;
import com.pelviza.mobile.android.alarms.AlarmType;
import com.pelviza.mobile.android.bean.xml.autocontext.KnownPlace;
import com.pelviza.mobile.android.geotagging.GeotaggingManager;
import com.pelviza.mobile.android.geotagging.GeotaggingManager2;
import com.pelviza.mobile.android.logging.AppLog;

import java.util.List;

import roboguice.RoboGuice;

public class AlarmReceiver extends BroadcastReceiver {
	/** A logging tag */
	private static final String TAG = AlarmReceiver.class.getSimpleName();

	@Inject
	private GeotaggingManager2 geoMgr;

	/** Ensure we've been registered with the DI system. */
	private boolean registered = false;


	/**
	 * Log the message at the INFO level.
	 * @param msg Logging message.
	 */
	private void log(String msg) {
		AppLog.info("ExampleApp", TAG +"::"+ msg);
	}


	/**
	 * Log when the alarm fired and with what ID (the sequence number, which must match that
	 * stored in the list of active alarm IDs held in the shared prefs).
	 * @param ctx Context
	 * @param shiftBoundaryType Shift boundary type of the alarm
	 * @param id Sequence number of alarm
	 */
	private void logAlarmFired(Context ctx, String shiftBoundaryType, int id) {
		String sNow = GeotaggingManager.formatTime(System.currentTimeMillis());
		log("Alarm fired at: " + sNow  + ", ID=" + id);
	}

	@Override
	public void onReceive(Context ctx, Intent intent) {
		// Receivers are created by Android, not by the injector, so members are injected once per
		// instance on the first receive; geoMgr is null before this.
		if (!registered) {
			registered = true;
			RoboGuice.getInjector(ctx).injectMembers(this);
		}

		// Only the border-crossing alarm action is handled; any other action is ignored.
		if (intent.getAction().equals(AlarmType.GEOTAGGING_BORDER_CROSSING.toString()))  {
			log("Alarm is a request to monitor known place border crossings.");

			// Extract parameters needed for the monitoring...
			List<KnownPlace> knownPlaces = KnownPlace.listFromJson(intent.getStringExtra(GeotaggingManager2.EXTRA_KNOWN_PLACE_JSON));
			// A missing duration reads as 0. A missing request id reads as -1 and is used only in
			// the log line.
			long monitorDuration = intent.getLongExtra(GeotaggingManager2.EXTRA_MONITOR_DURATION, 0);
			int requestId = intent.getIntExtra(GeotaggingManager2.EXTRA_REQUEST_ID, -1);
			String shiftBoundaryType = intent.getStringExtra(GeotaggingManager2.EXTRA_SHIFT_BOUNDARY_TYPE);
			String winServerCsv  = intent.getStringExtra(GeotaggingManager2.EXTRA_WIN_SERVER_CSV);
			
			logAlarmFired(ctx, shiftBoundaryType, requestId);

			// Start the monitoring on all known places...
			geoMgr.startBorderCrossingMonitoring(ctx, knownPlaces, monitorDuration, shiftBoundaryType, winServerCsv);
		}


	}
}
