/*
 * Tests access rights held as bits of one long, taken either directly or from the stored logon
 * settings' access control points.
 */
package com.pelviza.mobile.android.preferences;

import android.content.Context;

import java.util.Collection;

public class PermissionSet {
	
	public enum AccessFlag {
		TCE_COMMENTS(0),
		TIMECARD_RESOLVE_EXCEPTIONS(25),
		SA_ADD_APPROVAL(33),
		SA_PUNCH_EDITS(34),
		SA_VIEW_SCHEDULER(35),
		SA_DISPLAY_DAY_BEFORE_AND_AFTER(36),
		SA_VIEW_PAYCODE_AMOUNTS(38),
		EA_ADD_APPROVAL(32),
		EA_DISPLAY_DAY_BEFORE_AND_AFTER(37),
		EA_VIEW_PAYCODE_AMOUNTS(39),
		TS_JOB_TRANSFERS(40),
		TS_ACCOUNT_TRANSFERS(41),
		TS_WORKRULE_TRANSFERS(42),
		TS_CANCEL_MEAL_DEDUCTS(43),
		EXT_MOBILE_AUTH_WITH_NO_LOCAL_AUTH(44),
		EXT_MA_LOCAL_AUTH_WO_FINGERPRINT(45);
		
		private long bit;
		
		private AccessFlag(int bit) {
			// Each constant's number is a bit position: TS_JOB_TRANSFERS(40) becomes the mask 1L
			// << 40, and the long shift keeps positions above 31 from overflowing an int.
			this.bit = 1L << bit;
		}
	}
	
	private long flags;
	
	public PermissionSet(long flags) {
		this.flags = flags;
	}

	public PermissionSet(Context ctx) {
		this(AppPreferences.getLogonSettings(ctx).accessControlPoints);
	}
	
	/**
	 * ORs the flags' masks together; an empty collection yields 0, which makes containsAll true
	 * and containsAny false.
	 */
	private long combine(Collection<AccessFlag> requestedFlags) {
		long requestedMask = 0;
		for (AccessFlag flag : requestedFlags) {
			requestedMask = requestedMask | flag.bit;
		}
		return requestedMask;
	}
	
	public boolean containsAll(Collection<AccessFlag> requestedFlags) {
		long mask = combine(requestedFlags);
		return (flags & mask) == mask;
	}
	
	public boolean containsAny(Collection<AccessFlag> requestedFlags) {
		long mask = combine(requestedFlags);
		return (flags & mask) != 0;
	}

	/**
	 * True when any bit of the mask is set, not only when all of them are.
	 */
	public boolean hasMask(long mask) {
		return (flags & mask) != 0;
	}
	
	public boolean hasFlag(AccessFlag flag) {
		return hasMask(flag.bit);
	}
}
