package com.pelviza.mobile.android.geotagging.service;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.commonsware.cwac.wakeful.WakefulIntentService;
import com.pelviza.mobile.android.KronosMobile;
import com.pelviza.mobile.android.bean.LogonResponse;
import com.pelviza.mobile.android.bean.xml.autocontext.KnownPlace;
import com.pelviza.mobile.android.common.data.MobileDatabase;
import com.pelviza.mobile.android.geotagging.model.BorderCrossingRecord;
import com.pelviza.mobile.android.http.HttpLoader;
import com.pelviza.mobile.android.http.rest.RESTResponse;
import com.pelviza.mobile.android.http.rest.ResponseHandler;
import com.pelviza.mobile.android.http.rest.RestRequest3;
import com.pelviza.mobile.android.preferences.AppPreferences;
import com.pelviza.mobile.android.SessionData;
import com.pelviza.mobile.android.logging.AppLog;

import java.net.HttpURLConnection;
import java.util.List;
import java.util.TimeZone;

import org.restlet.data.Method;

/**
 * Posts one border crossing per intent. doWakefulWork blocks until a response arrives or the
 * expiration time passes.
 */
public class BorderCrossingService extends WakefulIntentService {

	private static final String TAG = BorderCrossingService.class.getSimpleName();
	/**
	 * Per-call state. doWakefulWork is synchronized and resets these fields before each send.
	 */
	private Intent intent;
	private boolean responseReceived;

	/**
	 * Builds the record from the following intent extras:
	 * <br>- known.place.json
	 * <br>- "entering"
	 * <br>- "shift.boundary.type"
	 * <br>- "win.server.csv"
	 *
	 * @param intent the intent carrying the extras
	 */
	private BorderCrossingRecord buildRecord(Intent intent) {
		KnownPlace knownPlace = findKnownPlace(intent);
		// The window has the form "start,end", e.g. "1000,2000". A missing extra throws
		// NullPointerException.
		String window = intent.getStringExtra("win.server.csv");
		//comma-separated start,end
		String[] components = window.split(",");
		String start = components[0];
		String end = components[1];
		//Terminology: Direction=enter|exit == IN|OUT
		String direction = (intent.getBooleanExtra("entering", false)) ? "IN" : "OUT";
		String shiftSide = intent.getStringExtra("shift.boundary.type");
		// knownPlace is null unless the JSON held exactly one place, and its id must parse as an
		// int.
		return new BorderCrossingRecord(direction, Integer.parseInt(knownPlace.id), Long.parseLong(start), Long.parseLong(end), shiftSide);

	}

	private KnownPlace findKnownPlace(Intent intent) {

		KnownPlace result = null;

		//the intent carries a JSON list that should hold exactly one known place
		String json = intent.getStringExtra("known.place.json");
		if (json != null) {
			List<KnownPlace> knownPlaces = KnownPlace.listFromJson(json);
			// Zero places or several places both give null.
			if (knownPlaces.size() == 1) {
				result = knownPlaces.get(0);
			}
		}
		return result;
	}

	private void logDebug(String message) {
		AppLog.info("MobileApp", TAG + "::" + message);
	}

	private void logInfo(String message) {
		AppLog.error("MobileApp", TAG + "::" + message);
	}

	public static void listTimeZones(String[] args) {
		String[] ids = TimeZone.getAvailableIDs();
		for (String id: ids) {
			System.out.println(id);
		}
	}

	/**
	 * Builds the border crossing XML from the intent and posts it with the user's feature token.
	 *
	 * On failure the request is sent again until a response arrives or the wait in doWakefulWork expires.
	 */
	private void sendBorderCrossing() {
		final KronosMobile application = KronosMobile.getInstance();
		final Intent sentIntent = intent;
		int requestId = intent.getIntExtra("request.id", 0);

		//build data
		String content = buildRecord(intent).toXml();

		String uri = "/bridge/geolocation/rest/{apiversion}/bordercrossing" + "";

		//get token
		MobileDatabase db = MobileDatabase.getDefaultInstance();
		LogonResponse logonResponse = AppPreferences.getLogonSettings(application);
		// The token is looked up per person for the com.pelviza.gt feature. Without one nothing is
		// sent, so the wait in doWakefulWork runs until expiry.
		MobileDatabase.FeatureTokenRecord featureRecord = db.getFeatureToken(logonResponse.personId, "com.pelviza.gt");

		//make request when a feature token exists
		if (featureRecord != null) {
			String token = featureRecord.getFeatureToken();
			logDebug("Attempting Border Crossing feature check - Found Feature Name: " + featureRecord.getFeatureName()
					+ " with a token value");

			RestRequest3 request = new RestRequest3(Method.POST, uri, null, content, new ResponseHandler() {
				@Override
				public void onError(int requestId, RESTResponse response, int status, Context context) {
					//not using
				}

				@Override
				public void onSuccessInBackground(int requestId, RESTResponse response, int status, Context context) {
					// This flag ends the wait loop in doWakefulWork and stops the resend in
					// onErrorInBackground.
					responseReceived = true;
					logDebug("Successfully processed border crossing response.");
					BorderCrossingRecord record = BorderCrossingRecord.parse(response.getRepresentation());
					//Pass the new, discovered extras values to the app.
					SessionData data = new SessionData(SessionData.SessionEvent.EXTRAS_EXTRAS_READ_ALL_ABOUT_IT);
					data.put("Extras",record.getExtras());
					KronosMobile.postEvent(data);
				}

				/**
				 * Logs the failure and sends the request again while no response has arrived.
				 */
				@Override
				public void onErrorInBackground(int requestId, RESTResponse response, int status, Context context) {

					String message = "Failed to post border crossing.  Response code = " + status;
					String details = response.readText();
					String tail = null;
					if (details != null) {
						// Only the first 300 characters of the body are logged.
						if (details.length() > 300) {
							tail = details.substring(0, 300) + "[********* TRUNCATED ********]";
						} else {
							tail = details;
						}
					}
					message = message + ", content = " + "\n" + tail;
					logInfo(message);

					if (status == HttpURLConnection.HTTP_UNAUTHORIZED) {
						HttpLoader.clearWebViewCache(context);
					}

					// Sends again from inside the callback. This stops once onSuccessInBackground or the
					// timeout in doWakefulWork has set responseReceived.
					if (!responseReceived && sentIntent == intent) {
						sendBorderCrossing();
					}
				}
				@Override
				public void onSuccess(int requestId, RESTResponse response, int status, Context context) {
					//not using
				}
			}, -99, application, "com.pelviza.gt", token);

			logDebug("" + requestId + " :Posting border crossing info to server:\nURI = " + uri + "\nXML = " + content);

			request.setBackground(true);
			requestCount++;
			// Integer division. Sends 1 to 9 wait 0 ms, sends 10 to 19 wait 100 ms, and from send
			// 200 the wait is capped at 2000 ms.
			delayMs = (requestCount / 10) * 100;
			delayMs = Math.min(delayMs, 2000);
			if (delayMs > 0) {
				sleepQuietly(delayMs);
			}
			request.execute();
		} else {
			logDebug("Failed Border Crossing feature check. Request will be cancelled - No feature token found for user: " + logonResponse.personId);
		}
	}

	private void sleepQuietly(long delay) {
		try {
			Thread.sleep(delay);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	private long requestCount;
	private long delayMs;

	public BorderCrossingService(String name) {
		super(name);
	}

	public BorderCrossingService() {
		super(BorderCrossingService.class.getSimpleName());
	}

	@Override
	protected synchronized void doWakefulWork(Intent intent) {

		this.intent = intent;
		responseReceived = false;
		requestCount = 0;
		delayMs = 0;
		sendBorderCrossing();

		// The expiration is compared with SystemClock.elapsedRealtime, so it must use that clock.
		// A missing extra gives 0, and the loop ends after the first 500 ms sleep.
		long expirationTimeMs = intent.getLongExtra("expiration.time.ms", 0);
		long now = 0;

		while (!responseReceived) {
			sleepQuietly(500);
			now = SystemClock.elapsedRealtime();
			logDebug("Waiting for border crossing response. [expr " + now + " - " + expirationTimeMs + "]");
			if (now > expirationTimeMs) {
				if (!responseReceived) {
					logDebug("Timeout waiting for border crossing response.  Giving up.");
					// Setting the flag also stops any later resend from onErrorInBackground.
					responseReceived = true;
					break;
				}
			}
		}
	}
}
