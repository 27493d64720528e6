/*
 * Carries one name/value pair of report detail and parcels it as a two-element object array, so it
 * can travel inside MobileviewReportDatum's details list.
 */
package com.pelviza.mobile.android.bean.mobileview;

import android.os.Parcel;
import android.os.Parcelable;

public class MobileviewReportDetail implements Parcelable{

    private String name;
    private String value;
    /**
     * Unlike MobileviewReportDatum, these getters return null unchanged when a value was never
     * set.
     */
    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }
    public String getValue() {
        return value;
    }
    public void setValue(String value) {
        this.value = value;
    }
    
    public MobileviewReportDetail() {
        
    }
    
    /**
     * Element 0 is name and element 1 is value, matching the order writeToParcel uses, and either
     * may be null.
     */
    public MobileviewReportDetail(Parcel in) {
        Object[] stuff = in.readArray(getClass().getClassLoader());
        name = (String) stuff[0];
        value = (String) stuff[1];
    }
    
    @Override
    public int describeContents() {
        return 0;
    }
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeArray(new Object[] {name, value});
        
    }
  
    public static final Parcelable.Creator<MobileviewReportDetail> CREATOR = new Parcelable.Creator<MobileviewReportDetail>() {
        
        @Override
        public MobileviewReportDetail createFromParcel(Parcel source) {
            return new MobileviewReportDetail(source);
        }
        
        @Override
        public MobileviewReportDetail[] newArray(int size) {
            return new MobileviewReportDetail[size];
        }
        
    };
    
}
