/*
 * Two modes, VIEW and EDIT, for read-only or editable display.
 */
package com.pelviza.mobile.android.timecard;

public enum ViewMode {
	VIEW, EDIT;
}
