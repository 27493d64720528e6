/*
 * A schedule paycode entry that can travel through a Parcel and can work out the time range it
 * covers. computeTimeSpan reads the string fields unit and amount to move forward from the start
 * time. Writing and reading the parcel share a nine-slot array whose indices must match.
 * getItemViewType always reports the paycode-edit view type.
 */
package com.pelviza.mobile.android.bean;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.pelviza.mobile.android.bean.xml.Paycode;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.LocalDateTime;
import org.restlet.representation.Representation;

/**
 * Employee schedule paycode item.
 */
public class SchedulePaycodeItem extends ScheduleAbstractItem
{
    // Members that map to XML names
    public String amount;
    public String name;
    public String type;
    public String unit;
    public String jobPath;
    public String employeeName;

    /**
     * Built from ScheduleItem's class name, so this key equals ScheduleItem.RESPONSE_BEAN_NAME.
     */
    public static final String RESPONSE_BEAN_NAME = ScheduleItem.class.getName() +".extra";
    
    /**
     * Returns an empty list of paycode items; the response is not parsed.
     * 
     * @param context
     * @param xml
     * @return List of employee schedule entries
     */
    public static List<SchedulePaycodeItem> create(Context context, Representation xml)
    {
        List<SchedulePaycodeItem> scheduleItems = new ArrayList<SchedulePaycodeItem>();
        return scheduleItems;
    }
    
    /**
     * Compute the start and end time a paycode spans
     */
    public LocalDateTime[] computeTimeSpan()
    {
        // With no start time, the span is measured from the current local time.
        LocalDateTime start = (startDateTime == null) ? new LocalDateTime() : startDateTime;
        LocalDateTime end;
        // unit must hold an integer string; null or non-numeric text makes parseInt throw
        // NumberFormatException.
        int iUnit = Integer.parseInt(unit);
        switch(iUnit)
        {
        case Paycode.UNIT_DAY:
            // amount in days
            end = start.plusDays(Double.valueOf(Double.parseDouble(amount)).intValue());                                                        
            break;
        case Paycode.UNIT_TIME:
            // amount in minutes
            end = start.plusMinutes(Double.valueOf(Double.parseDouble(amount)).intValue());
            break;
        default:
            // An unrecognized unit gives a zero-length span, and amount is never parsed.
            end = start;
        }
        return new LocalDateTime[] { start, end };
    } 
    
    /**
     * Construct an absolutely empty Schedule Paycode Item.
     */
    public SchedulePaycodeItem()
    {
        super();
        comments = new ArrayList<CommentNoteItem>();
    }

    public static final Parcelable.Creator<SchedulePaycodeItem> CREATOR = new Parcelable.Creator<SchedulePaycodeItem>()
        {
            @Override
            public SchedulePaycodeItem createFromParcel(Parcel in)
            {
                return new SchedulePaycodeItem(in);
            }

            @Override
            public SchedulePaycodeItem[] newArray(int size)
            {
                return new SchedulePaycodeItem[size];
            }
        };

    public SchedulePaycodeItem(Parcel in)
    {        
        super();
        // Slots 0 to 8 follow the order written by writeToParcel; the end time is not stored and
        // is derived by computeTimeSpan instead.
        Object[] data = in.readArray(getClass().getClassLoader());
        this.startDateTime = toLocalDateTime(data[0]);
        this.comments = (List<CommentNoteItem>) data[1];
        this.amount = (String) data[2];
        this.name = (String) data[3];
        this.type = (String) data[4];
        this.unit = (String) data[5];
        this.jobPath = (String) data[6];
        this.employeeName = (String) data[7];
        this.hasTransfer = (Boolean) data[8];
    }

    @Override
    public void writeToParcel(Parcel out, int flags)
    {
        // This order defines the slots the Parcel constructor reads back.
        out.writeArray(new Object[] {
                toParcelable(startDateTime),
                comments,
                amount,
                name,
                type,
                unit,
                jobPath,
                employeeName, 
                hasTransfer });
    }

    @Override
    public int getItemViewType() {
        return VIEW_ITEM_TYPE_PAYCODE_EDIT;
    }

}
