/*
 * Builds the StaffingAdapter from a context, the location staffing list, a display mode and a sort
 * order. ObjectFactory forwards to an instance of this class, which setCreator can replace.
 */
package com.pelviza.mobile.android.staffing;

import android.content.Context;

import com.pelviza.mobile.android.StaffingActivity;
import com.pelviza.mobile.android.adapter.StaffingAdapter;
import com.pelviza.mobile.android.bean.xml.LocationStaffingInfo;

import java.util.List;

/**
 * Creates objects for the staffing activity.
 */
public class ObjectCreator {

    public StaffingAdapter createAdapter(Context context, List<LocationStaffingInfo> staffingInfoList,
            StaffingActivity.StaffingDisplay display, StaffingActivity.StaffingSort sort) {
        return new StaffingAdapter(context, staffingInfoList, display, sort);
    }
}
