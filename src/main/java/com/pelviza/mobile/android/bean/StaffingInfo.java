/*
 * Holds a location staffing list and a staffing context and sends them through a Parcel as a
 * two-slot array, with the list at index 0 and the context at index 1. The Parcel constructor
 * restores both through the setters in that same order.
 */
package com.pelviza.mobile.android.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class StaffingInfo extends ABean {

    public LocationStaffingList locationStaffingList;

    public StaffingContext staffingContext;

    public StaffingInfo() {
        // no-arg constructor
    }

    public LocationStaffingList getLocationStaffingList() {
        return locationStaffingList;
    }

    public void setLocationStaffingList(LocationStaffingList locationStaffingList) {
        this.locationStaffingList = locationStaffingList;
    }

    public StaffingContext getStaffingContext() {
        return staffingContext;
    }

    public void setStaffingContext(StaffingContext staffingContext) {
        this.staffingContext = staffingContext;
    }

    public static final Parcelable.Creator<StaffingInfo> CREATOR = new Parcelable.Creator<StaffingInfo>() {
        @Override
        public StaffingInfo createFromParcel(Parcel in) {
            return new StaffingInfo(in);
        }

        @Override
        public StaffingInfo[] newArray(int size) {
            return new StaffingInfo[size];
        }
    };

    public StaffingInfo(Parcel in) {
        // This class's loader lets readArray rebuild the nested parcelable objects, and the casts
        // rely on the write order below.
        Object[] pa = in.readArray(getClass().getClassLoader());
        setLocationStaffingList((LocationStaffingList) pa[0]);
        setStaffingContext((StaffingContext) pa[1]);
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {

        // Either entry may be null; writeArray stores the nulls, and they come back as null.
        Object[] pa = {
                getLocationStaffingList(),
                getStaffingContext()
        };
        out.writeArray(pa);
    }
}
