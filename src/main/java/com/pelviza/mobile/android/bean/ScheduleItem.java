/*
 * A schedule shift row, which can be a header or a shift, that can travel through an Android
 * Parcel. writeToParcel packs eleven fields into one Object array, and the Parcel constructor
 * unpacks them by the same indices, so the two must always change together. getItemViewType tells
 * header rows from shift rows by isHeader. Equality is the base class's compareTo returning zero.
 */
package com.pelviza.mobile.android.bean;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.LocalDateTime;
import org.restlet.representation.Representation;

/**
 * Employee schedule shift item.
 */
public class ScheduleItem extends ScheduleAbstractItem
{
    /**
     * Key formed from this class's full name plus ".extra", used to name the bean in a response.
     */
    public static final String RESPONSE_BEAN_NAME = ScheduleItem.class.getName() +".extra";

    // Members that map to XML names
    public List<ScheduleShiftSegment> shifts;
    public LocalDateTime endDateTime;
    public String label;
    public String employeeName;
    public String employeeID;
    
    
    /**
     * Returns an empty list of schedule items; the response is not parsed.
     * 
     * @param context
     * @param xml
     * @return List of employee schedule entries
     */
    public static List<ScheduleItem> create(Context context, Representation xml)
    {
        List<ScheduleItem> scheduleItems = new ArrayList<ScheduleItem>();
        return scheduleItems;
    }

    public static final Parcelable.Creator<ScheduleItem> CREATOR = new Parcelable.Creator<ScheduleItem>()
        {
            @Override
            public ScheduleItem createFromParcel(Parcel in)
            {
                return new ScheduleItem(in);
            }

            @Override
            public ScheduleItem[] newArray(int size)
            {
                return new ScheduleItem[size];
            }
        };

    public ScheduleItem(Parcel in)
    {
        // Indices mirror the array in writeToParcel; dates stored through toParcelable are
        // restored through toLocalDateTime, and the lists come back as read from the parcel.
        Object[] data = in.readArray(getClass().getClassLoader());
        this.isHeader = (Boolean) data[0];
        this.startDateTime = toLocalDateTime(data[1]);
        this.endDateTime = toLocalDateTime(data[2]);
        this.label = (String) data[3];
        this.hasTransfer = (Boolean) data[4];
        this.shifts = (List<ScheduleShiftSegment>) data[5];
        this.comments = (List<CommentNoteItem>) data[6];
        this.employeeName = (String) data[7];
        this.employeeID = (String) data[8];
        this.isOpenShiftSummary = (Boolean) data[9];
        this.extra = (String) data[10];
    }

    public ScheduleItem()
    {
        super();
        // A new item starts with empty shift and comment lists, so callers can add to them without
        // null checks.
        shifts = new ArrayList<ScheduleShiftSegment>();
        comments = new ArrayList<CommentNoteItem>();
    }

    @Override
    public void writeToParcel(Parcel out, int flags)
    {
        // The order here defines the slots 0 to 10 that the Parcel constructor reads.
        out.writeArray(new Object[] { isHeader, toParcelable(startDateTime), toParcelable(endDateTime), label, hasTransfer,
                shifts, comments, employeeName, employeeID, isOpenShiftSummary, extra });
    }

    @Override
    public boolean equals(Object obj)
    {
        if (obj == null || !(obj instanceof ScheduleItem))
            return false;
        // Items are equal exactly when the base class ordering puts them at the same position.
        return compareTo((ScheduleItem) obj) == 0;
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }

    @Override
    public int getItemViewType() {
        // 0 = schedule item
        // 1 = header item
        return isHeader ? VIEW_ITEM_TYPE_HEADER : VIEW_ITEM_TYPE_SCHEDULE;
    }

}
