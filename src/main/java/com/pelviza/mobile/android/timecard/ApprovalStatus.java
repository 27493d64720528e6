/*
 * Lists manager and employee approval and signoff states, plus NONE.
 */
package com.pelviza.mobile.android.timecard;

public enum ApprovalStatus {
	NOT_APPROVED, MGR_APPROVED, SIGNED_OFF, MGR_PARTIALLY_APPROVED, EMP_NOT_APPROVED, EMP_APPROVED, EMP_PARTIALLY_APPROVED, NONE;
}
