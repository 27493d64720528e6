/*
 * Holds the day, location, location IDs and zone of a staffing context change that has not yet
 * been applied, through plain getters and setters. It implements Parcelable so it can travel
 * between Android components. The parcel constructor must read fields in the same order that
 * writeToParcel writes them.
 */
package com.pelviza.mobile.android.staffing;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelviza.mobile.android.bean.StaffingContext;

/**
 * A structure for holding values associated with a pending staffing context change.
 */
public class PendingStaffingContext implements Parcelable {

    private StaffingContext.Day day;
    private String location;
    private String locationIDs;
    private String zone;

    public PendingStaffingContext() {
    }

    public void setDay(StaffingContext.Day day) {
        this.day = day;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setLocationIDs(String locationIDs) {
        this.locationIDs = locationIDs;
    }

    public void setZone(String zone) {
        this.zone = zone;
    }

    public StaffingContext.Day getDay() {
        return day;
    }

    public String getLocation() {
        return location;
    }

    public String getLocationIDs() {
        return locationIDs;
    }

    public String getZone() {
        return zone;
    }

    // Parcelable code
    protected PendingStaffingContext(Parcel in) {
        // The order here (day, location, locationIDs, zone) must match writeToParcel. Reordering
        // either side shifts every value into the wrong field. readValue pairs with writeValue,
        // which also handles a null day.
        day = (StaffingContext.Day)in.readValue(getClass().getClassLoader());
        location = in.readString();
        locationIDs = in.readString();
        zone = in.readString();
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(day);
        dest.writeString(location);
        dest.writeString(locationIDs);
        dest.writeString(zone);
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    /**
     * Android looks up this static CREATOR field to rebuild instances. It delegates to the
     * protected parcel constructor.
     */
    public static final Parcelable.Creator<PendingStaffingContext> CREATOR = new Parcelable.Creator<PendingStaffingContext>() {
        @Override
        public PendingStaffingContext createFromParcel(Parcel in) {
            return new PendingStaffingContext(in);
        }

        @Override
        public PendingStaffingContext[] newArray(int size) {
            return new PendingStaffingContext[size];
        }
    };
}
