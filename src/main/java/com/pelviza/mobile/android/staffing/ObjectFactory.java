package com.pelviza.mobile.android.staffing;

import android.content.Context;

import com.pelviza.mobile.android.StaffingActivity;
import com.pelviza.mobile.android.adapter.StaffingAdapter;
import com.pelviza.mobile.android.bean.xml.LocationStaffingInfo;

import java.util.List;

/*
 * Factory for creating objects for the staffing activity.
 * Delegates to a replaceable ObjectCreator.
 */
public class ObjectFactory {

    /**
     * Single instance, created when the class loads and shared process-wide.
     */
    private static ObjectFactory instance = new ObjectFactory();

    private ObjectCreator creator = new ObjectCreator();

    // Do not instantiate objects directly.
    private ObjectFactory() {}

    public static ObjectFactory getInstance() {
        return instance;
    }

    // Replaces the creator used to build objects
    public void setCreator(ObjectCreator creator) {
        // Affects every later createAdapter call on the shared instance. Nothing rejects null, so
        // a null creator makes later calls throw.
        this.creator = creator;
    }

    public StaffingAdapter createAdapter(Context context, List<LocationStaffingInfo> staffingInfoList,
            StaffingActivity.StaffingDisplay display, StaffingActivity.StaffingSort sort) {
        return creator.createAdapter(context, staffingInfoList, display, sort);
    }
}
