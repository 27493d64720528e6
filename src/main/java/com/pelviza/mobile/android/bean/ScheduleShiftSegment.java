/*
 * One timed segment of a scheduled shift that can travel through a Parcel and is ordered by start
 * time. writeToParcel and the Parcel constructor share a ten-slot array layout. compareTo, equals
 * and hashCode look only at startDateTime, so two segments with the same start count as equal even
 * if their job or type fields differ.
 */
package com.pelviza.mobile.android.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.joda.time.LocalDateTime;

/**
 * Segment of a scheduled shift.
 * 
 */
public class ScheduleShiftSegment extends ABean implements Comparable<ScheduleShiftSegment>
{

    // Members that map to XML names
    public String segmentType;
    public LocalDateTime startDateTime;
    public LocalDateTime endDateTime;
    /**
     * Package-private, unlike its neighbours, but still parcelled at slot 3.
     */
    boolean hasTransfer;
    public String jobName;
    public String jobPath;
    public String extra1;
    public String extra2;
    public String laborLevel;
    public String workRule;

    public ScheduleShiftSegment() {}
    
    public static final Parcelable.Creator<ScheduleShiftSegment> CREATOR = new Parcelable.Creator<ScheduleShiftSegment>()
        {
            @Override
            public ScheduleShiftSegment createFromParcel(Parcel in)
            {
                return new ScheduleShiftSegment(in);
            }

            @Override
            public ScheduleShiftSegment[] newArray(int size)
            {
                return new ScheduleShiftSegment[size];
            }
        };

    public ScheduleShiftSegment(Parcel in)
    {
        // Indices mirror writeToParcel: the two dates come first, followed by the string fields
        // with the transfer flag at slot 3.
        Object[] data = in.readArray(getClass().getClassLoader());
        this.startDateTime = toLocalDateTime(data[0]);
        this.endDateTime = toLocalDateTime(data[1]);
        this.segmentType = (String) data[2];
        this.hasTransfer = (Boolean) data[3];
        this.jobName = (String) data[4];
        this.jobPath = (String) data[5];
        this.extra1 = (String) data[6];
        this.extra2 = (String) data[7];
        this.laborLevel = (String) data[8];
        this.workRule = (String) data[9];
    }
    
    @Override
    public void writeToParcel(Parcel out, int flags)
    {
        out.writeArray(new Object[] { 
            toParcelable(startDateTime),
            toParcelable(endDateTime),
            segmentType,
            hasTransfer,
            jobName,
            jobPath,
            extra1,
            extra2, 
            laborLevel,
            workRule
        });
    }
    
    @Override
    public int compareTo(ScheduleShiftSegment obj)
    {
        // Both segments need a start time, because a null on either side throws
        // NullPointerException.
        return startDateTime.compareTo(obj.startDateTime);
    }

    @Override
    public boolean equals(Object obj)
    {
        if (obj == null || !(obj instanceof ScheduleShiftSegment))
            return false;
        // Equality follows the ordering, so segments starting at the same minute are equal.
        return compareTo((ScheduleShiftSegment) obj) == 0;
    }

    @Override
    public int hashCode() {
        // A null start hashes to 0; otherwise equal starts give equal hashes, which matches
        // equals.
        return startDateTime == null ? 0 : startDateTime.hashCode();
    }
}
