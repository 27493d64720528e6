/*
 * Report view whose body is a list of report data, parcelled as a second array after the base view
 * fields.
 */
package com.pelviza.mobile.android.bean.mobileview;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class MobileViewAccordianReport extends MobileView {

    public List<MobileviewReportDatum> data;

    public MobileViewAccordianReport(Parcel in) {
        // The base fields are read first, because they come first in the parcel.
        super(in);
        Object[] arr = in.readArray(getClass().getClassLoader());
        // Unchecked cast; the element type is not verified when unparcelled.
        data = (List<MobileviewReportDatum>) arr[0];
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeArray(new Object[] { data });
    }

    public MobileViewAccordianReport() {
    }

    /**
     * Lets Android rebuild the view from a parcel through the parcel constructor.
     */
    public static final Parcelable.Creator<MobileViewAccordianReport> CREATOR = new Parcelable.Creator<MobileViewAccordianReport>() {
        @Override
        public MobileViewAccordianReport createFromParcel(Parcel source) {
            return new MobileViewAccordianReport(source);
        }

        @Override
        public MobileViewAccordianReport[] newArray(int size) {
            return new MobileViewAccordianReport[size];
        }
    };
}
