/*
 * Singleton facade that forwards each call to ServerDatabaseHelper.getInstance(), fetched anew on
 * every call, so callers never hold the helper themselves. The method names here differ from the
 * helper methods they call; the delegate each one uses is what defines its meaning.
 */
package com.pelviza.mobile.android.common.data;

import com.pelviza.mobile.android.bean.RecordDetails;

import java.util.List;

public class DataAccess {

	static DataAccess INSTANCE = new DataAccess();
	
	public static DataAccess getInstance() {
		return INSTANCE;
	}
	
	public void saveBean(RecordDetails bean) {
		getStore().addServer(bean);
	}

	public void clearAll() {
		getStore().clearSession();
	}
	
	/**
	 * Stores 0 as the offline punch value for the key; setFlag stores 1, and findInteger reads it
	 * back.
	 */
	public void clearFlag(String key) {
		getStore().setOfflinePunchAvailable(key, 0);
	}

	public void deleteById(int i) {
		getStore().deleteServer(i);
	}
	
	public RecordDetails loadLatest() {
		return getStore().getSession();
	}
	
	public List<String> listKeys() {
		return getStore().getDisplayNames();
	}
	
	public List<String> listNames() {
		return getStore().getServerEntries();
	}

	public String findTextValue(String key) {
		return getStore().getLastOfflineUserName(key);
	}

	public String findAltValue(String string) {
		return getStore().getLastOnlineUserName(string);
	}

	public String findOtherValue(String key) {
		return getStore().getLogonSettings(key);
	}
	
	public Integer findInteger(String key) {
		return getStore().getOfflinePunchAvailable(key);
	}
	
	public RecordDetails findBean(String displayName) {
		return getStore().getServer(displayName);
	}

	/**
	 * Every method resolves the store through this call, so overriding it redirects all of them.
	 */
	public ServerDatabaseHelper getStore() {
		return ServerDatabaseHelper.getInstance();
	}

	/**
	 * Returns whatever getServerId gives for the display name.
	 */
	public int findCount(String displayName) {
		return getStore().getServerId(displayName);
	}

	public String findLabel(String pref) {
		return getStore().getUrlByDisplayName(pref);
	}
	
	/**
	 * Forwards the display name to updateSession.
	 */
	public void removeByName(String displayName) {
		getStore().updateSession(displayName);
	}
	
	public void updateBean(RecordDetails bean) {
		getStore().updateLoginTime(bean);
	}
	
	public void putPair(String prefName, String value) {
		getStore().setLastOfflineUserName(prefName, value);
	}

	public void putOther(String string, String number) {
		getStore().setLastOnlineUserName(string, number);
	}

	public void putRecord(String key, String value) {
		getStore().setLogonSettings(key, value);
	}
	
	public void setFlag(String key) {
		getStore().setOfflinePunchAvailable(key, 1);
	}

	public void putIndexed(int key, String value) {
		getStore().updateDisplayName(key, value);
	}


}
