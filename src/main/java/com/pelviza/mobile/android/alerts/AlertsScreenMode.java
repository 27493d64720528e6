/*
 * Names the two modes of the alerts screen, viewing and editing.
 */
package com.pelviza.mobile.android.alerts;

public enum AlertsScreenMode
{
	VIEW,
	EDIT;
}
