/*
 * Two modes for the alert list: plain viewing or editing.
 */
package com.pelviza.mobile.android.alerts;

public enum AlertViewMode {
	VIEW, EDIT
}
