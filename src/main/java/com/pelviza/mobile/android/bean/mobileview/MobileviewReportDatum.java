/*
 * Holds one report row of three display strings plus an optional list of name/value details, and
 * moves it across Android Parcels as a single object array.
 */
package com.pelviza.mobile.android.bean.mobileview;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * Datum for report. The report will have 3 text columns. The details list is
 * parceled along with them.
 * 
 */
public class MobileviewReportDatum implements Parcelable {

    private String text1;
    private String text2;
    private String text3;
    public List<MobileviewReportDetail> details;

    /**
     * Getters turn a null text into an empty string, while the field itself and the parcel keep
     * the null.
     */
    public String getText1() {
        return text1 != null ? text1 : "";
    }

    public void setText1(String text1) {
        this.text1 = text1;
    }

    public String getText2() {
        return text2 != null ? text2 : "";
    }

    public void setText2(String text2) {
        this.text2 = text2;
    }

    public String getText3() {
        return text3 != null ? text3 : "";
    }

    public void setText3(String text3) {
        this.text3 = text3;
    }

    public MobileviewReportDatum() {

    }

    /**
     * Reads the array written by writeToParcel, so indices 0 to 3 must keep that array's order.
     * This class's loader is passed so the detail elements can be recreated.
     */
    public MobileviewReportDatum(Parcel in) {
        Object[] stuff = in.readArray(getClass().getClassLoader());
        text1 = (String) stuff[0];
        text2 = (String) stuff[1];
        text3 = (String) stuff[2];
        details = (List<MobileviewReportDetail>) stuff[3];
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeArray(new Object[] { text1, text2, text3, details });

    }

    public static final Parcelable.Creator<MobileviewReportDatum> CREATOR = new Parcelable.Creator<MobileviewReportDatum>() {

        @Override
        public MobileviewReportDatum createFromParcel(Parcel source) {
            return new MobileviewReportDatum(source);
        }

        @Override
        public MobileviewReportDatum[] newArray(int size) {
            return new MobileviewReportDatum[size];
        }

    };

}
