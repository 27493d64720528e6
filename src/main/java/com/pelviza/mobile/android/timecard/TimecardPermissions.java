/*
 * Answers whether the user may add or remove approvals and signoffs. Each check picks the manager
 * SA_ flag when the role is MGR and the employee EA_ flag for any other role, null included.
 */
package com.pelviza.mobile.android.timecard;

import android.content.Context;

import com.pelviza.mobile.android.bean.AccessPermissions;
import com.pelviza.mobile.android.preferences.PermissionSet;

public class TimecardPermissions {

	/**
	 * Reads the flag from a PermissionSet built from the context, while the three other checks use
	 * the AccessPermissions passed in.
	 */
	public static boolean canAddApproval(Context context, TimecardRole sel) {
		PermissionSet permissionSet = new PermissionSet(context);

		PermissionSet.AccessFlag accessFlag = PermissionSet.AccessFlag.EA_ADD_APPROVAL;
		if ( sel == TimecardRole.MGR ) {
			accessFlag = PermissionSet.AccessFlag.SA_ADD_APPROVAL;
		}
		
		return permissionSet.hasFlag( accessFlag );
	}
	
	/**
	 * A null accessPermissions denies the action; the two removal checks below do the same.
	 */
	public static boolean canAddSignoff(TimecardRole sel, AccessPermissions accessPermissions) {
		boolean addSignoff = false;
		String flag = sel == TimecardRole.MGR ? "SA_ADD_SIGNOFF" : "EA_ADD_SIGNOFF";
		if (accessPermissions != null && accessPermissions.isAllowed(flag)) {
			addSignoff = true;
		}
		
		return addSignoff;
	}
	
	public static boolean canRemoveApproval(TimecardRole sel, AccessPermissions accessPermissions) {
		boolean removeApproval = false;
		String flag = sel == TimecardRole.MGR ? "SA_REMOVE_APPROVAL" : "EA_REMOVE_APPROVAL";
		if (accessPermissions != null && accessPermissions.isAllowed(flag)) {
			removeApproval = true;
		}
		
		return removeApproval;
	}
	
	public static boolean canRemoveSignoff(TimecardRole sel, AccessPermissions accessPermissions) {
		boolean removeSignoff = false;
		String flag = sel == TimecardRole.MGR ? "SA_REMOVE_SIGNOFF" : "EA_REMOVE_SIGNOFF";
		if (accessPermissions != null && accessPermissions.isAllowed(flag)) {
			removeSignoff = true;
		}
		
		return removeSignoff;
	}
}
