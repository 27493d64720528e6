package com.pelviza.mobile.android.offline;

import android.os.SystemClock;

import com.pelviza.mobile.android.KronosMobile;
import com.pelviza.mobile.android.SessionData;
import com.pelviza.mobile.android.bean.LogonResponse;
import com.pelviza.mobile.android.common.data.MobileDatabase;
import com.pelviza.mobile.android.logging.AppLog;
import com.pelviza.mobile.android.preferences.AppPreferences;

import java.util.Map;
import java.util.Observable;
import java.util.Observer;

/**
 * OfflineMgr is a singleton.
 * 
 * Messages are sent to this object using the Observable/Observer
 * interface.
 */
public class OfflineMgr implements Observer {

	/**
	 * Singleton OfflineMgr instance created at class-load time.
	 */
	private static OfflineMgr instance = new OfflineMgr();

	/**
	 * Flag signifying that a data load is needed
	 */
	private boolean needDataLoad = true;

	/**
	 * Database helper object.
	 */
	private MobileDatabase helper;

	// private methods
	private void handleAppMessage(SessionData message) {
		// In demo mode every message is ignored, so no offline prefs or local database rows
		// change.
		if (AppPreferences.isDemoMode(KronosMobile.getInstance())) {
			return;
		}
		Map<String, Object> map = message.getValues();
		String username = (String) map.get("UserName");

		switch (message.getEvent()) {
		case OFFLINE_LOGIN:
			handleOfflineLogin(username);
			break;
		// Clearing runs before the new server name and user row are written, so a first login (no
		// stored server) also clears; a null server name never does.
		case ONLINE_LOGIN: {
			LogonResponse bean = (LogonResponse) map.get("LogonBean");
			String serverName = (String) map.get("ServerName");
			handleOnlineLogin(username, serverName, bean);
			break;
		}
		case DEVICE_REBOOT:
			handleDeviceReboot();
			break;
		case SHOW_LOGON_SCREEN:
			handleShowLogonScreen();
			break;
		case PROCEED_TO_HOME:
			handleProceedToHome();
			break;
		case URI_FETCHED:
			String personNum = (String) message.get("personNum");
			String uri = (String) message.get("uri");
			String response = (String) message.get("response");
			helper.putUriValue(personNum, uri, response);
			break;
		default:
			break;
		}
	}

	private void handleDeviceReboot() {
		KronosMobile acx = KronosMobile.getInstance();
		AppLog.info("KronosMobile", "Device Reboot.  Setting offline flag.");
		OfflinePrefs prefs = new OfflinePrefs(acx);
		prefs.setBootSinceLastLogon(true);
		prefs.write();
	}

	/**
	 * After an online logon reaches home, the data offline work needs (punch FACPs, transfers,
	 * forms) is gathered and the punches and forms stored offline are uploaded, in the background.
	 */
	private void handleProceedToHome() {
		if ((offlineDataExists() || dataLoadNeeded()) && !AppPreferences.isOfflineEnabled(KronosMobile.getInstance())) {
			new OfflineDataSynchronizer(null, null, helper).execute();
		}
	}

	private void handleShowLogonScreen() {
		forceDataLoad();
	}

	private void handleOnlineLogin(String username, String serverName,
			LogonResponse bean) {
		KronosMobile acx = KronosMobile.getInstance();
		OfflinePrefs offPrefs = new OfflinePrefs(acx);
		String lastServer = offPrefs.getLastServer();

		// if server changed, clear local db 
		if(serverName != null && !serverName.equals(lastServer)) {
			String msg = "Server change detected: was=" + lastServer + ", is="+serverName;
			AppLog.info("KronosMobile", msg + ".\nWill clear server data.");
			helper.clearUriAndUserTables();
		}

		offPrefs.setLastOnlineUserName(username);
		offPrefs.setLastServer(serverName);
		offPrefs.write();

		helper.addOrUpdateUser(username, bean.personId, bean.currentBadgeNumber, bean.offlineAllowed, System.currentTimeMillis());

		long serverTimeMS = bean.utcServerTime;
		// Uptime from elapsedRealtime() restarts at boot, which is why the reboot flag is cleared
		// here and set again by handleDeviceReboot().
		long uptimeMS = SystemClock.elapsedRealtime();
		// A fresh instance re-reads the store after offPrefs.write(); its write() saves every
		// field, so creating it earlier would overwrite the user and server just stored.
		OfflinePrefs prefs = new OfflinePrefs(acx);
		prefs.setServerTimeAtLoginMS(serverTimeMS);
		prefs.setDeviceUptimeAtLoginMS(uptimeMS);
		prefs.setBootSinceLastLogon(false);
		prefs.write();
	}

	private void handleOfflineLogin(String username) {
		KronosMobile acx = KronosMobile.getInstance();
		OfflinePrefs offPrefs = new OfflinePrefs(acx);
		offPrefs.setIsOffline(true);
		offPrefs.setLastOfflineUserName(username);
		offPrefs.write();
	}

	// public methods

	/**
	 * @return true if data load is needed
	 */
	public boolean dataLoadNeeded() {
		return needDataLoad;
	}

	/**
	 * Force flag for data loading
	 * 
	 */
	public void forceDataLoad() {
		needDataLoad = true;
	}

	/**
	 * Responsible for the actual Obsever/Observable loop. This routine is
	 * called by the observable, with full genericity.
	 * 
	 * @param observable
	 *            the object that sent the notification
	 * @param data
	 *            the data the object wishes to notify us with
	 */
	@Override
	public void update(Observable observable, Object data) {
		if (data instanceof SessionData) {
			handleAppMessage((SessionData) data);
		}
	}

	/**
	 * Determine if the offline option is enabled: not already in offline
	 * mode and offline visibility set in settings.
	 * 
	 * @return true if the offline option is enabled
	 */
	public boolean isOfflineOptionEnabled() {
		KronosMobile acx = KronosMobile.getInstance();

		boolean offlineMode = AppPreferences.isOfflineEnabled(acx);
		boolean offlineVisible = AppPreferences.getOfflineFlag(acx);
		return (!offlineMode && offlineVisible);
	}

	/**
	 * @param username the username to lookup
	 * @return true if the username alows offline login
	 */
	public boolean userAllowedToLogonOffline(String username) {

		KronosMobile acx = KronosMobile.getInstance();
		OfflineRecord offlineUser = helper.getOfflineUser(username);

		boolean allowedInPrefs = false;
		boolean modulesAvail = false;
		boolean lastUserIsThisUser = false;

		// if user exists in local db...
		if (offlineUser != null) {
			// if their prefs allow offline logins...
			allowedInPrefs = offlineUser.isOfflineAllowed();
			// if there is some modules json available to use...
			String modRequest = "/bridge/modules/rest/{apiversion}/modules";
			modRequest = AppPreferences.getCapability(acx, modRequest);
			
			String response = helper.getUriValueOrDefault(offlineUser.getPersonNum(), modRequest, null);
			modulesAvail = response != null;

			// if user was last user...
			if (getLastOnlineUser() != null) {
				lastUserIsThisUser = offlineUser.getUserName().equals(
						getLastOnlineUser().getUserName());
			}
		}

		return (allowedInPrefs && modulesAvail && lastUserIsThisUser);
	}

	/**
	 * @return an OfflineTimestamp containing the current offline time value
	 */
	public OfflineTimestamp currentTime() {

		KronosMobile acx = KronosMobile.getInstance();
		OfflinePrefs prefs = new OfflinePrefs(acx);

		// Time elapsed since the last online login.
		long sinceLoginMS = (SystemClock.elapsedRealtime()
				- prefs.getDeviceUptimeAtLoginMS());
		long serverTimeAtLoginMS = prefs.getServerTimeAtLoginMS();
		long now;
		boolean server = false;

		boolean reboot = prefs.bootSinceLastLogon();
		if (reboot) {
			log("TimeStamp - using device time because of reboot since last login.");
		} else if (serverTimeAtLoginMS <= 0) {
			log("TimeStamp - using device time because server time not available.");
		} else if (prefs.getDeviceUptimeAtLoginMS() == -1 || sinceLoginMS <= 0) {
			log("TimeStamp - using device time because device uptime not available.");
		} else {
			log("TimeStamp - using server time. " + (sinceLoginMS / 1000)
					+ " seconds since login.");
			server = true;
		}

		// server time since login, otherwise device time
		now = server ? serverTimeAtLoginMS + sinceLoginMS : System.currentTimeMillis();
		return new OfflineTimestamp(server, now);
	}

	/**
	 * @return true if offline data exists from any source
	 */
	public boolean offlineDataExists() {
		return (offlinePunchDataExists() || offlineMVDataExists());
	}
	
	/**
	 * @return true if offline punch data exists
	 */
	public boolean offlinePunchDataExists() {
		int punchCount = helper.getPunchCount();
		return (punchCount > 0);
	}
	
	/**
	 * @return true if offline mobile view data exists
	 */
	public boolean offlineMVDataExists() {
		int mvCount = helper.getMobileViewCount();
		return (mvCount > 0);
	}

	/**
	 * @return OfflineRecord last user who did an offline login
	 */
	public OfflineRecord getLastOfflineUser() {
		KronosMobile acx = KronosMobile.getInstance();
		OfflinePrefs prefs = new OfflinePrefs(acx);
		String username = prefs.getLastOfflineUserName();
		return helper.getOfflineUser(username);
	}

	/**
	 * @return OfflineRecord last user who did an online login
	 */
	public OfflineRecord getLastOnlineUser() {
		KronosMobile acx = KronosMobile.getInstance();
		OfflinePrefs prefs = new OfflinePrefs(acx);
		String username = prefs.getLastOnlineUserName();
		return helper.getOfflineUser(username);
	}

	/**
	 * @return true if currently selected user can safely transition to online mode
	 */
	public boolean currentUserCanGoOnline() {
		boolean retValue = true;

		if (offlineDataExists()) {
			KronosMobile acx = KronosMobile.getInstance();
			OfflinePrefs prefs = new OfflinePrefs(acx);
			String lastOffUser = prefs.getLastOfflineUserName();
			String currentUser = AppPreferences.getLogonSettings(acx).username;
			retValue = (currentUser.equals(lastOffUser));
		}
		return retValue;
	}

	// methods to get & set static instance
	/**
	 * @return Singleton instance of OfflineMgr
	 */
	public static OfflineMgr getInstance() {
		// The same instance every time unless setInstance() replaced it.
		return instance;
	}
	public void setHelper(MobileDatabase helper) { this.helper = helper; }
	/**
	 * Replaces the instance that getInstance() returns.
	 */
	public static void setInstance(OfflineMgr instance) {
		OfflineMgr.instance = instance;
	}

	// private methods
	private OfflineMgr() {
		helper = MobileDatabase.getDefaultInstance();
	}

	private void log(String msg) {
		AppLog.info("KronosMobile", "OfflineMgr::" + msg);
	}

}
