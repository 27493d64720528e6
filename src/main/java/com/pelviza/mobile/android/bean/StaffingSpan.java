/*
 * Pairs a LocationStaffings value with the StaffingContext it was built for, and passes both
 * through Parcels as a two-element array with the span first.
 */
package com.pelviza.mobile.android.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class StaffingSpan extends BaseBean {

    public LocationStaffings span;
    public StaffingContext context;

    public StaffingSpan() {
    }

    public void setContext(StaffingContext context) {
        this.context = context;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeArray(new Object[]{getSpan(), getContext()});
    }

    public LocationStaffings getSpan() {
        return span;
    }

    public StaffingContext getContext() {
        return context;
    }

    public void setSpan(LocationStaffings span) {
        this.span = span;
    }

    /**
     * Reads the array in the order writeToParcel writes it and sets the fields through the
     * setters. This class's loader is passed so both nested types can be recreated.
     */
    public StaffingSpan(Parcel in) {
        Object[] objects = in.readArray(getClass().getClassLoader());
        setSpan((LocationStaffings) objects[0]); 
        setContext((StaffingContext) objects[1]);
    }



    public static final Parcelable.Creator<StaffingSpan> CREATOR = new Parcelable.Creator<StaffingSpan>() {
        public StaffingSpan createFromParcel(Parcel in) {
            return new StaffingSpan(in);
        }

        public StaffingSpan[] newArray(int size) {
            return new StaffingSpan[size];
        }
    };


 
}
