package com.pelviza.mobile.android.alerts.pushnotifications.registarar;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.inject.Inject;
import com.pelviza.mobile.android.KronosMobile;
import com.pelviza.mobile.android.R;
import com.pelviza.mobile.android.bean.Logon;
import com.pelviza.mobile.android.http.rest.PlainRequestFactory;
import com.pelviza.mobile.android.logging.AppLog;
import com.pelviza.mobile.android.preferences.KronosMobilePreferences;
import com.pelviza.mobile.android.utils.GooglePlayMgr;

import java.io.IOException;

import org.restlet.data.Method;

import roboguice.RoboGuice;

/**
 * This class handles the push notification registration according to the GCM (Google Cloud Messaging)
 * framework.
 */
public class GCMRegistrar extends AsyncTask<Void, Void, Void> implements IPushNotificationProvider {

	/**
	 * String for log identification
	 */
	private static String CLASSTAG = "GCMRegistrar::";
	
	/**
	 * Google Play manager instance
	 */
	@Inject private GooglePlayMgr googlePlayMgr;
	
	/**
	 * placeholder for messages
	 */
	private String msg = null;
	
	/**
	 * token received from server
	 */
	private String token = null;
	
	/**
	 * placeholder for our application context
	 */
	private Context context = null;
	
	
	/**
	 * Constructor for the registrar
	 *
	 * @param context the application context
	 */
	public GCMRegistrar(Context context) {
		this.context = context;
		// This fills the @Inject fields, googlePlayMgr among them. doInBackground dereferences
		// that field, so injection must finish before execute() runs.
		RoboGuice.getInjector(context).injectMembers(this);
	}
	
	
	
	/* (non-Javadoc)
	 * @see android.os.AsyncTask#doInBackground(Params[])
	 */
	@Override
	protected Void doInBackground(Void... params) {		
		// Without Play services nothing registers, token stays null, and onPostExecute only logs a
		// warning.
		if (googlePlayMgr.isGooglePlayServiceAvailable()) {
			registerGcm();
		}
		return null;
	}
	
	/**
	 * Registers with gcm to get the registration token
	 */
	private void registerGcm() { 
		final String senderID = context.getString(R.string.gcm_sender_id);
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);
		String regid;
		
		try {
			if (gcm == null) {
				gcm = GoogleCloudMessaging.getInstance(context);
			}

			regid = gcm.register(senderID);
			msg = "Device registered, registration id=" + regid; //---- save the token for use by the application
			// token is written on the background thread and read in onPostExecute. AsyncTask runs
			// doInBackground to completion before onPostExecute starts.
			token = regid;
						
		} catch (IOException ex) {
			// On failure token stays null, so this message ends up in the warning instead of a
			// post.
			msg = "Error :" + ex.getMessage();
		} finally {
            gcm.close();
        }
		
	}
	
	
	/* (non-Javadoc)
	 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
	 */
	@Override
	protected void onPostExecute(Void param) {
		// This runs on the main thread after doInBackground, whether or not registration produced
		// a token.
		postTokenToWFCServer();	
	}
	
	/**
	 * Posts the token to the server
	 */
	private void postTokenToWFCServer() {
		if (token != null) {
			Logon logon = KronosMobilePreferences.getLogonSettings(context);
			// personId is used only in the log line and is not sent in the body.
			String personNum = logon.personId;
			logI("Posting GCM token to server: [" + personNum + "]");
			
			String uri = "/bridge/AlertRegistration/rest/{apiversion}/ServiceToken";
			// The body is <ServiceToken><Value>token</Value><Type>ANDROID</Type></ServiceToken>.
			StringBuffer body = new StringBuffer("<ServiceToken><Value>");
			body.append(token);
			body.append("</Value><Type>ANDROID</Type></ServiceToken>");	
			// The dispatch uses the application-wide context from KronosMobile, which shadows the
			// field.
			Context context = KronosMobile.getInstance();
			
			PlainRequestFactory.dispatch(context, Method.POST, uri, body.toString(), null, null, null, null, true);
		} else {
			logW("Unable to obtain GCM token! " + msg);
		}
	}
	
	
	/**
	 * Performs logging in info level
	 * @param msg
	 */
	private void logI(String msg) {
		AppLog.info("KronosMobile", CLASSTAG+msg);
	}
	
	
	/**
	 * Performs logging in warning level
	 * @param msg
	 */
	private void logW(String msg) {
		AppLog.warn("KronosMobile", CLASSTAG+msg);
	}



	/* (non-Javadoc)
	 * @see com.pelviza.mobile.android.alerts.pushnotifications.registarar.IPushNotificationProvider#register()
	 */
	@Override
	public void register() {
		// AsyncTask.execute may run only once per instance. Calling register() twice on the same
		// object throws IllegalStateException.
		execute();
	}

	
	
}
