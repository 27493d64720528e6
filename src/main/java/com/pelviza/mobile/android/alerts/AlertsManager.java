/*
 * Singleton that keeps the alert cache in step with push events and session changes. As an
 * Observer it reacts to SessionData events. Login, logoff and unauthorized responses clear the
 * cache and reset the registration flag, and showing the home screen registers with the push
 * provider. A pushed UUID that is not yet cached is fetched over REST and added, and a cleared
 * UUID is removed. Both push handlers do nothing until the cache reports it is initialized.
 */
package com.pelviza.mobile.android.alerts;

import android.content.Context;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.pelviza.mobile.android.KronosMobile;
import com.pelviza.mobile.android.SessionData;
import com.pelviza.mobile.android.bean.xml.Notification2;
import com.pelviza.mobile.android.http.rest.RESTResponse;
import com.pelviza.mobile.android.http.rest.ResponseHandlerAdapter;
import com.pelviza.mobile.android.logging.AppLog;
import com.pelviza.mobile.android.preferences.AppPreferences;
import com.pelviza.mobile.android.serviceproviders.IPushNotificationProvider;
import com.pelviza.mobile.android.serviceproviders.PushNotificationFactory;

import java.util.Observable;

@Singleton
public class AlertsManager implements AlertsEventListener {

	private static String logPrefix = "AlertsMgr::";
	
	@Inject private com.pelviza.mobile.android.utils.PlayServicesChecker googlePlayMgr;
	private AlertCache2 alertCache;
	
	/**
	 * Guards registerForPush so the provider is registered at most once between the session resets
	 * in onAppEvent.
	 */
	private boolean registeredWithProvider = false;

	@Inject
	public AlertsManager(AlertCache2 cache) {
		this.alertCache = cache;
	}

	private void fetchAlert(String uuid) {
		AlertUtils.getRequest(uuid, new ResponseHandlerAdapter() {
			private Notification2 notification;
			
			@Override
			public void onSuccessInBackground(int requestCode, RESTResponse response, int statusCode, Context context) {
				// Parsing runs in the background callback, and the result is kept in a field so
				// the later success callback can add it to the cache.
				this.notification = Notification2.parse(context, response.getRepresentation());
			}
			
			@Override
			public void handleSuccessResponse(int requestCode, RESTResponse response, int statusCode, Context context) {
				logDebug("Recieved successful response for notification read.  Will add item to cache.  UUID="+uuid);
				alertCache.addAlert(this.notification);
			}
		}).execute();
	}
	
	private void registerForPush() {
		KronosMobile appContext = KronosMobile.getInstance();
		boolean demoMode = AppPreferences.isDemoMode(appContext);
		boolean offline = AppPreferences.isOfflineEnabled(appContext);
		// Skipped when the Notifications capability is off, when registration already happened, or
		// when the app is in demo or offline mode.
		if (!isNotificationsEnabled(appContext) || registeredWithProvider || demoMode || offline) {
			logDebug("Bypassing GCM registration.");
			return;
		}
		
		logDebug("About to register with Notification Provider");
		
		IPushNotificationProvider pushProvider = PushNotificationFactory.getInstance().getProvider();
		if (pushProvider != null) {
			pushProvider.register();
		}
		
		// Set even when no provider is available, so a missing provider is not tried again until
		// the next session reset.
		registeredWithProvider = true;
	}
	
	private void logDebug(String p_Message)
	{
		AppLog.info("UKGMobile", logPrefix + p_Message);
	}
	
	private void onAppEvent(SessionData event) {
		switch (event.getEvent()) {
			case ONLINE_LOGIN:
			case OFFLINE_LOGIN:
			case LOGOFF:
			case UNAUTHORIZED_RESPONSE:
				//Clear out the stored list of alerts
				registeredWithProvider = false;
				alertCache.clear();
				break;
			case SHOW_HOME_SCREEN:
				registerForPush();
				break;
			default:
				break;
		}
	}
		
	public static boolean isNotificationsEnabled(Context context) {
		return AppPreferences.getCapabilityBoolean(context, "Notifications", false);
	}

	@Override
	public void onNotificationReceived(String uuid) {
		if (alertCache.isInitialized() && !alertCache.containsAlert(uuid)) {
			fetchAlert(uuid);
		}
	}
	
	@Override
	public void onNotificationCleared(String uuid) {
		if (alertCache.isInitialized()) {
			alertCache.removeAlert(uuid);
		}
	}

	@Override
	public void update(Observable o, Object arg) {
		if (arg instanceof SessionData) {
			SessionData sessionEvent = (SessionData)arg;
			onAppEvent(sessionEvent);
		}
	}
}
