/*
 * Holds seven public values for a timecard summary, six strings and a tag list, and round-trips
 * them through a Parcel as one Object array.
 */
package com.pelviza.mobile.android.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class TimecardSummary2 extends BaseBean {
    public String startTime;
    public String endTime;
    public String label;
    public String code;
    public List<String> tags;
    public String note;
    public String status;

    /**
     * The body is empty, so calling it leaves every field unchanged.
     */
    public void clearValues ()
    {
    }

    @Override
    public void writeToParcel (Parcel dest, int f)
    {
        // The array order must match the indexes the Parcel constructor reads; changing one side
        // requires changing the other.
        dest.writeArray(new Object[] {startTime, endTime, label, code, tags, note, status});
    }

    public static final Parcelable.Creator<TimecardSummary2> CREATOR = new Parcelable.Creator<TimecardSummary2>() {

        @Override
        public TimecardSummary2 createFromParcel (Parcel source)
        {
            return new TimecardSummary2(source);
        }

        @Override
        public TimecardSummary2[] newArray (int size)
        {
            return new TimecardSummary2[size];
        }
    };

    public TimecardSummary2 () {}

    public TimecardSummary2 (Parcel in)
    {
        // Values come back by position, so vals[4] must be the tag list written by writeToParcel.
        Object [] vals = in.readArray(getClass().getClassLoader());
        startTime = (String) vals[0];
        endTime = (String) vals[1];
        label = (String) vals[2];
        code = (String) vals[3];
        tags = (List<String>) vals[4];
        note = (String) vals[5];
        status = (String) vals[6];
    }

}
