/*
 * Alert kinds, each carrying the string that toString returns. Most strings equal the constant
 * name, but SCHEDULE_POSTED carries POSTSCHEDULE, so calling valueOf on its toString output fails
 * for that one constant.
 */
package com.pelviza.mobile.android.alerts.types;

public enum AlertType
{
	GEOTAGGING("GEOTAGGING"),
	GLOBALTIMEOFF("GLOBALTIMEOFF"),
	TcEditedByManager("TcEditedByManager"),
	TcApprovedByManager("TcApprovedByManager"),
	TcSignedoffByManager("TcSignedoffByManager"),
	PayPeriodBasedManagerNotification("PayPeriodBasedManagerNotification"),
	PayPeriodBasedEmployeeNotification("PayPeriodBasedEmployeeNotification"),
	GroupEditFailed("GroupEditFailed"),
	GroupEditCompleted("GroupEditCompleted"),
	// Scheduling
	REQUEST_TO_COVER("REQUEST_TO_COVER"),
	CHANGE_AVAILABILITY("CHANGE_AVAILABILITY"),
	SHIFT_SWAP("SHIFT_SWAP"),
	OPEN_SHIFT_REQUEST("OPEN_SHIFT_REQUEST"),
	GLOBAL_OPEN_SHIFT_REQUEST("GLOBAL_OPEN_SHIFT_REQUEST"),
	SCHEDULE_POSTED("POSTSCHEDULE");
	
	private final String name;
	
	private AlertType(String s)
	{
		name = s;
	}
	
	@Override
	public String toString()
	{
		return name;
	}
}
