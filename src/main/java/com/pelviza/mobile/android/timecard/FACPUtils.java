/*
 * Answers whether the current user may add or remove timecard sign-offs and approvals. For each
 * check, the MGR role selects the SA_ permission, and every other role, null included, selects the
 * EA_ one. Three checks look the name up in a passed AccessPermissions and return false when that
 * is null. The add-approval check instead reads a flag from a PermissionSet built from the
 * context.
 */
package com.pelviza.mobile.android.timecard;

import android.content.Context;

import com.pelviza.mobile.android.bean.AccessPermissions;
import com.pelviza.mobile.android.preferences.PermissionSet;

public class FACPUtils {

    public static boolean isAddSignOffFACPSupported(TimecardRole role, AccessPermissions facPs) {

        String FACPSignOffItemName = role == TimecardRole.MGR ? "SA_ADD_SIGNOFF" : "EA_ADD_SIGNOFF";

        if (facPs != null)
            return facPs.isAllowed(FACPSignOffItemName);
        else
            return false;
    }

    public static boolean isRemoveSignOffFACPSupported(TimecardRole role, AccessPermissions facPs) {

        String FACPSignOffItemName = role == TimecardRole.MGR ? "SA_REMOVE_SIGNOFF" : "EA_REMOVE_SIGNOFF";

        if (facPs != null)
            return facPs.isAllowed(FACPSignOffItemName);
        else
            return false;
    }

    public static boolean isAddApprovalFACPSupported(Context context, TimecardRole role) {
        PermissionSet facp = new PermissionSet(context);
        return facp.hasFlag(role == TimecardRole.MGR ? PermissionSet.AccessFlag.SA_ADD_APPROVAL : PermissionSet.AccessFlag.EA_ADD_APPROVAL);
    }

    public static boolean isRemoveApprovalFACPSupported(TimecardRole role, AccessPermissions facPs) {

        String FACPItemName = role == TimecardRole.MGR ? "SA_REMOVE_APPROVAL" : "EA_REMOVE_APPROVAL";

        if (facPs != null)
            return facPs.isAllowed(FACPItemName);
        else
            return false;
    }
}
