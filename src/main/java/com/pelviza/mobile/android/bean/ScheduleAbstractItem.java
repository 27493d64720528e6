package com.pelviza.mobile.android.bean;

import java.util.List;

import org.joda.time.LocalDateTime;

public abstract class ScheduleAbstractItem extends ABean implements Comparable<ScheduleAbstractItem>
{
    /**
     * View-type codes returned by getItemViewType, which lets each subclass tell the list which
     * row layout to use.
     */
    public static final int VIEW_ITEM_TYPE_SCHEDULE = 0;
    public static final int VIEW_ITEM_TYPE_HEADER = 1;
    public static final int VIEW_ITEM_TYPE_PAYCODE_EDIT = 2;
    public static final int VIEW_ITEM_TYPE_OPEN_SHIFT = 3;

    public abstract int getItemViewType();

    public LocalDateTime startDateTime;

    public String headerStr;
    public boolean isHeader;
    public boolean isOpenShiftSummary;
    public String extra;
    public List<CommentNoteItem> comments;
    public boolean hasTransfer;

    /**
     * Compares only the calendar date of the start, so two items on the same day compare equal
     * whatever their times. Both startDateTime values must be non-null.
     */
    @Override
    public int compareTo(ScheduleAbstractItem another)
    {
        return startDateTime.toLocalDate()
                .compareTo(another.startDateTime.toLocalDate());
    }
}
