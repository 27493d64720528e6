/*
 * Abstract base for dated records whose kind each subclass reports through getRecordType, and
 * which order themselves by calendar day.
 */
package com.pelviza.mobile.android.bean;

import java.util.List;

import org.joda.time.LocalDateTime;

public abstract class AbstractTimeRecord extends BaseBean implements
    Comparable<AbstractTimeRecord> {

    public static final int TYPE_ZERO = 0;
    public static final int TYPE_ONE = 1;
    public static final int TYPE_TWO = 2;
    public static final int TYPE_THREE = 3;

    public LocalDateTime date;
    public String label;
    public String description;
    public boolean approved;
    public boolean paid;
    public boolean editable;
    public List<TagGroup> details;
    public int sortOrder;

    public abstract int getRecordType ();

    public void setSortOrder (int sortOrder)
    {
        this.sortOrder = sortOrder;
    }

    /**
     * Compares only the day part of date, so records on the same day compare as equal whatever
     * their time or sortOrder; both dates must be non-null.
     */
    @Override
    public int compareTo (AbstractTimeRecord another) {
        return date.toLocalDate().compareTo(another.date.toLocalDate());
    }
    
    public int getSortOrder ()
    {
        return sortOrder;
    }

}
