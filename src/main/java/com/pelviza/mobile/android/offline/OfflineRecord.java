/*
 * A plain holder for one user's offline-logon fields. It is filled through setters and read
 * through getters with no checks, so null strings pass through unchanged, and the flag stays false
 * until it is set.
 */
package com.pelviza.mobile.android.offline;

/**
 * One USERS row of the mobile database: who may log on offline on this device.
 */
public class OfflineRecord {

	private int recordId;
	private String userName;
	private String personNum;
	private String badgeNumber;
	/**
	 * False by default, so a record that never calls setOfflineAllowed reports that offline logon
	 * is not allowed.
	 */
	private boolean offlineAllowed;

	public void setRecordId(int recordId) { this.recordId = recordId; }

	public String getUserName() { return userName; }
	public void setUserName(String userName) { this.userName = userName; }

	public String getPersonNum() { return personNum; }
	public void setPersonNum(String personNum) { this.personNum = personNum; }

	public String getBadgeNumber() { return badgeNumber; }
	public void setBadgeNumber(String badgeNumber) { this.badgeNumber = badgeNumber; }

	public boolean isOfflineAllowed() { return offlineAllowed; }
	public void setOfflineAllowed(boolean offlineAllowed) { this.offlineAllowed = offlineAllowed; }
}
