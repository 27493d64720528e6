/*
 * Outcome of a punch evaluation: an action, either forward to the server or one of six rejection
 * reasons, plus a fence status. It defaults to forward with NONE.
 */
package com.pelviza.mobile.android.punch;

public class PunchResult {

	public enum PunchAction
	{
		FORWARD_PUNCH_TO_SERVER,
		REJECT_PUNCH_OUTSIDE_FENCE,
		REJECT_PUNCH_LOCATION_INFO_MISSING,
		REJECT_INVALID_LOCATION_CONFIGURATION,
		REJECT_PUNCH_NFC_EXPIRED,
		REJECT_PUNCH_NFC_INFO_MISSING,
		REJECT_PUNCH_NFC_TRX_ALTERED
	}

	public enum FenceStatus
	{
		NONE,
		OUTSIDE_FENCE,
		UNVERIFIED_LOCATION,
		OUTSIDE_NFC,
		UNVERIFIED_NFC
	}
	
	public PunchAction punchAction = PunchAction.FORWARD_PUNCH_TO_SERVER;
	public FenceStatus fenceStatus = FenceStatus.NONE;
}
