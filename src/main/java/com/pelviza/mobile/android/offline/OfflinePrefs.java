/*
 * Keeps the offline-login state in Android SharedPreferences. The constructor reads every key into
 * fields, setters change only those fields, and write() stores all of them back in one commit, so
 * callers must call write() after setting values or the changes are lost. Each instance holds its
 * own copy. An instance created before another instance's write keeps the old values, and its own
 * write puts them back.
 */
package com.pelviza.mobile.android.offline;

import android.content.Context;
import android.content.SharedPreferences;

public class OfflinePrefs {
	private static final String OFFLINE_PREF_CATEGORY = null;
	private static final String BOOT_SINCE_LOGON = "BootSinceLogon";
	private static final String IS_OFFLINE = "IS_OFFLINE";
	private static final String LAST_ONLINE_USERNAME = "LastOnlineUsername";
	private static final String LAST_OFFLINE_USERNAME = "LastOfflineUsername";
	private static final String LAST_SERVER="LastServer";

	private static final String  SERVER_TIME_AT_LOGON = "ServerTimeAtLogon";
	private static final String  DEVICE_UPTIME_AT_LOGON = "DeviceUptimeAtLogon";

	private String lastOnlineUserName;
	private String lastOfflineUserName;
	private String lastServer;
	private boolean isOffline;
	private boolean bootSinceLastLogon;
	private long serverTimeAtLoginMS;
	private long deviceUptimeAtLoginMS;

	private Context context;

	/**
	 * Keys that were never stored load as null for names and server, false for flags and -1 for
	 * both login times.
	 */
	public OfflinePrefs(Context context) {
		this.context = context;

		SharedPreferences prefs = context.getSharedPreferences(OFFLINE_PREF_CATEGORY,Context.MODE_PRIVATE);
		lastServer = prefs.getString(LAST_SERVER, null);
		lastOnlineUserName = prefs.getString(LAST_ONLINE_USERNAME, null);
		lastOfflineUserName = prefs.getString(LAST_OFFLINE_USERNAME, null);
		isOffline = prefs.getBoolean(IS_OFFLINE, false);
		bootSinceLastLogon = prefs.getBoolean(BOOT_SINCE_LOGON, false);
		serverTimeAtLoginMS = prefs.getLong(SERVER_TIME_AT_LOGON, -1);
		deviceUptimeAtLoginMS = prefs.getLong(DEVICE_UPTIME_AT_LOGON, -1);
	}

	/**
	 * Stores all seven values, including unchanged ones, so the last instance to write wins for
	 * every key. commit() finishes writing before it returns.
	 */
	public void write() {
		SharedPreferences prefs = context.getSharedPreferences(OFFLINE_PREF_CATEGORY,Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(IS_OFFLINE, isOffline);
		editor.putBoolean(BOOT_SINCE_LOGON, bootSinceLastLogon);
		editor.putString(LAST_SERVER, lastServer);
		editor.putString(LAST_ONLINE_USERNAME, lastOnlineUserName);
		editor.putString(LAST_OFFLINE_USERNAME, lastOfflineUserName);
		editor.putLong(SERVER_TIME_AT_LOGON, serverTimeAtLoginMS);
		editor.putLong(DEVICE_UPTIME_AT_LOGON, deviceUptimeAtLoginMS);
		editor.commit();
	}

	public String getLastServer() { return lastServer; }
	public void setLastServer(String server) {
		this.lastServer = server;
	}
	
	public boolean getIsOffline() { return isOffline; }
	public void setIsOffline(boolean isOffline) {
		this.isOffline = isOffline;
	}
	public String getLastOnlineUserName() { return lastOnlineUserName; }
	public void setLastOnlineUserName(String lastOnlineUserName) {
		this.lastOnlineUserName = lastOnlineUserName;
	}
	public String getLastOfflineUserName() { return lastOfflineUserName; }
	public void setLastOfflineUserName(String lastOfflineUserName) {
		this.lastOfflineUserName = lastOfflineUserName;
	}
	/**
	 * Set true on device reboot and cleared on online login. While it is true, the stored uptime
	 * comes from an earlier boot.
	 */
	public boolean bootSinceLastLogon() {return bootSinceLastLogon; }
	public void setBootSinceLastLogon(boolean bootSinceLastLogon) {
		this.bootSinceLastLogon = bootSinceLastLogon; }

	/**
	 * Server UTC time in milliseconds as reported at the last online login, or -1 if never stored.
	 */
	public long getServerTimeAtLoginMS() {
		return serverTimeAtLoginMS;
	}

	public void setServerTimeAtLoginMS(long serverTimeAtLoginMS) {
		this.serverTimeAtLoginMS = serverTimeAtLoginMS;
	}

	/**
	 * Value of SystemClock.elapsedRealtime() at login. It can only be compared with readings taken
	 * during the same boot.
	 */
	public long getDeviceUptimeAtLoginMS() {
		return deviceUptimeAtLoginMS;
	}

	public void setDeviceUptimeAtLoginMS(long deviceUptimeAtLoginMS) {
		this.deviceUptimeAtLoginMS = deviceUptimeAtLoginMS;
	}
}
